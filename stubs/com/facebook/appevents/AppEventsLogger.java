/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * The analytics server can't be had: each event is one log line under TAG.
 */
public class AppEventsLogger {

	public static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Application application) {
		log("fb_mobile_activate_app", null, null);
	}

	public void logEvent(String eventName) {
		log(eventName, null, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum) {
		log(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		logPurchase(purchaseAmount, currency, null);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		log("fb_mobile_purchase", purchaseAmount + " " + currency.getCurrencyCode(), parameters);
	}

	private static void log(String eventName, Object value, Bundle parameters) {
		Log.i(TAG, eventName + " " + value + " " + parameters);
	}
}
