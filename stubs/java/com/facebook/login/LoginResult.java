package com.facebook.login;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class LoginResult {
}
