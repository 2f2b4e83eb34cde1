/* Stand-in for the F.O.X SDK's analytics: see AdManager. */
package jp.appAdForce.android;

import android.content.Context;

/**
 * Records each call in AdManager.sent and logs it, sending nothing to F.O.X; the context is
 * ignored.
 */
public class AnalyticsManager {

	public static void sendStartSession(Context context) {
		AdManager.record("session start");
	}

	public static void sendEvent(Context context, String eventName, String action, String label, int value) {
		AdManager.record("event " + eventName + "," + action + "," + label + "," + value);
	}

	public static void sendEvent(Context context, String eventName, String action, String label, String orderId,
			String sku, String itemName, double price, int quantity, String currency) {
		AdManager.record("event " + eventName + "," + action + "," + label + "," + orderId + "," + sku + ","
				+ itemName + "," + price + "," + quantity + "," + currency);
	}
}
