/* Stand-in for the Facebook SDK 3 Graph object: see Request. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	public JSONObject getInnerJSONObject();
}
