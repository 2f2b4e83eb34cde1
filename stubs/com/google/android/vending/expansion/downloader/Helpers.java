/* Stand-in for the Play APK Expansion downloader library: see IDownloaderClient. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	/** The file's path in the app's OBB folder on the external storage. */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator
				+ fileName;
	}
}
