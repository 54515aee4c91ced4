/*
 * Ties the stop-bothering-me response to a prompt button; the base class handles the click.
 */
package com.welletec.android.library;

import android.app.Dialog;

final class NoThanksClickListener extends ReviewResponseListener {
	NoThanksClickListener(InputHandler inputHandler, Dialog dialog) {
		super(inputHandler, dialog, RequestReview.RESPONSE_STOP_BOTHERING_ME);
	}
}
