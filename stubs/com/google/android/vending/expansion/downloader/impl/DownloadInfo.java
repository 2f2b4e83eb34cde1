/* Stand-in for the Play APK Expansion downloader library: a download record, see DownloadsDB. */
package com.google.android.vending.expansion.downloader.impl;

public class DownloadInfo {
	public String mFileName;
	public long mTotalBytes;

	public DownloadInfo(String fileName, long totalBytes) {
		mFileName = fileName;
		mTotalBytes = totalBytes;
	}
}
