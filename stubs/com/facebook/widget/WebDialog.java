/*
 * Stand-in for the Facebook SDK 3 app request dialog: with the session open, it sends the request
 * at once, keeps its message in requests and answers a request id; else it fails.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class WebDialog {

	/** The messages of the app requests sent, in order. */
	public static final List<String> requests = new ArrayList<String>();

	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	public interface OnCompleteListener {
		public void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			mSession = session;
			mParameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mSession, mParameters, mListener);
		}
	}

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		mSession = session;
		mParameters = parameters;
		mListener = listener;
	}

	public void show() {
		if (mSession == null || !mSession.isOpened()) {
			mListener.onComplete(null, new FacebookException("Attempted to use a session that was not open."));
			return;
		}
		requests.add(mParameters.getString("message"));
		Bundle values = new Bundle();
		values.putString("request", String.valueOf(requests.size()));
		mListener.onComplete(values, null);
	}
}
