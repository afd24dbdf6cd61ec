/*
 * Two plain enums; ResponseCode's constant order also serves as its int mapping.
 */
package com.fenvovo.thenightsky;

/*
 * The store's answers to billing requests and the states of a purchase.
 */
public class Consts {
	// In the order of the store's int codes, RESULT_OK being 0
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Indexes values() by the int, so 0 gives RESULT_OK and 6 gives RESULT_ERROR; a code below
		 * 0 or above 6 throws ArrayIndexOutOfBoundsException.
		 */
		public static ResponseCode valueOf(int code) {
			return values()[code];
		}
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
