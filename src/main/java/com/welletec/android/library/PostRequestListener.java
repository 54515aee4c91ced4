package com.welletec.android.library;

import unnamed.AsyncRequestRunner;

/**
 * Hands the answer to a feed or action post, or its error, to the engine.
 */
class PostRequestListener implements AsyncRequestRunner.RequestListener {
	@Override
	public final void onComplete(String response) {
		FacebookManager.didReceiveResponse(response);
	}

	@Override
	public final void onError(Exception error) {
		FacebookManager.didReceiveResponse(error.getMessage());
	}
}
