package com.welletec.android.library.viewmanager;

import android.util.Log;

/**
 * This task hides a splash screen.
 */
final class HideSplashTask implements Runnable {
	/** The view manager to notify */
	private ViewManager viewManager;
	/** The splash identifier to verify */
	private int splashId;

	/**
	 * @param viewManager The view manager to notify
	 * @param splashId The splash identifier to verify
	 */
	HideSplashTask(ViewManager viewManager, int splashId) {
		this.viewManager = viewManager;
		this.splashId = splashId;
	}

	/**
	 * Hides the splash screen
	 */
	@Override
	public final void run() {
		// Hide splash view
		if (splashId == viewManager.splashId) {
			// Reached only when nextSplashId has not run since this task was created. A null cover
			// means it was already hidden.
			if (viewManager.cover != null) {
				Log.i("ViewManager", "Splash screen hidden");
				viewManager.cover.release();
				// Cleared so later tasks and presentSplash see no cover.
				viewManager.cover = null;
			}
		}
	}
}
