package com.ixvezo.utils;

/** TEMP PLACEHOLDER (compile only); the game branch brings the real one. */
public class JsonUtil {
	public static String writeValue(Object o) {
		return null;
	}
}
