/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {

	private static String clientToken;
	private static boolean initialized, fullyInitialized;

	public interface InitializeCallback {
		void onInitialized();
	}

	public static void setClientToken(String token) {
		clientToken = token;
	}

	public static String getClientToken() {
		return clientToken;
	}

	/** The stand-in neither starts nor logs on its own, so there is nothing for the two flags to turn off. */
	public static void setAutoInitEnabled(boolean flag) {
	}

	public static void setAutoLogAppEventsEnabled(boolean flag) {
	}

	public static void sdkInitialize(Context applicationContext) {
		initialized = true;
	}

	/** The callback runs later, from the main looper. */
	public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
		initialized = true;
		new Handler(Looper.getMainLooper()).post(callback::onInitialized);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void fullyInitialize() {
		fullyInitialized = true;
	}

	public static boolean isFullyInitialized() {
		return fullyInitialized;
	}
}
