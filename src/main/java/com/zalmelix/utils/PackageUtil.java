package com.zalmelix.utils;

import com.zalmelix.mom.MOMActivity;

/**
 * Looks resources up by name in the running app's package.
 */
public class PackageUtil {

	public static int getResourceId(String name, String type) {
		return MOMActivity.mSelf.getResources().getIdentifier(name, type, MOMActivity.mSelf.getPackageName());
	}

	public static String getResourceString(String name) {
		return MOMActivity.mSelf.getString(getResourceId(name, "string"));
	}
}
