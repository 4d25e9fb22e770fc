package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK: a Graph API request. No Graph service is reachable here, so a
 * request answers an error unless setReply gave a reply for its path; the response arrives on
 * the main looper.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private static final Map<String, JSONObject> replies = new HashMap<String, JSONObject>();

	private final String path;
	private final Callback callback;

	private GraphRequest(String path, Callback callback) {
		this.path = path;
		this.callback = callback;
	}

	/**
	 * The reply to every later request for path; null takes it back.
	 */
	public static void setReply(String path, JSONObject reply) {
		replies.put(path, reply);
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
		// The token is ignored, unlike the SDK, which sends it with the request.
		return new GraphRequest(path, callback);
	}

	public void executeAsync() {
		JSONObject reply = replies.get(path);
		final GraphResponse response = reply != null ? new GraphResponse(reply, null)
				: new GraphResponse(null, new FacebookRequestError(-1, "no Graph reply for " + path));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}
}
