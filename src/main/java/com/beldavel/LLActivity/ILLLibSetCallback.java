package com.beldavel.LLActivity;

/**
 * The callback that the game engine hands in to the plug-ins.
 */
public interface ILLLibSetCallback {

	void OnCallback();

	void OnCallback(boolean value);

	void OnCallback(String value);
}
