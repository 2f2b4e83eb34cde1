/*
 * Stand-in for the game itself (its native engine and scripts, not part of this project): it shows
 * a plain game view, takes the expansion files, and logs and keeps the replies it receives.
 */
package com.zalmelix.engine;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameEngine {

	/** Each reply as "query json", in order. */
	public static final List<String> replies = new ArrayList<String>();
	public static File mainFile = null;
	public static File patchFile = null;
	public static View view = null;

	public static void start(Activity activity) {
		view = new View(activity);
		view.setBackgroundColor(Color.rgb(0x20, 0x60, 0x40));
		activity.setContentView(view);
		Log.i("GameEngine", "started");
	}

	public static void setExpansionFiles(File main, File patch) {
		mainFile = main;
		patchFile = patch;
		Log.i("GameEngine", "expansion files " + main + " " + patch);
	}

	public static void retriveQuery(String query, String json) {
		Log.i("GameEngine", query + " " + json);
		replies.add(query + " " + json);
	}
}
