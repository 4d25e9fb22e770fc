package com.facebook.share;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public interface Sharer {
	class Result {
	}
}
