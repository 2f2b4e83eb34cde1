/*
 * Stand-in for the Play APK Expansion downloader library: the download records (file name, total
 * bytes) in an SQLite database. See IDownloaderClient.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadsDB {
	private final SQLiteOpenHelper mHelper;

	private DownloadsDB(Context context) {
		mHelper = new SQLiteOpenHelper(context, "DownloadsDB", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// This stub's table keeps only the file name and size. The library's download
				// table also holds state such as the URL, current bytes and status, beside a
				// metadata table.
				db.execSQL("CREATE TABLE DownloadColumns (FN TEXT PRIMARY KEY, TOTALBYTES INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static DownloadsDB getDB(Context context) {
		return new DownloadsDB(context);
	}

	/** Records a finished download. */
	public boolean updateDownload(DownloadInfo di) {
		ContentValues values = new ContentValues();
		values.put("FN", di.mFileName);
		values.put("TOTALBYTES", di.mTotalBytes);
		try {
			return mHelper.getWritableDatabase().insertWithOnConflict("DownloadColumns", null, values,
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} finally {
			mHelper.close();
		}
	}

	/** The records, or null when there is none. */
	public DownloadInfo[] getDownloads() {
		Cursor c = mHelper.getReadableDatabase().query("DownloadColumns", new String[] { "FN", "TOTALBYTES" },
				null, null, null, null, null);
		try {
			if (c.getCount() == 0)
				return null;
			DownloadInfo[] downloads = new DownloadInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
				downloads[i] = new DownloadInfo(c.getString(0), c.getLong(1));
			return downloads;
		} finally {
			c.close();
			mHelper.close();
		}
	}
}
