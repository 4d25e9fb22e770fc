package com.velrito.core;

import java.util.Map;

/**
 * One finished request as its observers see it: the request type, what the handler put in its map,
 * and whether the request reached the server.
 */
public class Form {
	private int requestType;
	private Map<String, Object> data;
	/**
	 * True only says a reply arrived and parsed as JSON. The platform's own code inside data can
	 * still report a failure.
	 */
	private boolean success;

	public Form(int requestType, Map<String, Object> data, boolean success) {
		this.requestType = requestType;
		this.data = data;
		this.success = success;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public boolean isSuccess() {
		return success;
	}
}
