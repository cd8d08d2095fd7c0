/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the users that the sign-in gave, by token.
 */
public class GraphRequest {

	static final Map<String, JSONObject> USERS = new HashMap<>();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken _accessToken;
	private final GraphJSONObjectCallback _meCallback;
	private final GraphJSONArrayCallback _friendsCallback;
	private Bundle _parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
		_accessToken = accessToken;
		_meCallback = meCallback;
		_friendsCallback = friendsCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	/** "fields", comma-separated, picks what the me request answers; id and name when absent. */
	public void setParameters(Bundle parameters) {
		_parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::execute);
	}

	private void execute() {
		// Looks the token up among the users that sign-in answers stored, where the real SDK sends
		// a Graph API request over the network. An unknown token gives an error response and a
		// null result.
		JSONObject user = USERS.get(_accessToken.getToken());
		GraphResponse response = new GraphResponse(user == null ? new FacebookException("unknown token") : null);
		if (_friendsCallback != null) {
			JSONArray friends = user == null ? null : user.optJSONArray("friends");
			_friendsCallback.onCompleted(user != null && friends == null ? new JSONArray() : friends, response);
			return;
		}
		JSONObject me = null;
		if (user != null) {
			try {
				me = new JSONObject(user, _parameters.getString("fields", "id,name").split(","));
			} catch (JSONException e) {
				response = new GraphResponse(new FacebookException(e.getMessage()));
			}
		}
		_meCallback.onCompleted(me, response);
	}
}
