/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the sign-in screen's answer: RESULT_OK with LoginManager.EXTRA_TOKEN and EXTRA_USER (the
 * user's JSON: id, name, email, friends) signs in; RESULT_CANCELED cancels; anything else, or
 * EXTRA_ERROR, is an error.
 */
public class CallbackManager {

	private FacebookCallback<LoginResult> _loginCallback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void registerLogin(FacebookCallback<LoginResult> callback) {
		_loginCallback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || _loginCallback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			_loginCallback.onCancel();
			return true;
		}
		String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
		String user = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER);
		String error = data == null ? "no answer" : data.getStringExtra(LoginManager.EXTRA_ERROR);
		if (resultCode != Activity.RESULT_OK || error != null || token == null || user == null) {
			_loginCallback.onError(new FacebookException(error != null ? error : "no token or user"));
			return true;
		}
		try {
			GraphRequest.USERS.put(token, new JSONObject(user));
		} catch (JSONException e) {
			_loginCallback.onError(new FacebookException(e.getMessage()));
			return true;
		}
		AccessToken accessToken = new AccessToken(token);
		AccessToken.setCurrentAccessToken(accessToken);
		_loginCallback.onSuccess(new LoginResult(accessToken));
		return true;
	}
}
