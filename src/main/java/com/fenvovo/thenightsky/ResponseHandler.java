package com.fenvovo.thenightsky;
// SKELETON: compile-only, replaced by the billing work
public class ResponseHandler {
	public static synchronized void register(PurchaseObserver observer) {}
	public static synchronized void unregister(PurchaseObserver observer) {}
}
