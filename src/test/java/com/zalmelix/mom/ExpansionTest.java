/*
 * Robolectric tests of the expansion file check that MOMActivity runs. setUp turns on the
 * "adt.use_expandsion_files" meta-data and records a 3-byte main file and a 2-byte patch file,
 * both in the downloader database and on disk; with this setup, the check finds both. Each failing
 * case deletes one file, which makes the activity show the download screen in place of the game.
 * The tests then feed the screen service reports or state changes directly and check its texts,
 * icons and service bindings.
 */
package com.zalmelix.mom;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.zalmelix.engine.GameEngine;
import com.zalmelix.utils.ExpansionFileDownloader;
import com.zalmelix.utils.PackageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File main;
	private File patch;

	@Before
	public void setUp() throws Exception {
		// Written into the shadow package info so that MOMLib.getBoolean reads true for this key.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("adt.use_expandsion_files", true);
		// The sizes passed here are both the recorded size and the number of bytes written.
		main = record("main.1.com.zalmelix.momse2.obb", 3);
		patch = record("patch.1.com.zalmelix.momse2.obb", 2);
		// GameEngine.view is static, so it is cleared to keep a view from an earlier test from
		// passing assertSame.
		GameEngine.view = null;
	}

	@After
	public void tearDown() {
		// A download screen left open by a test is completed, which clears the shared instance
		// before the next test.
		if (ExpansionFileDownloader.getSharedInstance() != null)
			ExpansionFileDownloader.getSharedInstance().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
	}

	private File record(String name, int size) throws Exception {
		DownloadsDB.getDB(app).updateDownload(new DownloadInfo(name, size));
		File file = new File(Helpers.generateSaveFileName(app, name));
		// The save directory may not exist yet in the test file system.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	private View id(MOMActivity activity, String name) {
		return activity.findViewById(PackageUtil.getResourceId(name, "id"));
	}

	@Test
	public void recordedFilesGoToTheGame() {
		MOMActivity activity = Robolectric.buildActivity(MOMActivity.class).setup().get();
		assertEquals(main, GameEngine.mainFile);
		assertEquals(patch, GameEngine.patchFile);
		assertSame(GameEngine.view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// No started service means no download was begun.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void wrongSizeShowsDownloadScreenRefusedByLicence() {
		patch.delete();
		// Only created, not started, so the download screen appears before any service is bound.
		ActivityController<MOMActivity> controller = Robolectric.buildActivity(MOMActivity.class).create();
		MOMActivity activity = controller.get();
		TextView tip = (TextView) id(activity, "com_zalmelix_downloader_tiptext");
		assertSame(ExpansionFileDownloader.getSharedInstance(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(ExpansionFileDownloader.WELCOME_WEB_URL, shadowOf((WebView) id(activity, "com_zalmelix_downloader_webview")).getLastLoadedUrl());
		// Before any report arrives, the tip shows the unknown-state text followed by " (LVL)".
		assertEquals(activity.getString(PackageUtil.getResourceId("state_unknown", "string")) + " (LVL)", tip.getText().toString());

		// The service is built from the intent the screen started, given one start command, and
		// its binder registered. This way, the bindService made in onStart connects to that very
		// service.
		Intent service = shadowOf(app).getNextStartedService();
		ServiceController<ExpansionFileDownloaderService> downloader =
				Robolectric.buildService(ExpansionFileDownloaderService.class, service).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), downloader.get().onBind(service));
		controller.start();
		// Lets the service's report reach the screen on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageUtil.getResourceString("state_failed_unlicensed"), tip.getText().toString());
		assertEquals(View.VISIBLE, id(activity, "com_zalmelix_downloader_alerticon").getVisibility());
		assertEquals(View.GONE, id(activity, "com_zalmelix_downloader_runicon").getVisibility());
		controller.stop();
		// Stopping the activity unbinds its one connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		controller.start();
		ExpansionFileDownloader.getSharedInstance().onDownloadStateChanged(STATE_COMPLETED);
		// Completion after a restart leaves no bound connection.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void downloadReportsShowEachStateThenStartTheGame() {
		main.delete();
		// main is deleted, so the activity shows the download screen; only create is run, so no
		// service gets bound.
		MOMActivity activity = Robolectric.buildActivity(MOMActivity.class).create().get();
		ExpansionFileDownloader screen = ExpansionFileDownloader.getSharedInstance();
		TextView tip = (TextView) id(activity, "com_zalmelix_downloader_tiptext");
		int[] states = { STATE_IDLE, STATE_FETCHING_URL, STATE_CONNECTING, STATE_DOWNLOADING, STATE_PAUSED_BY_REQUEST,
				STATE_PAUSED_ROAMING, STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
				STATE_PAUSED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_NETWORK_SETUP_FAILURE,
				STATE_PAUSED_SDCARD_UNAVAILABLE, STATE_FAILED_UNLICENSED, STATE_FAILED_FETCHING_URL,
				STATE_FAILED_SDCARD_FULL, STATE_FAILED_CANCELED, STATE_FAILED };
		// Paired with states by index, each as the resource "state_" plus the text; for example,
		// STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION maps to
		// "state_paused_wifi_disabled".
		String[] texts = { "idle", "fetching_url", "connecting", "downloading", "paused_by_request", "paused_roaming",
				"paused_wifi_disabled", "paused_wifi_unavailable", "paused_network_setup_failure",
				"paused_sdcard_unavailable", "failed_unlicensed", "failed_fetching_url", "failed_sdcard_full",
				"failed_cancelled", "failed" };
		for (int i = 0; i < states.length; i++) {
			screen.onDownloadStateChanged(states[i]);
			assertEquals(PackageUtil.getResourceString("state_" + texts[i]), tip.getText().toString());
			// The first four states (idle, fetching_url, connecting, downloading) hide the alert
			// icon, and every paused or failed state shows it.
			assertEquals(i < 4 ? View.GONE : View.VISIBLE, id(activity, "com_zalmelix_downloader_alerticon").getVisibility());
		}

		// Progress 30 of a total of 120 gives 25% both in the text and on the bar. The byte counts
		// are so small that they show as 0.00MB.
		screen.onDownloadProgress(new DownloadProgressInfo(120, 30));
		assertEquals(PackageUtil.getResourceString("state_downloading") + " 25% (0.00MB/0.00MB)", tip.getText().toString());
		assertEquals(25, ((ProgressBar) id(activity, "com_zalmelix_downloader_progressbar")).getProgress());

		screen.onDownloadStateChanged(STATE_COMPLETED);
		// Completion clears the shared instance and puts the game view in the screen's place.
		assertNull(ExpansionFileDownloader.getSharedInstance());
		assertSame(GameEngine.view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}
}
