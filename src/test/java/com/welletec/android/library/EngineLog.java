package com.welletec.android.library;

/**
 * What the libFatApp stand-in was told since the last drain, a line a call, and its purchase
 * answer.
 */
final class EngineLog {
	static {
		System.loadLibrary("FatApp");
	}

	static native String drain();

	static native void setPurchaseAnswer(boolean answer);
}
