/*
 * Each test calls the manager's static methods as the engine would. It plays the user by answering
 * the activity's sign-in result itself, then checks two records: the callback lines in calls and
 * the event lines logged under AppEventsLogger.TAG. @Before signs out and empties calls, so every
 * test starts signed out with no lines. The SDK's initialized flags are not reset, so job04 passes
 * only after job03 has run.
 */
package com.beldavel.LLFacebookManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's calls, in name order: the manager's singleton, its activity and the SDK stand-in
 * keep their state for the whole run, so the start and the init come first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LLFacebookManagerTest {

	private static final String CLIENT_TOKEN = "client-token";
	/**
	 * The friends array exactly as USER holds it, so a friends callback that passes the array on
	 * prints this same text.
	 */
	private static final String FRIENDS = "[{\"id\":\"2\",\"name\":\"Bo\"},{\"id\":\"3\",\"name\":\"Cy\"}]";
	/**
	 * What a successful sign-in answer carries under EXTRA_USER: profile tests expect only its id
	 * and name back, the email test its email, and the friends tests FRIENDS.
	 */
	private static final String USER = "{\"id\":\"1\",\"name\":\"Ada\",\"email\":\"ada@example.com\",\"friends\":" + FRIENDS + "}";

	private static LLActivity activity;
	/**
	 * Each callback made by callback() appends its name and value here.
	 */
	private static final List<String> calls = new ArrayList<>();

	@Before
	public void signedOut() {
		if (activity == null) {
			activity = Robolectric.buildActivity(LLActivity.class).setup().get();
		}
		// Clears the current access token, so a token left by the previous test doesn't count as
		// signed in.
		LoginManager.getInstance().logOut();
		calls.clear();
	}

	@Test
	public void job01_startRegistersManagerWithActivity() {
		assertSame(activity, LLActivity.getSelfInstance());
		assertFalse(LLFacebookManager.LLFacebookIsLogin());
		// A result for an unrelated request code with no data must pass through the activity's
		// listeners without throwing, even before init.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		LLFacebookManager.LLFacebookInit("fb1", "key", CLIENT_TOKEN);
		LLFacebookManager.LLFacebookLogin(callback("login"), false);
		// A cancelled sign-in with no data is expected to reach the login callback as false.
		answerSignIn(Activity.RESULT_CANCELED, null);
		assertEquals(List.of("login false"), calls);
	}

	@Test
	public void job02_init() {
		LLFacebookManager.LLFacebookInit("fb1", "key", CLIENT_TOKEN);
		assertTrue(FacebookSdk.isInitialized());
		assertEquals(CLIENT_TOKEN, FacebookSdk.getClientToken());
		// Init without a callback is expected to leave the manager reporting not initialized, even
		// though the SDK reports that it is.
		assertFalse(LLFacebookManager.LLFacebookIsInitialized());
		// A count of 0 with null arrays logs the value as 1.0 with no parameters.
		LLFacebookManager.LLFacebookLogEvent("started", 1, 0, null, null);
		assertEquals(List.of("started 1.0 null"), events());
	}

	@Test
	public void job03_initWithCallback() {
		LLFacebookManager.LLFacebookInit("fb1", "key", CLIENT_TOKEN, callback("init"));
		// The init callback is posted to the main looper, so it is in calls only after idling.
		idle();
		assertEquals(List.of("init"), calls);
		// The init that takes a callback is also expected to fully initialize the SDK.
		assertTrue(FacebookSdk.isFullyInitialized());
	}

	@Test
	public void job04_isInitialized() {
		// Depends on job03 having run earlier.
		assertTrue(LLFacebookManager.LLFacebookIsInitialized());
	}

	@Test
	public void job05_login() {
		LLFacebookManager.LLFacebookLogin(callback("login"), false);
		answerSignIn(Activity.RESULT_OK, user("token-1", USER));
		// Only the login callback was given, so calls holds just its line.
		assertEquals(List.of("login true"), calls);
	}

	@Test
	public void job06_loginWithGetData() {
		LLFacebookManager.LLFacebookLoginWithGetData(callback("login"), callback("profile"), callback("email"), callback("friends"), callback("token"), false);
		answerSignIn(Activity.RESULT_OK, user("token-1", USER));
		// The assertion fixes the order: login, then token, then profile, email and friends. The
		// profile is only id and name, without email or friends.
		assertEquals(List.of("login true", "token token-1", "profile {\"id\":\"1\",\"name\":\"Ada\"}", "email ada@example.com", "friends " + FRIENDS), calls);
	}

	@Test
	public void job07_logout() {
		signIn("token-1", USER);
		LLFacebookManager.LLFacebookLogout(callback("logout"));
		// Logout is expected to call back false at once, with no idle, and to leave the manager
		// signed out.
		assertEquals(List.of("logout false"), calls);
		assertFalse(LLFacebookManager.LLFacebookIsLogin());
	}

	@Test
	public void job08_isLogin() {
		assertFalse(LLFacebookManager.LLFacebookIsLogin());
		signIn("token-1", USER);
		assertTrue(LLFacebookManager.LLFacebookIsLogin());
	}

	@Test
	public void job09_currentUserToken() {
		signIn("token-1", USER);
		LLFacebookManager.LLFacebookGetCurrentUserToken(callback("token"));
		// The token arrives without idling, while profile, email and friends below appear only
		// after idle().
		assertEquals(List.of("token token-1"), calls);
	}

	@Test
	public void job10_currentUserProfile() {
		signIn("token-1", USER);
		LLFacebookManager.LLFacebookGetCurrentUserProfile(callback("profile"));
		idle();
		assertEquals(List.of("profile {\"id\":\"1\",\"name\":\"Ada\"}"), calls);
	}

	@Test
	public void job11_currentUserEmail() {
		signIn("token-1", USER);
		LLFacebookManager.LLFacebookGetCurrentUserEmail(callback("email"));
		idle();
		assertEquals(List.of("email ada@example.com"), calls);
	}

	@Test
	public void job12_currentUserFriends() {
		signIn("token-1", USER);
		LLFacebookManager.LLFacebookGetCurrentUserFriends(callback("friends"));
		idle();
		assertEquals(List.of("friends " + FRIENDS), calls);
	}

	@Test
	public void job13_logEvent() {
		LLFacebookManager.LLFacebookLogEvent("level", 2.5, 1, new String[] {"k"}, new String[] {"v"});
		// The key and value arrays become a Bundle with one entry per pair, and 2.5 is logged as
		// the value.
		assertEquals(List.of("level 2.5 Bundle[{k=v}]"), events());
	}

	@Test
	public void job14_logEventWithEmptyValue() {
		LLFacebookManager.LLFacebookLogEventWithEmptyValue("level", 1, new String[] {"k"}, new String[] {"v"});
		// No value is logged, so null appears where job13 shows 2.5.
		assertEquals(List.of("level null Bundle[{k=v}]"), events());
	}

	@Test
	public void job15_logPurchase() {
		LLFacebookManager.LLFacebookLogPurchase(0.99, "EUR", 1, new String[] {"k"}, new String[] {"v"});
		// A purchase logs under fb_mobile_purchase with the amount and the currency code.
		assertEquals(List.of("fb_mobile_purchase 0.99 EUR Bundle[{k=v}]"), events());
	}

	@Test
	public void rules_signIn() {
		LLFacebookManager.LLFacebookLogin(callback("error"), false);
		// An OK result that carries EXTRA_ERROR is expected to count as a failed login.
		answerSignIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "refused"));
		signIn("token-1", USER);
		// Already signed in, a login without force is expected to give the again callback nothing,
		// even once an answer arrives.
		LLFacebookManager.LLFacebookLogin(callback("again"), false);
		answerSignIn(Activity.RESULT_OK, user("token-x", USER));
		LLFacebookManager.LLFacebookLogin(callback("forced"), true);
		// A forced login is expected to sign the current user out before the sign-in screen
		// answers.
		assertFalse(LLFacebookManager.LLFacebookIsLogin());
		answerSignIn(Activity.RESULT_OK, user("token-2", USER));
		assertEquals(List.of("error false", "forced true"), calls);
		// The forced sign-in's token is the one left current.
		assertEquals("token-2", AccessToken.getCurrentAccessToken().getToken());
	}

	@Test
	public void rules_getters() {
		// Signed out, the token getter is expected to make no callback at all, while profile,
		// email and friends each answer with an empty string.
		LLFacebookManager.LLFacebookGetCurrentUserToken(callback("token"));
		LLFacebookManager.LLFacebookGetCurrentUserProfile(callback("profile"));
		LLFacebookManager.LLFacebookGetCurrentUserEmail(callback("email"));
		LLFacebookManager.LLFacebookGetCurrentUserFriends(callback("friends"));
		// A user whose friends array holds one empty array instead of friend objects; the friends
		// getter is expected to answer with an empty string.
		signIn("token-3", "{\"id\":\"3\",\"friends\":[[]]}");
		LLFacebookManager.LLFacebookGetCurrentUserFriends(callback("no friends"));
		idle();
		assertEquals(List.of("profile ", "email ", "friends ", "no friends "), calls);
	}

	@Test
	public void rules_logging() {
		// A count of 0 drops the parameters even when both arrays are given, and this method logs
		// no value.
		LLFacebookManager.LLFacebookLogEventWithEmptyValue("no count", 0, new String[] {"k"}, new String[] {"v"});
		// A null values array drops the parameters as well.
		LLFacebookManager.LLFacebookLogEventWithEmptyValue("no values", 1, new String[] {"k"}, null);
		// Null keys do the same, while the value 2 is still logged, as 2.0.
		LLFacebookManager.LLFacebookLogEvent("no keys", 2, 1, null, new String[] {"v"});
		LLFacebookManager.LLFacebookLogPurchase(5, "USD", 0, null, null);
		assertEquals(List.of("no count null null", "no values null null", "no keys 2.0 null", "fb_mobile_purchase 5.0 USD null"), events());
		// A lower-case code is expected to throw IllegalArgumentException, as
		// java.util.Currency.getInstance does for a code it doesn't know.
		assertThrows(IllegalArgumentException.class, () -> LLFacebookManager.LLFacebookLogPurchase(5, "usd", 0, null, null));
	}

	private static void signIn(String token, String user) {
		// Signs in with a null login callback, so only the sign-in's effects are wanted, not a
		// line in calls.
		LLFacebookManager.LLFacebookLogin(null, false);
		answerSignIn(Activity.RESULT_OK, user(token, user));
	}

	private static Intent user(String token, String user) {
		return new Intent().putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER, user);
	}

	/** Plays the user on the SDK stand-in's sign-in screen, which answers the first activity. */
	private static void answerSignIn(int resultCode, Intent answer) {
		// Answers under LoginManager.REQUEST_CODE so that the activity's listeners take it as the
		// sign-in result; idle then runs anything the answer posted.
		shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, resultCode, answer);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> events() {
		// The message of each line logged under the event tag, oldest first.
		return ShadowLog.getLogsForTag(AppEventsLogger.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** The engine's callback: each call lands in calls, under the callback's name. */
	private static ILLLibSetCallback callback(String name) {
		return new ILLLibSetCallback() {
			@Override
			public void OnCallback() {
				calls.add(name);
			}

			@Override
			public void OnCallback(boolean value) {
				calls.add(name + " " + value);
			}

			@Override
			public void OnCallback(String value) {
				calls.add(name + " " + value);
			}
		};
	}
}
