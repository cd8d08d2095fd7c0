/*
 * Keeps a static reference to the current activity and a list of listeners. Activity results and
 * the pause, resume, stop and destroy calls are passed on to each listener in the order the
 * listeners were added. A result stops at the first listener that returns true, while lifecycle
 * calls reach every listener. getSelfInstance returns null until onCreate runs.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: the plug-ins add their listeners to it and get its results and lifecycle.
 */
public class LLActivity extends Activity {

	public static LLActivity selfInstance;

	/**
	 * Nothing removes a listener, and a listener added twice gets every call twice.
	 */
	private final List<ILLActivityListener> _handlers = new ArrayList<>();

	public static LLActivity getSelfInstance(){
		return selfInstance;
	}

	public void AddHandler(ILLActivityListener handler){
		_handlers.add(handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfInstance = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ILLActivityListener handler : _handlers) {
			// Later listeners never see a result that an earlier listener has taken.
			if (handler.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ILLActivityListener handler : _handlers) {
			handler.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ILLActivityListener handler : _handlers) {
			handler.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ILLActivityListener handler : _handlers) {
			handler.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ILLActivityListener handler : _handlers) {
			handler.onDestroy();
		}
	}
}
