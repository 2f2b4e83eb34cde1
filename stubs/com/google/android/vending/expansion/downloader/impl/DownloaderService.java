/*
 * Stand-in for the Play APK Expansion downloader library's download service. Its licence check
 * always refuses, so it downloads nothing and reports STATE_FAILED_UNLICENSED to its client.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloaderService extends Service {
	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient = null;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only the client-update request is handled here, and every other message is dropped.
			// The library's service also takes pause, resume, abort and download-flag requests.
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClient = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
				sendState();
			}
		}
	});

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The licence server always refuses.
		mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		sendState();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private void sendState() {
		if (mClient == null)
			return;
		Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
		msg.getData().putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
		try {
			mClient.send(msg);
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
