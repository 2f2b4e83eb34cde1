/*
 * Reads a value from the application's manifest meta-data through MOMActivity.mSelf, falling back
 * to a default.
 */
package com.zalmelix.mom;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's settings: the meta-data of the application in AndroidManifest.xml.
 */
public class MOMLib {

	public static String get(String key, String defaultValue) {
		try {
			Bundle settings = MOMActivity.mSelf.getPackageManager().getApplicationInfo(
					MOMActivity.mSelf.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Values of any type come back as text; for example, a boolean true gives "true". A
			// missing key or missing meta-data gives defaultValue.
			if (settings != null && settings.get(key) != null)
				return String.valueOf(settings.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			// no-op
		}
		return defaultValue;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		// Any text other than "true", in any case, gives false.
		return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
	}
}
