/* Stand-in for the Play APK Expansion downloader library: see IDownloaderClient. */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
	public static final String PARAM_MESSENGER = "EMH";

	/** The client's side of the service's messenger. */
	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.getData().putParcelable(PARAM_MESSENGER, clientMessenger);
				try {
					service.send(msg);
				} catch (RemoteException e) {
					Log.e("DownloaderService", e.toString());
				}
			}
		};
	}
}
