package com.welletec.android.library;

/**
 * Runs every frame: delivers the results that wait in the manager's queue.
 */
final class DownloadListener implements Runnable {
	private final DownloadManager manager;

	DownloadListener(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		Runnable result;
		while ((result = (Runnable) manager.mResultQueue.poll()) != null) {
			result.run();
		}
	}
}
