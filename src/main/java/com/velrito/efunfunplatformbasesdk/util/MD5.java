package com.velrito.efunfunplatformbasesdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
	/**
	 * The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits.
	 */
	public static String getMD5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Signum 1 reads the digest as unsigned; %032x keeps the leading zeros that BigInteger
		// would drop.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
