/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken _accessToken;

	public LoginResult(AccessToken accessToken) {
		_accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return _accessToken;
	}
}
