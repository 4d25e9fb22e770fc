package com.ixvezo.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON to and from objects (Jackson); fields a class does not have are ignored. Bad JSON throws
 * IllegalArgumentException.
 */
public class JsonUtil {
	/**
	 * One mapper is shared by all callers and configured once, before any use.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String writeValue(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T readValue(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A JSON object as a map whose values are read as valueClass. */
	public static Map<String, Object> readJson2Map(String json, Class<?> valueClass) {
		try {
			// Each value is converted to valueClass. A value that can't be converted throws
			// IllegalArgumentException, the same as malformed JSON.
			return mapper.readValue(json, mapper.getTypeFactory().constructMapType(HashMap.class, String.class, valueClass));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
