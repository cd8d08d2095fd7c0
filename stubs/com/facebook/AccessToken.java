/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

public class AccessToken {

	private static AccessToken current;

	private final String _token;

	public AccessToken(String token) {
		_token = token;
	}

	public String getToken() {
		return _token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
