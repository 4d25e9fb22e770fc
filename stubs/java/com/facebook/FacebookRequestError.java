package com.facebook;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class FacebookRequestError {
	public int getErrorCode() {
		return 0;
	}

	public String getErrorMessage() {
		return null;
	}

	public FacebookException getException() {
		return null;
	}
}
