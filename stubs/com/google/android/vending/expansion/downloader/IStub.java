/* Stand-in for the Play APK Expansion downloader library: see IDownloaderClient. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	public Messenger getMessenger();

	public void connect(Context c);

	public void disconnect(Context c);
}
