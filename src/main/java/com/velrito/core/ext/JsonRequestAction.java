package com.velrito.core.ext;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

/**
 * A request to the platform: a Volley POST whose JSON reply (or error) the subclass turns into map,
 * after which the observers get a Form on the main thread.
 */
public abstract class JsonRequestAction extends Observable {

	/**
	 * One Volley queue is shared by every action in the process. It is built from the first
	 * caller's application context.
	 */
	private static RequestQueue queue;

	protected Context context;

	/**
	 * Each handler replaces this map. Observers get whatever it holds at the moment notifyForm
	 * runs.
	 */
	protected Map<String, Object> map;

	public JsonRequestAction(Context context) {
		this.context = context;
	}

	public Map<String, Object> getEmptyMap() {
		return new HashMap<String, Object>();
	}

	public abstract void requestBefore();

	public abstract void jsonRequestHandle(JSONObject jsonObj, int what);

	public abstract void requestFailHandle(VolleyError volleyError, int what);

	/**
	 * The signing headers: gamecode, timestamp and signature = MD5(key + signed + timestamp).
	 */
	protected Map<String, String> getSignedHeadMap(String gameCode, String key, String signed) {
		Map<String, String> headMap = new HashMap<String, String>();
		// Milliseconds since the epoch. With key "k", signed "loginId=42" and ts "1000", the
		// signature is MD5 of "kloginId=421000".
		String ts = System.currentTimeMillis() + "";
		headMap.put("gamecode", gameCode);
		headMap.put("timestamp", ts);
		try {
			// If MD5 fails, the headers go without a signature and the request is still sent.
			headMap.put("signature", MD5.getMD5(key + signed + ts));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(getClass().getSimpleName(), "signature e =" + e.getMessage());
		}
		return headMap;
	}

	/**
	 * headMap goes as HTTP headers and bodyMap as the form body; a null map sends none.
	 */
	public void getJsonRequest(String url, final int what, final Map<String, String> headMap,
			final Map<String, String> bodyMap) {
		requestBefore();
		Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestFailHandle(error, what);
						notifyForm(what, false);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// A null headMap keeps Volley's default headers.
				return headMap == null ? super.getHeaders() : headMap;
			}

			@Override
			protected Map<String, String> getParams() {
				return bodyMap;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					// Uses the charset named in Content-Type, or UTF-8 when none is named.
					String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					// A reply that isn't a JSON object becomes a ParseError. It then goes to the
					// error listener as a failure.
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(JSONObject response) {
				// The handler fills map before notifyForm, so observers see this reply's values.
				jsonRequestHandle(response, what);
				notifyForm(what, true);
			}
		};
		// Caching is off, so every call reaches the server.
		request.setShouldCache(false);
		getQueue().add(request);
	}

	/**
	 * Tells the observers that request type what has ended, with the map as the handler left it.
	 */
	protected void notifyForm(int what, boolean success) {
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers(new Form(what, map, success));
	}

	private synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}
}
