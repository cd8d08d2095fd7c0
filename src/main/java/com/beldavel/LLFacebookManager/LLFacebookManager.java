/*
 * Exposes Facebook SDK setup, login and logout, Graph queries for the current user, and app event
 * logging through static methods that all forward to one shared instance. That instance is built
 * on first use and registers an activity listener with LLActivity, so login results delivered to
 * onActivityResult reach the SDK's CallbackManager. An init overload must run first, because it
 * creates the callback manager and the event logger; event logging does nothing while the logger
 * is null. A login stores its callbacks in fields that the shared login callback reads when the
 * SDK reports the result. Data queries answer with JSON text, or an empty string when they fail.
 */
package com.beldavel.LLFacebookManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdk.InitializeCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONArrayCallback;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

public class LLFacebookManager {

	private static final String TAG = "LLFacebookManager";

	private static final boolean TEST = false;

	/**
	 * Read permissions requested together by every login attempt.
	 */
	private static final String PERMISSION_FRIENDS = "user_friends";
	private static final String PERMISSION_EMAIL = "email";
	private static final String PERMISSION_PROFILE = "public_profile";

	/**
	 * Used as the Graph "fields" parameter and as the key read back from the response.
	 */
	private static final String REQUEST_EMAIL = "email";

	/**
	 * Sent to data callbacks whenever a query yields nothing, so callers test for an empty string
	 * rather than null.
	 */
	private static final String _emptyString = "";

	private static LLFacebookManager _instanceTest;

	/**
	 * Replaced with a new instance on every initialize call; login registers the SDK callback on
	 * whichever instance is current at that moment.
	 */
	private CallbackManager _callbackManager;
	/**
	 * Null until an init has run; in the callback overload it is set only once the SDK signals
	 * that it is initialized.
	 */
	private AppEventsLogger _logger;

	/**
	 * Reassigned by every login call, so a later login replaces the callbacks of one still
	 * pending.
	 */
	private BeldaVelCallbackProxy _callbackLogin, _callbackGetToken, _callbackGetProfile, _callbackGetEmail, _callbackGetFriends;

	private static LLFacebookManager getInstance(){
		return Singleton.getInstance();
	}

	/**
	 * Only onActivityResult does any work; the other lifecycle hooks are empty.
	 */
	private ILLActivityListener _activityListener = new ILLActivityListener() {

		@Override
		public void onStop() {
		}
		
		@Override
		public void onResume() {
		}
		
		@Override
		public void onPause() {
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			// Forwards login results to the SDK; _callbackManager is only assigned in initialize,
			// so a result that arrives before an init overload has run is left to other handlers.
			return _callbackManager != null && _callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onDestroy() {
		}
	};

	public ILLActivityListener getActivityListener(){
		return _activityListener;
	}

	public LLFacebookManager(Activity currentActivity){
	}

	/**
	 * Runs once, through Singleton, so LLActivity must already have its instance when any static
	 * method is first called.
	 */
	private LLFacebookManager(){
		LLCustomDebug.logDebug(TAG, "Start LLFacebookManager");
		LLActivity.getSelfInstance().AddHandler(_activityListener);
	}

	/**
	 * Holder class: the JVM initializes it on first access to getInstance, and class
	 * initialization builds the instance exactly once, even with concurrent first calls.
	 */
	private static class Singleton{
		private static final LLFacebookManager instance = new LLFacebookManager();

		private static LLFacebookManager getInstance(){
			return instance;
		}
	}

	/**
	 * Full initialization is requested only by the callback overload of initialize, through
	 * fullyInitialize.
	 */
	public boolean isInitialize(){
		return FacebookSdk.isFullyInitialized();
	}

	/**
	 * Synchronous init. If the SDK is already initialized, only the callback manager and logger
	 * are refreshed. Otherwise the client token and the disabled auto-init and auto-logging flags
	 * are set before sdkInitialize, and app activation is recorded afterwards.
	 */
	private void initialize(String clientToken) {
		LLCustomDebug.logDebug(TAG, "LLFacebookManager initialize");

		Activity activity = getCurrentActivity();
		_callbackManager = CallbackManager.Factory.create();

		_logger = AppEventsLogger.newLogger(activity);

		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.setClientToken(clientToken);
			FacebookSdk.setAutoInitEnabled(false);
			FacebookSdk.setAutoLogAppEventsEnabled(false);
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
			AppEventsLogger.activateApp(activity.getApplication());
		}
	}

