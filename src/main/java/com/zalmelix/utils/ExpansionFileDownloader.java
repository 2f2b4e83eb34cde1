/*
 * Checks at startup whether the app's main and patch expansion files exist with their recorded
 * sizes and, if not, shows a download screen while the downloader library's service fetches them.
 * checkUpdateForExpansionFiles is the entry point: when the feature flag is off or both files pass
 * the check, it goes straight to completedDownload. Otherwise it builds the single shared
 * instance, which takes over the activity's content and starts the service on the UI thread.
 * Service callbacks then drive the icons, tip text and progress bar until completion hands the
 * files to the listener and tears the instance down.
 */
package com.zalmelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.zalmelix.mom.ExpansionFileDownloaderService;
import com.zalmelix.mom.MOMLib;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The view is also the client the downloader service reports to; the static instance field holds
 * at most one of these at a time.
 */
public class ExpansionFileDownloader extends LinearLayout implements IDownloaderClient {

	public final static String EXPANSION_FILE_SKIP_PERM = "com.zalmelix.permission.FULL_DOWNLOAD";
	public final static String WELCOME_WEB_URL = "file:///android_asset/trailer.html";
	private Activity activity = null;
	private View downloadUI;
	private ExpansionFileListener listener;
	private IStub mDownloaderClientStub = null;
	private IDownloaderService mRemoteService;
	private WebView webView;
	/**
	 * Set only by updateExpansionFileName; both stay null unless a main and a patch file both pass
	 * its check.
	 */
	private static File mainFile = null;
	private static File patchFile = null;
	private static ExpansionFileDownloader instance = null;
	private View alertIcon;
	private View runIcon;
	private TextView tipText;
	private ProgressBar progressBar;
	
	public static ExpansionFileDownloader getSharedInstance() {
		return instance;
	}
	
	/**
	 * Inflates the layout into this view and makes it the activity's whole content view, replacing
	 * what was shown before. Like any view work, it has to run on the UI thread.
	 */
	public ExpansionFileDownloader(Activity activity, ExpansionFileListener listener) {
		super(activity);
		this.listener = listener;
		this.activity = activity;
		// Resource ids are looked up by name at runtime through PackageUtil.
		int id = PackageUtil.getResourceId("download_view", "layout");
		this.downloadUI = View.inflate(activity, id, this);
		this.activity.setTheme(android.R.style.Theme_Material);
		this.activity.setContentView(this);
		initViewObjects();
	}
	
