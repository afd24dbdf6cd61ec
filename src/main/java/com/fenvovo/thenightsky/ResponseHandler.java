/*
 * Every method is synchronized on the class, so a register or unregister never interleaves with a
 * delivery. A delivery only posts to the observer, so the lock is held briefly.
 */
package com.fenvovo.thenightsky;

/*
 * Hands the store's answers to the one registered PurchaseObserver. Answers that come while none
 * is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// Replaces any observer registered before.
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears the slot whatever observer is passed.
		sObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sObserver != null)
			sObserver.postBillingSupported(supported);
	}

	static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload) {
		if (sObserver != null)
			sObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sObserver != null)
			sObserver.postRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sObserver != null)
			sObserver.postRestoreTransactionsResponse(request, responseCode);
	}
}
