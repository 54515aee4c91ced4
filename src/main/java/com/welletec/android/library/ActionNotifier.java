package com.welletec.android.library;

/**
 * Runs Action() on the activity's main thread when issued, from any thread. An issue that comes
 * while a run is still pending adds no second run; one that comes during Action() posts the next.
 */
public abstract class ActionNotifier implements Runnable {
	private boolean pending = false;

	public abstract void Action();

	public final void issue() {
		synchronized (this) {
			if (pending) {
				return;
			}
			pending = true;
		}
		Gateway.postToActivity(this);
	}

	@Override
	public final void run() {
		synchronized (this) {
			pending = false;
		}
		Action();
	}
}
