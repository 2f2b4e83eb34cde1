/* Stand-in for the F.O.X SDK's LTV conversions: see AdManager. */
package jp.appAdForce.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ignores adManager; each conversion is only logged and recorded with its params, not sent.
 */
public class LtvManager {
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public LtvManager(AdManager adManager) {
	}

	public void addParam(String name, String value) {
		mParams.put(name, value);
	}

	public void sendLtvConversion(int conversionId) {
		AdManager.record("ltv " + conversionId + " " + mParams);
		mParams.clear();
	}
}