	/**
	 * Asynchronous init. callbackActivated is invoked without a null check, right away if the SDK
	 * is already initialized or else from onInitialized, after fullyInitialize and logger
	 * creation. Log calls made before it fires find _logger null and are dropped.
	 */
	private void initialize(String clientToken, final ILLLibSetCallback callbackActivated) {
		LLCustomDebug.logDebug(TAG, "LLFacebookManager initialize");

		final Activity activity = getCurrentActivity();
		_callbackManager = CallbackManager.Factory.create();

		if (FacebookSdk.isInitialized()){
			FacebookSdk.fullyInitialize();
			_logger = AppEventsLogger.newLogger(activity);
			callbackActivated.OnCallback();
		}else{

			InitializeCallback initCall = 
			new InitializeCallback() {
				@Override
				public void onInitialized() {

					FacebookSdk.fullyInitialize();
					// Fetches the activity again at callback time instead of reusing the captured
					// one.
					_logger = AppEventsLogger.newLogger(getCurrentActivity());

					callbackActivated.OnCallback();
				}
			};
				
			FacebookSdk.setClientToken(clientToken);
			FacebookSdk.setAutoInitEnabled(false);
			FacebookSdk.setAutoLogAppEventsEnabled(false);
			FacebookSdk.sdkInitialize(activity.getApplicationContext(), initCall);
			AppEventsLogger.activateApp(activity.getApplication());
		}
	}

