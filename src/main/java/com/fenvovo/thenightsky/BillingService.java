package com.fenvovo.thenightsky;
import android.content.Context;
// SKELETON: compile-only, replaced by the billing work
public class BillingService {
	public class RequestPurchase { public String mProductId; }
	public class RestoreTransactions {}
	public void setContext(Context context) {}
	public boolean checkBillingSupported() { return true; }
	public boolean restoreTransactions() { return true; }
	public boolean requestPurchase(String productId, String developerPayload) { return true; }
	public void unbind() {}
}
