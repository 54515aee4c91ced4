package com.welletec.android.library;

/**
 * Builds and shows the review prompt on the main thread.
 */
final class PresentReviewDialogTask implements Runnable {
	@Override
	public final void run() {
		RequestReview.presentDialog();
	}
}
