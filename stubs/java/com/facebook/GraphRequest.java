package com.facebook;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
		return null;
	}

	public void executeAsync() {
	}
}
