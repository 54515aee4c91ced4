/*
 * Ties the remind-me-later response to a prompt button; the base class handles the click.
 */
package com.welletec.android.library;

import android.app.Dialog;

final class RemindLaterClickListener extends ReviewResponseListener {
	RemindLaterClickListener(InputHandler inputHandler, Dialog dialog) {
		super(inputHandler, dialog, RequestReview.RESPONSE_REMIND_ME_LATER);
	}
}
