package com.zalmelix.mom;

import com.zalmelix.engine.GameEngine;

import org.json.JSONObject;

/**
 * Hands replies from the Java side to the game, as the query name and the JSON text.
 */
public class MOMExtInterface {

	private static MOMExtInterface s_self = null;

	public static MOMExtInterface getInstance() {
		if(s_self == null)
			s_self = new MOMExtInterface();
		return s_self;
	}

	public void retriveQuery(String query, JSONObject result) {
		GameEngine.retriveQuery(query, result.toString());
	}
}
