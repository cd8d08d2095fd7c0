/*
 * Writes a message to the Android log at debug level under a tag.
 */
package com.beldavel.LLActivity.util;

import android.util.Log;

public class LLCustomDebug {

	public static void logDebug(String tag, String message){
		Log.d(tag, message);
	}
}
