/* Stand-in for the Play APK Expansion downloader library: see IDownloaderClient. */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String PARAM_NEW_STATE = "newState";
	public static final String PARAM_OVERALL_TOTAL = "overallTotal";
	public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
	public static final String EXTRA_PENDING_INTENT = "EPI";

	/**
	 * NO_DOWNLOAD_REQUIRED when downloads are recorded and each file is there at its size; else
	 * starts the service and answers LVL_CHECK_REQUIRED.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		// Unlike the library, this stub never answers DOWNLOAD_REQUIRED and does not compare a
		// stored app version code. It answers only NO_DOWNLOAD_REQUIRED or LVL_CHECK_REQUIRED,
		// starting the service for a missing or wrong-sized file or an empty record table.
		DownloadInfo[] downloads = DownloadsDB.getDB(context).getDownloads();
		boolean required = downloads == null;
		for (int i = 0; !required && i < downloads.length; i++) {
			File file = new File(Helpers.generateSaveFileName(context, downloads[i].mFileName));
			required = !file.exists() || file.length() != downloads[i].mTotalBytes;
		}
		if (!required)
			return NO_DOWNLOAD_REQUIRED;
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	/** The client's messenger, and its connection to the service. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
		return new IStub() {
			private boolean mBound = false;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.getData().getInt(PARAM_NEW_STATE));
					else if (msg.what == MSG_ONDOWNLOADPROGRESS)
						client.onDownloadProgress(new DownloadProgressInfo(msg.getData().getLong(PARAM_OVERALL_TOTAL),
								msg.getData().getLong(PARAM_OVERALL_PROGRESS)));
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};

			@Override
			public Messenger getMessenger() {
				return mMessenger;
			}

			@Override
			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				if (mBound)
					c.unbindService(mConnection);
				mBound = false;
			}
		};
	}
}
