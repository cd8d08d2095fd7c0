/*
 * Nothing is asserted: the run passes unless a call throws, and its result is the lines that the
 * callbacks and the log print. Each idle of the main looper lets whatever a step posted there run
 * before the next step starts.
 */
package com.beldavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLFacebookManager.LLFacebookManager;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game engine's part once (mvn -B test -Dtest=EngineExample): starts the game's
 * activity, signs in as a user of its own, logs an event and a purchase, and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

	@Test
	public void play() throws Exception {
		// Log output, including the logged event lines, goes to standard output next to the
		// printed callbacks.
		ShadowLog.stream = System.out;
		// setup() takes the activity through onCreate, so LLActivity's self instance is set before
		// the manager is first called.
		LLActivity activity = Robolectric.buildActivity(LLActivity.class).setup().get();

		LLFacebookManager.LLFacebookInit("fb1001", "play-store-key", "client-token", new Printer("init"));
		shadowOf(Looper.getMainLooper()).idle();

		LLFacebookManager.LLFacebookLoginWithGetData(new Printer("login"), new Printer("profile"), new Printer("email"), new Printer("friends"), new Printer("token"), false);
		// The user answers the sign-in screen that the SDK stand-in started.
		JSONObject user = new JSONObject().put("id", "1001").put("name", "Ada Player").put("email", "ada@example.com")
				.put("friends", new JSONArray().put(new JSONObject().put("id", "1002").put("name", "Bo"))
						.put(new JSONObject().put("id", "1003").put("name", "Cy")));
		// The sign-in was started for a result from this activity, and its intent is what the
		// answer must match.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// receiveResult hands the answer back through the activity's onActivityResult, and from
		// there to its listeners.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
				.putExtra(LoginManager.EXTRA_TOKEN, "token-1001").putExtra(LoginManager.EXTRA_USER, user.toString()));
		shadowOf(Looper.getMainLooper()).idle();

		// As the tests show, the third argument is the number of key-value pairs taken from the
		// arrays; here it is one pair, level=2.
		LLFacebookManager.LLFacebookLogEvent("level_done", 3, 1, new String[] {"level"}, new String[] {"2"});
		LLFacebookManager.LLFacebookLogPurchase(0.99, "EUR", 1, new String[] {"item"}, new String[] {"sword"});
		LLFacebookManager.LLFacebookLogout(new Printer("logout"));
	}

	/** The engine's callback: prints what it gets. */
	private static class Printer implements ILLLibSetCallback {

		private final String _name;

		Printer(String name) {
			_name = name;
		}

		@Override
		public void OnCallback() {
			System.out.println(_name + ": done");
		}

		@Override
		public void OnCallback(boolean value) {
			System.out.println(_name + ": " + value);
		}

		@Override
		public void OnCallback(String value) {
			System.out.println(_name + ": " + value);
		}
	}
}
