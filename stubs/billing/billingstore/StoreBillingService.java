/*
 * Stand-in for the app store's billing service, which this machine lacks. Billing is supported,
 * restoring finds no purchases, and a purchase request answers RESULT_USER_CANCELED unless the
 * product was marked paid by a test's own call to markPaid. Nothing else marks a product paid.
 */
package billingstore;

import java.util.HashSet;
import java.util.Set;

public class StoreBillingService {
	// The store's response codes
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	private static final Set<String> paid = new HashSet<String>();

	public static synchronized void markPaid(String productId) {
		paid.add(productId);
	}

	public static synchronized void clearPaid() {
		paid.clear();
	}

	public static boolean isBillingSupported() {
		return true;
	}

	// Answers RESULT_OK with nothing to restore
	public static int restoreTransactions() {
		return RESULT_OK;
	}

	public static synchronized int requestPurchase(String productId) {
		return paid.contains(productId) ? RESULT_OK : RESULT_USER_CANCELED;
	}
}
