/*
 * Stand-in for the Facebook SDK 3 session (a sign-in service that is not rebuilt here): only the
 * members this project calls. Nobody signs in until a test calls setAccount. A login starts
 * LoginActivity for a result; the result, handed to onActivityResult, opens the session for that
 * account, cancels it, or fails it when no account is set.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session s_active = null;
	private static JSONObject s_account = null;

	private final String mApplicationId;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState = SessionState.CREATED;
	private String mToken = null;
	private JSONObject mUser = null;

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private String mApplicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(mApplicationId);
		}
	}

	public static class OpenRequest {
		private final Activity mActivity;
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
			mActivity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	private Session(String applicationId) {
		mApplicationId = applicationId;
	}

	/**
	 * Sets the account that the login signs in: id, name, email, picture (data.url) and friends
	 * (id, name, installed). Null signs in nobody.
	 */
	public static void setAccount(JSONObject account) {
		s_account = account;
	}

	public static Session getActiveSession() {
		return s_active;
	}

	public static void setActiveSession(Session session) {
		s_active = session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString("com.facebook.sdk.Session.state", session.mState.name());
			bundle.putString("com.facebook.sdk.Session.token", session.mToken);
		}
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.mCallback);
		setState(SessionState.OPENING, null);
		request.mActivity.startActivityForResult(new Intent(request.mActivity, LoginActivity.class),
				DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mState != SessionState.OPENING)
			return false;
		if (resultCode != Activity.RESULT_OK) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
		} else if (s_account == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No account signed in."));
		} else {
			mUser = s_account;
			mToken = mApplicationId + "|" + s_account.optString("id") + "|" + UUID.randomUUID();
			setState(SessionState.OPENED, null);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		mToken = null;
		mUser = null;
		setState(SessionState.CLOSED, null);
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public String getAccessToken() {
		return mToken;
	}

	/** The signed-in account, for the stand-in's Graph answers; null unless open. */
	JSONObject getUser() {
		return mUser;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void setState(SessionState state, Exception exception) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, exception);
	}
}
