/*
 * Each call asks StoreBillingService directly and synchronously and reports the answer through
 * ResponseHandler before returning. RequestPurchase and RestoreTransactions carry no work; they
 * only tell the observer which kind of request a response code belongs to. restoreTransactions and
 * requestPurchase return true whatever the store answers.
 */
package com.fenvovo.thenightsky;

import android.content.Context;

import billingstore.StoreBillingService;

/*
 * Sends billing requests to the store's billing service and hands each answer to ResponseHandler.
 */
public class BillingService {
	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	// The store's billing service here is a plain class, so there is nothing to bind with the context
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		boolean supported = StoreBillingService.isBillingSupported();
		ResponseHandler.checkBillingSupportedResponse(supported);
		return supported;
	}

	public boolean restoreTransactions() {
		int code = StoreBillingService.restoreTransactions();
		// Consts.ResponseCode.valueOf maps the store's int by position in that enum.
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.valueOf(code));
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		int code = StoreBillingService.requestPurchase(productId);
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.valueOf(code));
		// A successful purchase is reported twice: first as a response code, then as a PURCHASED
		// state stamped with the current time.
		if (code == StoreBillingService.RESULT_OK) {
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId,
					System.currentTimeMillis(), developerPayload);
		}
		return true;
	}

	// Nothing was bound (see setContext)
	public void unbind() {
	}
}
