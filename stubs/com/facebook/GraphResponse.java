/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

public class GraphResponse {

	private final FacebookException _error;

	GraphResponse(FacebookException error) {
		_error = error;
	}

	/** Null when the request was answered. */
	public FacebookException getError() {
		return _error;
	}
}
