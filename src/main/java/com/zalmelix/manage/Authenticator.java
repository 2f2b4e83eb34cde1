/*
 * Signs a user in through the active Facebook session, fetches their Graph fields and friend list,
 * and reports results through the listener callbacks. facebookLogin either reuses an already open
 * active session or builds and opens a new one; in that case, the status callback fetches the user
 * once the session opens. _fields marks a waiting login, and requestUser clears it before its
 * request so the fetch is not repeated. All Graph calls go through graphRequest, which sends
 * errors to onFail. The last user is kept in static s_user for loginStatus and logout, and the
 * friend list is cached in _friends for the app/non-app friend queries.
 */
package com.zalmelix.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook and guest sign-in over the active Facebook session. Results go to the listener.
 */
public class Authenticator {

	/**
	 * Return codes passed here: 0 for success and cancel, -1 for SDK exceptions, and the Graph
	 * error code when a Graph request fails.
	 */
	public interface AuthenticatorListener {
		public void onUserValuesRetrieved(JSONObject user);
		public void onFriends(String retriveMsg, JSONArray friends);
		public void onSuccess(int retCode);
		public void onCancel(int retCode);
		public void onFail(int retCode, String errorMsg);
	}

	/**
	 * The user fields of the last Facebook login. Static, so a later Authenticator can answer
	 * loginStatus.
	 */
	private static JSONObject s_user = null;

	private Activity _activity;
	private String _facebookAppId;
	private AuthenticatorListener _listener;
	private List<String> _perm = null;
	/** The fields to fetch once the session opens; null when no login is waiting. */
	private String[] _fields = null;
	private JSONArray _friends = null;

