package com.fenvovo.thenightsky;
import android.app.Activity;
import android.os.Handler;
// SKELETON: compile-only, replaced by the billing work
public abstract class PurchaseObserver {
	public PurchaseObserver(Activity activity, Handler handler) {}
	public abstract void onBillingSupported(boolean supported);
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
