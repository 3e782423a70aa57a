// STAND-IN for Google Play billing, which is not rebuilt here (see README.md).
package tk.zalderen.deblock.android.util;

import android.app.Activity;
import android.content.Context;

/**
 * STAND-IN for the in-app billing helper: Google Play billing is a service that is not rebuilt
 * here. It always answers unpaid: the full version is not owned and a purchase fails. Only a
 * test's own call to setPaidForTest(true) makes it answer paid.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean paid;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result);
	}

	public IabHelper(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, null));
	}

	public boolean isOwned(String sku) {
		return paid;
	}

	public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(paid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null));
	}

	public static String getResponseDesc(int code) {
		switch (code) {
		case BILLING_RESPONSE_RESULT_OK:
			return "OK";
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
			return "Billing Unavailable";
		default:
			return "Unknown response: " + code;
		}
	}

	public static void setPaidForTest(boolean paid) {
		IabHelper.paid = paid;
	}

}
