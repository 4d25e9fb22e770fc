package com.facebook;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class FacebookException extends RuntimeException {
}
