package com.facebook;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
