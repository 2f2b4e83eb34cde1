/*
 * Stand-in for the Facebook SDK 3 Graph API request: answers "me" and "me/friends" from the account
 * the session signed in, with only the requested fields, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		public void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Callback mCallback;
	private Bundle mParameters = new Bundle();

	private Request(Session session, String graphPath, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mCallback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		// This runs the whole request in a main-looper post with no network access, whereas the
		// real SDK sends it from a background task and only calls the callback on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(execute());
			}
		});
	}

	private Response execute() {
		JSONObject user = mSession == null ? null : mSession.getUser();
		if (user == null)
			return new Response(null, new FacebookRequestError(104, "An access token is required to request this resource."));
		try {
			if ("me".equals(mGraphPath))
				return new Response(select(user), null);
			if ("me/friends".equals(mGraphPath)) {
				JSONArray friends = user.optJSONArray("friends");
				JSONArray data = new JSONArray();
				for (int i = 0; friends != null && i < friends.length(); i++)
					data.put(select(friends.getJSONObject(i)));
				return new Response(new JSONObject().put("data", data), null);
			}
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(1, e.getMessage()));
		}
		return new Response(null, new FacebookRequestError(803, "Unknown path " + mGraphPath));
	}

	/** Keeps the fields asked for; "picture.type(square)" asks for picture. */
	private JSONObject select(JSONObject object) throws JSONException {
		String fields = mParameters.getString("fields");
		if (fields == null)
			return object;
		JSONObject selected = new JSONObject();
		for (String field : fields.split(",")) {
			String name = field.split("[.(]")[0].trim();
			selected.putOpt(name, object.opt(name));
		}
		return selected;
	}
}