	void initViewObjects() {
		webView = downloadUI.findViewById(PackageUtil.getResourceId("com_zalmelix_downloader_webview", "id"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportMultipleWindows(true);
		// setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version gate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		// The strict comparison means API 17 and up, where setMediaPlaybackRequiresUserGesture
		// first exists.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);	
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(WELCOME_WEB_URL);

		alertIcon = downloadUI.findViewById(PackageUtil.getResourceId("com_zalmelix_downloader_alerticon", "id"));
		runIcon = downloadUI.findViewById(PackageUtil.getResourceId("com_zalmelix_downloader_runicon", "id"));
		// The screen starts in the running state; setTipMessage swaps the two icons later.
		runIcon.setVisibility(View.VISIBLE);
		alertIcon.setVisibility(View.GONE);
		
		tipText = downloadUI.findViewById(PackageUtil.getResourceId("com_zalmelix_downloader_tiptext", "id"));
		progressBar = downloadUI.findViewById(PackageUtil.getResourceId("com_zalmelix_downloader_progressbar", "id"));
		progressBar.setProgress(0);

	}
	/**
	 * Called by completedDownload just before the views are removed from this layout.
	 */
	void release() {
		webView.stopLoading();
		webView.loadUrl("");
	}
	
	void showAlert(String title, String message) {
		new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(PackageUtil.getResourceString("ok"), null)
		.show();
	}
	
	/**
	 * Does nothing until startDownloadServiceImpl has created a stub, and again once the completed
	 * state has cleared it.
	 */
	public static void connect(Context activity) {
		if (getSharedInstance() != null && getSharedInstance().mDownloaderClientStub != null) {
			getSharedInstance().mDownloaderClientStub.connect(activity);
		}
	}

	public static void disconnect(Context activity) {
		if (getSharedInstance() != null && getSharedInstance().mDownloaderClientStub != null) {
			getSharedInstance().mDownloaderClientStub.disconnect(activity);
		}
	}
	
	
	/**
	 * Reads the downloader's database and picks each entry whose name contains "main." or "patch."
	 * (main is tested first). An entry is kept only if its recorded total matches the length on
	 * disk. For example, a record of 1048576 bytes against a partly written file of 524288 bytes
	 * leaves that field null. If several entries match, the last one read wins.
	 */
	static public boolean updateExpansionFileName(Activity activity) {
		DownloadsDB db = DownloadsDB.getDB(activity);
		// Cleared first so a result from an earlier call can't survive a failed check.
		mainFile = null; patchFile = null;
		// 파일 크기가 맞지 않으면 제거하여
		// 다시 받게 한다.
		DownloadInfo[] downloads = db.getDownloads();
		if(downloads != null) {
			for(DownloadInfo info : downloads) {
				if(info.mFileName.indexOf("main.") >= 0) {
					mainFile = new File(Helpers.generateSaveFileName(activity, info.mFileName));
					Log.i("OBB_DOWNLOADER", "ExpansionFile Main path : "+ mainFile.getAbsolutePath());
					Log.i("OBB_DOWNLOADER", "ExpansionFile Main mTotalBytes : "+ Long.toString(info.mTotalBytes));
					Log.i("OBB_DOWNLOADER", "ExpansionFile Main length : "+ Long.toString(mainFile.length()));

					if(info.mTotalBytes != mainFile.length()) {
						Log.i("OBB_DOWNLOADER", "ExpansionFile Main : "+ mainFile.getAbsolutePath());
						mainFile = null;
					} else {
						Log.i("OBB_DOWNLOADER", "ExpansionFile Main : "+ mainFile.getAbsolutePath());
					}
				} else if(info.mFileName.indexOf("patch.") >= 0) {
					patchFile = new File(Helpers.generateSaveFileName(activity, info.mFileName));
					Log.i("OBB_DOWNLOADER", "ExpansionFile Patch path : "+ patchFile.getAbsolutePath());
					Log.i("OBB_DOWNLOADER", "ExpansionFile Patch mTotalBytes : "+ Long.toString(info.mTotalBytes));
					Log.i("OBB_DOWNLOADER", "ExpansionFile Patch length : "+ Long.toString(patchFile.length()));

					if(info.mTotalBytes != patchFile.length()) {
						Log.i("OBB_DOWNLOADER", "ExpansionFile Patch : "+ patchFile.getAbsolutePath());
						patchFile = null;
					} else {
						Log.i("OBB_DOWNLOADER", "ExpansionFile Patch : "+ patchFile.getAbsolutePath());
					}
				}
			}
		}

		// File.length returns 0 for a missing file, so a record of 0 bytes would pass the size
		// check; the exists calls rule that case out.
		if(mainFile == null || patchFile == null || !mainFile.exists() || !patchFile.exists()) {
			// Both are cleared, so the listener never receives half a pair.
			mainFile = patchFile = null;
			return false;
		}
		return true;
	}
	
	public static void checkUpdateForExpansionFiles(Activity activity, ExpansionFileListener listener) {
		mainFile = patchFile = null;
		
		// The flag defaults to false, so without it the listener completes at once without any
		// files.
		boolean enable = MOMLib.getBoolean("adt.use_expandsion_files", false);
		if(!enable) {
			completedDownload(listener);
			return;
		}
		
		if(updateExpansionFileName(activity)) {
			completedDownload(listener);
		} else {
			// A second call while a download screen is up does nothing, and only the first
			// caller's listener is kept.
			if(instance == null) {
				instance = new ExpansionFileDownloader(activity, listener);
				instance.startDownloadService();
			}
		}
	}
	
	/**
	 * Drops the instance before notifying. onExpansionFiles is sent only when both files are set,
	 * while onComplete is sent whenever a listener exists.
	 */
	private static void completedDownload(ExpansionFileListener listener) {
		if(instance != null) {
			instance.release();
			instance.removeAllViews();
			instance = null;
		}
		if(listener != null) {
			if(mainFile != null && patchFile != null)
				listener.onExpansionFiles(mainFile, patchFile);
			listener.onComplete();
		}
	}
	
	/**
	 * Posted to the UI thread because startDownloadServiceImpl updates views through
	 * setTipMessage.
	 */
	public void startDownloadService() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				startDownloadServiceImpl();
			}
		});
	}
	
	/**
	 * Builds the intent the download notification uses to reopen this activity. It copies the
	 * launch action and categories, and CLEAR_TOP reuses an existing instance of the activity
	 * instead of stacking a new one.
	 */
	protected void startDownloadServiceImpl() {
		Intent launchIntent = activity.getIntent();
		Intent intentToLaunchThisActivityFromNotification = new Intent(activity, activity.getClass());
		intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

		if (launchIntent.getCategories() != null) {
			for (String category : launchIntent.getCategories()) {
				intentToLaunchThisActivityFromNotification.addCategory(category);
			}
		}
		
		// Build PendingIntent used to open this activity when user taps the
		// notification.
		try {
			// With FLAG_UPDATE_CURRENT, a pending intent that already exists keeps its identity
			// but takes this intent's extras.
			PendingIntent pending = PendingIntent.getActivity(activity, 0,
					intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Request to start the download
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pending,
					ExpansionFileDownloaderService.class);
			// Any result other than NO_DOWNLOAD_REQUIRED means the service is checking the license
			// or downloading.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				
				// The DownloaderService has started downloading the files, show progress
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionFileDownloaderService.class);
				
				// The reason tag is added to the text, e.g. "(OBB)" when the result is
				// DOWNLOAD_REQUIRED.
				String reason = ""; 
				if(startResult == DownloaderClientMarshaller.LVL_CHECK_REQUIRED) {
					reason = "LVL";
				}else if(startResult == DownloaderClientMarshaller.DOWNLOAD_REQUIRED) {
					reason = "OBB";
				} else {
					reason = "?";
				}
				setTipMessage("patch.message", PackageUtil.getResourceString("state_unknown")+ " ("+reason+")");
				Log.i("OBB_DOWNLOADER", "obb download Started "+ reason);
			} else {
				// The service reports nothing to download, so the disk is checked again. If that
				// fails, the screen stays up with the error icon and there is no stub to receive
				// callbacks.
				if(updateExpansionFileName(activity)) {
					completedDownload(listener);
				} else {
					setTipMessage("patch.error", PackageUtil.getResourceString("state_unregistered_expansion_file"));
					Log.i("OBB_DOWNLOADER", "unregistred obb file for download server");
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("OBB_DOWNLOADER", "NameNotFoundException occurred. "+ e.getMessage(), e);
		}
	}
	
	/**
	 * Divides bytes by 1048576 and keeps two decimals. For example, 1536000 gives 1.46484375,
	 * shown as "1.46MB". The separator follows the default locale.
	 */
	public static String formatFileSize(long size) {
		double m = size/1024.0/1024.0;
		DecimalFormat dec = new DecimalFormat("0.00");
		return dec.format(m).concat("MB");
	}

	
	/**
	 * An id of "patch.error", in any letter case, shows the alert icon; every other id shows the
	 * run icon.
	 */
	public void setTipMessage(String id, String text) {
		if("patch.error".equalsIgnoreCase(id)) {
			runIcon.setVisibility(View.GONE);
			alertIcon.setVisibility(View.VISIBLE);
		} else {
			runIcon.setVisibility(View.VISIBLE);
			alertIcon.setVisibility(View.GONE);
		}
		tipText.setText(text);
	}
	
	public void setProgress(int per) {
		progressBar.setProgress(per);
	}
	
	/**
	 * Registers this client's messenger with the service proxy so later state and progress updates
	 * reach this object.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		setTipMessage("patch.message", PackageUtil.getResourceString("state_connected"));
		Log.i("OBB_DOWNLOADER", "CONNECTED");
	}
	
	/**
	 * Running states show the run icon, while paused and failed states show the alert icon.
	 * Unknown states only reach the log.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			setTipMessage("patch.message", PackageUtil.getResourceString("state_idle"));
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
			setTipMessage("patch.message", PackageUtil.getResourceString("state_fetching_url"));
			break;
		case IDownloaderClient.STATE_CONNECTING:
			setTipMessage("patch.message", PackageUtil.getResourceString("state_connecting"));
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			setTipMessage("patch.message", PackageUtil.getResourceString("state_downloading"));
			break;
		case IDownloaderClient.STATE_COMPLETED:
			setTipMessage("patch.message", PackageUtil.getResourceString("state_completed"));
			// The stub is disconnected from the service, then cleared so connect and disconnect
			// become no-ops. completedDownload runs whatever the size check returns. The early
			// return skips the state log.
			disconnect(activity);
			mDownloaderClientStub = null;
			updateExpansionFileName(activity);
			// The size check's result is ignored here, so when it fails the listener gets
			// onComplete without onExpansionFiles.
			completedDownload(listener);
			return;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:	
			setTipMessage("patch.error", PackageUtil.getResourceString("state_paused_by_request"));
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_paused_roaming"));
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_paused_wifi_disabled"));
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_paused_wifi_unavailable"));
			break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_paused_network_setup_failure"));
			break;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_paused_sdcard_unavailable"));
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_failed_unlicensed"));
			break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_failed_fetching_url"));
			break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_failed_sdcard_full"));
			break;
		case IDownloaderClient.STATE_FAILED_CANCELED:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_failed_cancelled"));
			break;
		case IDownloaderClient.STATE_FAILED:
			setTipMessage("patch.error", PackageUtil.getResourceString("state_failed"));
			break;
		default:
			break;
		}
		Log.i("OBB_DOWNLOADER_CHANGE", String.valueOf(newState));

	}
	/**
	 * The product is formed in long before dividing, which keeps precision and avoids int
	 * overflow. For example, 31457280 of 104857600 bytes gives 3145728000 / 104857600 = 30, shown
	 * as "30% (30.00MB/100.00MB)".
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		long per = progress.mOverallProgress * 100 / progress.mOverallTotal;
		String msg = PackageUtil.getResourceString("state_downloading")+ " " + Long.toString(per)+
				"% ("+formatFileSize(progress.mOverallProgress)+"/"+formatFileSize(progress.mOverallTotal)+")";
		setProgress((int)per);
		setTipMessage("patch.message", msg);
	}
}
