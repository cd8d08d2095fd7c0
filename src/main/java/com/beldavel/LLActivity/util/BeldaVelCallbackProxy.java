package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Hands each call on to the wrapped callback on the thread that made the proxy; a proxy around
 * null drops the call.
 */
public class BeldaVelCallbackProxy implements ILLLibSetCallback {

	public enum HandlerMode {
		SaveThread
	}

	private final ILLLibSetCallback _callback;
	private final Handler _handler;

	public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode){
		_callback = callback;
		_handler = new Handler(Looper.myLooper());
	}

	@Override
	public void OnCallback() {
		post(() -> _callback.OnCallback());
	}

	@Override
	public void OnCallback(boolean value) {
		post(() -> _callback.OnCallback(value));
	}

	@Override
	public void OnCallback(String value) {
		post(() -> _callback.OnCallback(value));
	}

	private void post(Runnable call){
		if(_callback != null){
			_handler.post(call);
		}
	}
}
