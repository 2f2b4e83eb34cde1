/* Stand-in for the Play APK Expansion downloader library: see IDownloaderClient. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Makes the service send its state to the client's messenger. */
	public void onClientUpdated(Messenger clientMessenger);
}
