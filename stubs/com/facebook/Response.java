/* Stand-in for the Facebook SDK 3 Graph API response: see Request. */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(final JSONObject object, FacebookRequestError error) {
		mGraphObject = object == null ? null : new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return object;
			}
		};
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
