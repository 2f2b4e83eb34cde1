package com.zalmelix.mom;

import com.zalmelix.engine.GameEngine;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the replies the game got. */
final class Replies {
	/** The JSON of the last reply to query, or null when there is none. */
	static JSONObject last(String query) throws JSONException {
		for (int i = GameEngine.replies.size() - 1; i >= 0; i--)
			if (GameEngine.replies.get(i).startsWith(query + " "))
				return new JSONObject(GameEngine.replies.get(i).substring(query.length() + 1));
		return null;
	}
}
