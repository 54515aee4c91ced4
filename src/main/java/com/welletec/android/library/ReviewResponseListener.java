package com.welletec.android.library;

import android.app.Dialog;
import android.view.View;

/**
 * A review prompt button: hands its response to the input handler, which gives it to the engine
 * on the next frame, and closes the prompt.
 */
abstract class ReviewResponseListener implements View.OnClickListener {
	private final InputHandler inputHandler;
	private final Dialog dialog;
	private final int response;

	ReviewResponseListener(InputHandler inputHandler, Dialog dialog, int response) {
		this.inputHandler = inputHandler;
		this.dialog = dialog;
		this.response = response;
	}

	@Override
	public final void onClick(View view) {
		inputHandler.setReviewResponse(response);
		dialog.dismiss();
	}
}
