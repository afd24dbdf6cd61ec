package com.fenvovo.thenightsky;
import android.content.Context;
// SKELETON: compile-only, replaced by the billing work
public class PurchaseDatabase {
	public PurchaseDatabase(Context context) {}
}