	/**
	 * Runs on each state change of a session it is attached to. An open state with a login waiting
	 * fetches the user. A cancel gives onCancel(0) and any other exception gives onFail(-1). A
	 * state change without an exception, such as a close by logout, reports nothing.
	 */
	private final Session.StatusCallback _callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				// requestUser nulls _fields, so a later call that still reports an open session
				// does not fetch the user a second time.
				if (_fields != null)
					requestUser();
			} else if (exception instanceof FacebookOperationCanceledException) {
				_listener.onCancel(0);
			} else if (exception != null) {
				_listener.onFail(-1, exception.getMessage());
			}
		}
	};

	public Authenticator(Activity activity, String facebookAppId, AuthenticatorListener listener) {
		_activity = activity;
		_facebookAppId = facebookAppId;
		_listener = listener;
	}

	/**
	 * Call before facebookLogin; until then _perm stays null and that null is what setPermissions
	 * receives.
	 */
	public void setPerm(String[] perm) {
		_perm = Arrays.asList(perm);
	}

	public void facebookLogin(String[] fields) {
		_fields = fields;
		Session session = Session.getActiveSession();
		// An open session skips the login screen and goes straight to the Graph request.
		if (session != null && session.isOpened()) {
			requestUser();
			return;
		}
		session = new Session.Builder(_activity).setApplicationId(_facebookAppId).build();
		// Made active before opening, because graphRequest and the lifecycle methods look the
		// session up through getActiveSession.
		Session.setActiveSession(session);
		// The login screen's answer comes back through onActivityResult, which must be forwarded
		// here before the callback can run.
		session.openForRead(new Session.OpenRequest(_activity).setPermissions(_perm).setCallback(_callback));
	}

	private void requestUser() {
		// For example, fields {"name", "email"} become "name,email".
		String fields = TextUtils.join(",", _fields);
		_fields = null;
		graphRequest("me", fields, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// Stored statically before notifying, so a loginStatus call made from the listener
				// already sees the user.
				s_user = response.getGraphObject().getInnerJSONObject();
				_listener.onUserValuesRetrieved(s_user);
				_listener.onSuccess(0);
			}
		});
	}

	/** Asks the Graph API for path with fields; an error goes to onFail, an answer to then. */
	private void graphRequest(String path, String fields, final Request.Callback then) {
		Bundle params = new Bundle();
		params.putString("fields", fields);
		Request request = Request.newGraphPathRequest(Session.getActiveSession(), path, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// `then` runs only when there is no error; on an error the Graph error code and
				// message go to onFail.
				if (response.getError() != null)
					_listener.onFail(response.getError().getErrorCode(), response.getError().getErrorMessage());
				else
					then.onCompleted(response);
			}
		});
		request.setParameters(params);
		request.executeAsync();
	}

	/** The guest sign-in: no Facebook account is involved. */
	public void anonymousLogin() {
		_listener.onSuccess(0);
	}

	/** Leaves out empty when nobody is signed in to Facebook. */
	public void loginStatus(JSONObject out) {
		// Needs both a user from an earlier login and a currently open token. putOpt skips null
		// values, so fields the user lacks are left out rather than written as null.
		if (s_user == null || checkfacebookToken() == 0)
			return;
		try {
			out.putOpt("name", s_user.opt("name"));
			out.putOpt("email", s_user.opt("email"));
			out.putOpt("picture", s_user.opt("picture"));
		} catch (JSONException e) {
			// no-op
		}
	}

	public void invite(String message) {
		Bundle params = new Bundle();
		params.putString("message", message);
		new WebDialog.RequestsDialogBuilder(_activity, Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A completed dialog whose result has no "request" value counts as a
						// cancel, just like the SDK's cancel exception. Any other error fails with
						// -1.
						if (error instanceof FacebookOperationCanceledException
								|| (error == null && values.getString("request") == null))
							_listener.onCancel(0);
						else if (error != null)
							_listener.onFail(-1, error.getMessage());
						else
							_listener.onSuccess(0);
					}
				}).build().show();
	}

	public void logout() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.closeAndClearTokenInformation();
		// Cleared even when there is no session, so loginStatus reports nothing afterwards.
		s_user = null;
	}

	public int checkfacebookToken() {
		Session session = Session.getActiveSession();
		// Gives 1 only when the active session is open and holds a token, and 0 otherwise.
		return (session != null && session.isOpened() && session.getAccessToken() != null) ? 1 : 0;
	}

	/** Loads the friends afresh and keeps them. */
	public void getFriends() {
		// Replaces the cache without calling the listener; the friend queries below read the
		// result.
		loadFriends(null);
	}

	public void AppFriends(String retriveMsg, JSONArray friends) {
		sendFriends(retriveMsg, friends, true);
	}

	public void getNoAppFriends(String retriveMsg, JSONArray friends) {
		sendFriends(retriveMsg, friends, false);
	}

	/** Puts the ids of the kept friends who use the app (or who don't) in out, loading first. */
	private void sendFriends(final String retriveMsg, final JSONArray out, final boolean installed) {
		// With nothing cached, the list is loaded first and this method runs again from the load's
		// callback. If the load fails, onFail is called instead and onFriends never is.
		if (_friends == null) {
			loadFriends(new Runnable() {
				@Override
				public void run() {
					sendFriends(retriveMsg, out, installed);
				}
			});
			return;
		}
		for (int i = 0; i < _friends.length(); i++) {
			JSONObject friend = _friends.optJSONObject(i);
			// optBoolean defaults to false, so a friend without "installed" counts as not using
			// the app. For example, 7 (true), 8 (absent) and 9 (true) give [7, 9] for installed
			// and [8] otherwise. Ids are appended to out without clearing it.
			if (friend.optBoolean("installed") == installed)
				out.put(friend.optString("id"));
		}
		_listener.onFriends(retriveMsg, out);
	}

	private void loadFriends(final Runnable then) {
		graphRequest("me/friends", "id,name,installed", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// Each load replaces the whole cache with the response's "data" array.
				_friends = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				if (then != null)
					then.run();
			}
		});
	}

	/**
	 * Attaches to whichever session is active now. A session made later by facebookLogin gets the
	 * callback through its OpenRequest instead.
	 */
	public void Start() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.addCallback(_callback);
	}

	public void Stop() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(_callback);
	}

	/**
	 * Without this forwarding, the session never learns the login screen's result and the callback
	 * does not run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(_activity, requestCode, resultCode, data);
	}

	public void SaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