	/**
	 * When a token exists and forceLogin is false, the method returns without invoking any
	 * callback. With forceLogin, the token is cleared and the user logged out before a fresh login
	 * starts.
	 */
	private void login(ILLLibSetCallback callbackLogin, ILLLibSetCallback callbackGetProfile, ILLLibSetCallback callbackGetEmail, ILLLibSetCallback callbackGetFriends, ILLLibSetCallback callbackGetToken, boolean forceLogin) {
		final LoginManager loginManager = LoginManager.getInstance();
		if(isLogin()) {
			if(forceLogin) {
				AccessToken.setCurrentAccessToken(null);
				loginManager.logOut();
			} else {
				return;
			}
		}
		_callbackLogin = new BeldaVelCallbackProxy(callbackLogin, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		_callbackGetProfile = new BeldaVelCallbackProxy(callbackGetProfile, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		_callbackGetEmail = new BeldaVelCallbackProxy(callbackGetEmail, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		_callbackGetFriends = new BeldaVelCallbackProxy(callbackGetFriends, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		_callbackGetToken = new BeldaVelCallbackProxy(callbackGetToken, BeldaVelCallbackProxy.HandlerMode.SaveThread);
		// Registered again on each call, against the current _callbackManager, so results routed
		// by the activity listener reach _facebookCallback.
		loginManager.registerCallback(_callbackManager, _facebookCallback);
		loginManager.logInWithReadPermissions(getCurrentActivity(), Arrays.asList(PERMISSION_PROFILE, PERMISSION_EMAIL, PERMISSION_FRIENDS));
	}

	/**
	 * Only acts when a token exists. The callback then receives false, and nothing is called when
	 * the user was already logged out.
	 */
	private void logout(ILLLibSetCallback callbackLogin) {
		if(isLogin()){
			AccessToken.setCurrentAccessToken(null);
			LoginManager.getInstance().logOut();
			if (callbackLogin != null){
				callbackLogin.OnCallback(false);
			}
		}
	}

	/**
	 * Login state is just the presence of a current access token; expiry is not checked here.
	 */
	private boolean isLogin(){
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Answers synchronously with the token string, and stays silent when logged out or when the
	 * callback is null.
	 */
	private void getCurrentUserToken(ILLLibSetCallback callbackGetToken) {
		if(isLogin()) {
			if(callbackGetToken != null){
				callbackGetToken.OnCallback(AccessToken.getCurrentAccessToken().getToken());
			}
		}
	}

	/**
	 * Sends an asynchronous /me request and passes the whole JSON object as text. Only the object
	 * is checked, and a null object yields the empty string.
	 */
	private void getUserProfile(ILLLibSetCallback callbackGetProfile) {
		if(isLogin() && callbackGetProfile != null) {
			GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					if(object != null) {
						callbackGetProfile.OnCallback(object.toString());
						LLCustomDebug.logDebug(TAG, "GetProfile succes: " + object.toString());
					} else {
						callbackGetProfile.OnCallback(_emptyString);
						LLCustomDebug.logDebug(TAG, "GetProfile error: object is null");
					}
				}
			}).executeAsync();
		}else {
			if(callbackGetProfile != null){
				callbackGetProfile.OnCallback(_emptyString);
				LLCustomDebug.logDebug(TAG, "GetProfile error: not logged in");
			} else {
				LLCustomDebug.logDebug(TAG, "GetProfile error: callback is null");
			}
		}
	}

	/**
	 * Restricts the /me request to the email field. org.json's optString returns "" when the key
	 * is absent, so a profile without email also yields an empty string.
	 */
	private void getUserEmail(ILLLibSetCallback callbackGetEmail) {
		if(isLogin() && callbackGetEmail != null) {

			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					if(object != null) {
						callbackGetEmail.OnCallback(object.optString(REQUEST_EMAIL));
						LLCustomDebug.logDebug(TAG, "GetEmail succes: " + object.optString(REQUEST_EMAIL));
					} else {
						callbackGetEmail.OnCallback(_emptyString);
						LLCustomDebug.logDebug(TAG, "GetEmail error: object is null");
					}
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", REQUEST_EMAIL);
			request.setParameters(parameters);
			request.executeAsync();
		}else{
			if(callbackGetEmail != null){
				callbackGetEmail.OnCallback(_emptyString);
				LLCustomDebug.logDebug(TAG, "GetEmail error: not logged in");
			} else {
				LLCustomDebug.logDebug(TAG, "GetEmail error: callback is null");
			}
		}
	}

	private void getUserFriends(ILLLibSetCallback callbackGetFriends) {
		if(isLogin() && callbackGetFriends != null){
			GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphJSONArrayCallback() {

				@Override
				public void onCompleted(JSONArray friendsArray, GraphResponse response) {
					// A null or empty array yields "". So does a single element that is itself an
					// empty array, e.g. [[]]. Anything else, such as one friend object, is passed
					// on as the array's text.
					if(friendsArray != null && friendsArray.length() > 0){
						if(friendsArray.length() == 1 && friendsArray.optJSONArray(0) != null && friendsArray.optJSONArray(0).length() == 0){
							callbackGetFriends.OnCallback(_emptyString);
							LLCustomDebug.logDebug(TAG, "GetFriends error: friendsArray first element is empty");
						}else{
							callbackGetFriends.OnCallback(friendsArray.toString());
							LLCustomDebug.logDebug(TAG, "GetFriends succes: " + friendsArray.toString());
						}
					}else{
						callbackGetFriends.OnCallback(_emptyString);
						LLCustomDebug.logDebug(TAG, "GetFriends error: friendsArray is empty");
					}
				}
			}).executeAsync();
		}else{
			if(callbackGetFriends != null){
				callbackGetFriends.OnCallback(_emptyString);
				LLCustomDebug.logDebug(TAG, "GetFriends error: not logged in");
			} else {
				LLCustomDebug.logDebug(TAG, "GetFriends error: callback is null");
			}
		}
	}

	/**
	 * Reads LLActivity's static field directly, while the constructor goes through
	 * getSelfInstance().
	 */
	private Activity getCurrentActivity(){
		return LLActivity.selfInstance;
	}

	/**
	 * One callback shared by all logins. It reads the proxy fields at result time, so it reports
	 * to the callbacks of the most recent login call.
	 */
	private FacebookCallback<LoginResult> _facebookCallback = new FacebookCallback<LoginResult>(){

		@Override
		public void onSuccess(LoginResult result) {
			// A success without a token invokes no callback.
			if(result.getAccessToken() != null){
				LLCustomDebug.logDebug(TAG, "Token is available");
				
				if(_callbackLogin != null){
					_callbackLogin.OnCallback(true);
				}
				if(_callbackGetProfile != null){
					// The profile, email and friends queries run asynchronously, so their answers
					// may arrive after the token callback below.
					getUserProfile(_callbackGetProfile);
				}
				if(_callbackGetEmail != null){
					getUserEmail(_callbackGetEmail);
				}
				if(_callbackGetFriends != null){
					getUserFriends(_callbackGetFriends);
				}
				if(_callbackGetToken != null){
					_callbackGetToken.OnCallback(result.getAccessToken().getToken());
				}
			}
		}

		// Cancel and error report false to the login callback only; the data callbacks are not
		// invoked.
		@Override
		public void onCancel() {
			LLCustomDebug.logDebug(TAG, "Login cancelled");
			if(_callbackLogin != null){
				_callbackLogin.OnCallback(false);
			}
		}

		@Override
		public void onError(FacebookException error) {
			LLCustomDebug.logDebug(TAG, "Login error " + error.getMessage());
			if(_callbackLogin != null){
				_callbackLogin.OnCallback(false);
			}
		}
	};

	/**
	 * countParams plays no part here; keys and values are paired by index.
	 */
	private void logEvent(String eventName, double valueToSum, int countParams, String[] keys, String[] values) {

		if(_logger != null){
			LLCustomDebug.logDebug(TAG, "logEvent : " + eventName);
			
			if(keys != null && values != null){
				// The value to sum is sent with the event in both branches; only the parameter
				// bundle is optional.
				_logger.logEvent(eventName, valueToSum, getBundleFromParams(keys, values));
			}else{
				_logger.logEvent(eventName, valueToSum);
			}
		}
	}

	private void logEvent(String eventName, int countParams, String[] keys, String[] values) {
		if(_logger != null){
			LLCustomDebug.logDebug(TAG, "logEvent : " + eventName);
			// Parameters are sent only when countParams is positive and both arrays are present.
			if(countParams > 0 && keys != null && values != null){
				_logger.logEvent(eventName, getBundleFromParams(keys, values));
			}else{
				_logger.logEvent(eventName);
			}
		}
	}

	/**
	 * Pairs keys and values by index. values must be at least as long as keys, or indexing throws;
	 * extra values are ignored. Example: keys {"a","b"} and values {"1","2","3"} give a=1, b=2.
	 */
	private Bundle getBundleFromParams(String[] keys, String[] values){
		Bundle parameters = new Bundle();
		for (int i = 0; i < keys.length; i++) {
			parameters.putString(keys[i], values[i]);
		}
		return parameters;
	}

	private void logPurchase(double purchaseAmount, String currency, String[] keys, String[] values) {
		if(_logger != null){
			final Bundle parameters = new Bundle();
			// Currency.getInstance throws for a code that is not ISO 4217 (e.g. "USD" is accepted)
			// and for null, before anything is logged.
			final Currency c = Currency.getInstance(currency);

			if(keys != null && values != null){
				for (int i = 0; i < keys.length; i++) {
					parameters.putString(keys[i], values[i]);
				}
				// BigDecimal.valueOf goes through Double.toString, so 0.99 is logged as 0.99
				// rather than its binary expansion.
				_logger.logPurchase(BigDecimal.valueOf(purchaseAmount), c, parameters);
			}else{
				_logger.logPurchase(BigDecimal.valueOf(purchaseAmount), c);
			}
			LLCustomDebug.logDebug(TAG, "logPurchase : " + purchaseAmount + " " + currency);

		}
	}

	//////////////////////////////////////////////////////////////////////////////
	///////////////					//////////////////////////////
	///////////////  Static methods  //////////////////////////////
	///////////////					//////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	public static void LLFacebookInit(String urlScheme, String playStorePublicKey, String clientToken){
		// The first call of any static method creates the singleton. This overload initializes
		// synchronously.
		getInstance().initialize(clientToken);
	}

