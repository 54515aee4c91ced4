/*
 * Ties the rate-it-now response to a prompt button; the base class handles clicks.
 */
package com.welletec.android.library;

import android.app.Dialog;

final class RateNowClickListener extends ReviewResponseListener {
	RateNowClickListener(InputHandler inputHandler, Dialog dialog) {
		super(inputHandler, dialog, RequestReview.RESPONSE_RATE_IT_NOW);
	}
}
