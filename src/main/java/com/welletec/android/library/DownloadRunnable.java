package com.welletec.android.library;

import android.util.Log;

import java.io.IOException;

/**
 * Runs one download on its own thread; it always ends by posting the download's one result.
 */
final class DownloadRunnable implements Runnable {
	private final Download download;

	DownloadRunnable(Download download) {
		this.download = download;
	}

	@Override
	public final void run() {
		try {
			download.performDownload();
			download.complete = true;
		} catch (IOException e) {
			Log.w("WELLETEC", "download " + download.handle + " failed: " + e);
		} finally {
			download.onThreadExit();
		}
	}
}
