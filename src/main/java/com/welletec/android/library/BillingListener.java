package com.welletec.android.library;

/**
 * Runs every frame: hands the verified and cancelled purchases to the engine.
 */
final class BillingListener implements Runnable {
	private final BillingManager manager;

	BillingListener(BillingManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.processPurchases();
	}
}
