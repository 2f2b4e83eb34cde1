/*
 * Launcher activity. onCreate stores itself in static mSelf, sets up MOMSNS and FoxManager, and
 * starts the expansion file check with itself as listener. onExpansionFiles passes the two files
 * to GameEngine, and onComplete starts the game. The remaining lifecycle calls are forwarded to
 * MOMSNS, to FoxManager and to the downloader connection.
 */
package com.zalmelix.mom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalmelix.engine.GameEngine;
import com.zalmelix.utils.ExpansionFileDownloader;
import com.zalmelix.utils.ExpansionFileListener;
import com.zalmelix.utils.FoxManager;

import java.io.File;

/**
 * The launcher activity. It starts the game once the expansion file check completes, and forwards
 * its lifecycle to MOMSNS, FoxManager and the download screen.
 */
public class MOMActivity extends Activity implements ExpansionFileListener {

	public static MOMActivity mSelf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MOMLib and PackageUtil read mSelf, so it is set before the other setup here.
		mSelf = this;
		MOMSNS.getInstance().init(this);
		FoxManager.init(this);
		ExpansionFileDownloader.checkUpdateForExpansionFiles(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MOMSNS.getInstance().onStart();
		ExpansionFileDownloader.connect(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FoxManager.getInstance().onResume(getIntent());
	}

	@Override
	protected void onStop() {
		// Torn down in the reverse order of onStart: the downloader connection first, then MOMSNS,
		// then the base class.
		ExpansionFileDownloader.disconnect(this);
		MOMSNS.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MOMSNS.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MOMSNS.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onExpansionFiles(File main, File patch) {
		GameEngine.setExpansionFiles(main, patch);
	}

	@Override
	public void onComplete() {
		GameEngine.start(this);
	}
}
