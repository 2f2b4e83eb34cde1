/*
 * Stand-in for the F.O.X SDK's ad manager (an ad and analytics service that is not rebuilt here):
 * only the members this project calls. It logs what it is sent and keeps it, in order, in sent.
 */
package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

	/** What the F.O.X stand-in was sent, in order. */
	public static final List<String> sent = new ArrayList<String>();

	public AdManager(Context context) {
	}

	public void sendConversion(String url) {
		record("conversion " + url);
	}

	public void sendReengagementConversion(Intent intent) {
		record("reengagement " + intent.toUri(0));
	}

	static void record(String what) {
		Log.i("F.O.X", what);
		sent.add(what);
	}
}