	public static void LLFacebookInit(String urlScheme, String playStorePublicKey, String clientToken, ILLLibSetCallback callbackInit){
		// Use this overload when code must wait for the SDK to be fully initialized before logging
		// events.
		getInstance().initialize(clientToken, callbackInit);
	}

	public static void LLFacebookLogin(ILLLibSetCallback callbackLogin, boolean forceLogin){
		// Plain login: no profile, email, friends or token callbacks are attached.
		getInstance().login(callbackLogin, null, null, null, null, forceLogin);
	}

	public static void LLFacebookLoginWithGetData(ILLLibSetCallback callbackLogin, ILLLibSetCallback callbackGetProfile, ILLLibSetCallback callbackGetEmail, ILLLibSetCallback callbackGetFriends, ILLLibSetCallback callbackGetToken, boolean forceLogin){
		// After a successful login, each supplied data callback is served as though the matching
		// getter had been called.
		getInstance().login(callbackLogin, callbackGetProfile, callbackGetEmail, callbackGetFriends, callbackGetToken, forceLogin);
	}

	public static void LLFacebookLogout(ILLLibSetCallback callbackLogin){
		getInstance().logout(callbackLogin);
	}

	public static boolean LLFacebookIsLogin(){
		// True as soon as an access token is present.
		return getInstance().isLogin();
	}

	public static boolean LLFacebookIsInitialized(){
		return getInstance().isInitialize();
	}

	public static void LLFacebookGetCurrentUserToken(ILLLibSetCallback callbackGetToken){
		getInstance().getCurrentUserToken(callbackGetToken);
	}

	public static void LLFacebookLogEvent(String event, double valueToSum, int countParams, String[] keys, String[] values){
		getInstance().logEvent(event, valueToSum, countParams, keys, values);
	}

	public static void LLFacebookLogEventWithEmptyValue(String event, int countParams, String[] keys, String[] values){
		getInstance().logEvent(event, countParams, keys, values);
	}

	public static void LLFacebookLogPurchase(double purchaseAmount, String currency, int countParams, String[] keys, String[] values){
		// Parameters are attached whenever both arrays are non-null.
		getInstance().logPurchase(purchaseAmount, currency, keys, values);
	}

	public static void LLFacebookGetCurrentUserProfile(ILLLibSetCallback callbackGetProfile){
		getInstance().getUserProfile(callbackGetProfile);
	}

	public static void LLFacebookGetCurrentUserEmail(ILLLibSetCallback callbackGetEmail){
		getInstance().getUserEmail(callbackGetEmail);
	}

	public static void LLFacebookGetCurrentUserFriends(ILLLibSetCallback callbackGetFriends){
		// Needs an existing login; otherwise the callback receives an empty string.
		getInstance().getUserFriends(callbackGetFriends);
	}
}
