/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
