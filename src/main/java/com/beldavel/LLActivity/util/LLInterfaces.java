package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces {

	public interface ILLActivityListener {

		void onStop();

		void onResume();

		void onPause();

		/**
		 * Returns true when the listener has taken the result.
		 */
		boolean onActivityResult(int requestCode, int resultCode, Intent data);

		void onDestroy();
	}
}
