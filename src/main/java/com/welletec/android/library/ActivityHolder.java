/*
 * The Handler is bound to the main looper when the holder is made, so whatever post is given runs
 * there, from any calling thread.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the running activity and posts Runnables to the main thread.
 */
final class ActivityHolder {
	private FatAppActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	FatAppActivity getActivity() {
		return activity;
	}

	void setActivity(FatAppActivity activity) {
		this.activity = activity;
	}

	void clear() {
		activity = null;
	}

	void post(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Drops pending posts of this exact Runnable; one that is already running goes on.
	 */
	void cancel(Runnable runnable) {
		handler.removeCallbacks(runnable);
	}
}
