package com.facebook;

import org.json.JSONObject;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class GraphResponse {
	public FacebookRequestError getError() {
		return null;
	}

	public JSONObject getJSONObject() {
		return null;
	}
}
