package com.welletec.android.library;

/**
 * Tells the engine how a download ended and frees its handle. What it reports is taken when the
 * result is made, so a cancelled download reports a failure even if its thread runs on.
 */
final class DownloadResult implements Runnable {
	private final DownloadManager manager;
	private final int handle;
	private final boolean complete;
	private final int[] sizes;
	private final byte[][] slices;

	DownloadResult(Download download) {
		manager = download.manager;
		handle = download.handle;
		complete = download.complete;
		if (complete) {
			int count = download.mSlices.size();
			sizes = new int[count];
			slices = new byte[count][];
			for (int i = 0; i < count; ++i) {
				sizes[i] = download.mSliceSizes.get(i);
				slices[i] = download.mSlices.get(i);
			}
		} else {
			sizes = null;
			slices = null;
		}
	}

	@Override
	public final void run() {
		synchronized (manager.mDownloads) {
			manager.mDownloads.free(handle);
		}
		if (complete) {
			DownloadManager.downloadCompleted(handle, sizes, slices);
		} else {
			DownloadManager.downloadFailed(handle);
		}
	}
}
