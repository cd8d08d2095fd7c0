/* A stand-in for the Facebook SDK, which can't be had here: only what LLFacebookManager calls. */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
