package com.welletec.android.library;

import android.content.DialogInterface;

/**
 * The licence dialog's Retry button. The Java side has no licence check of its own to run again,
 * so the button only closes the dialog, as every dialog button does.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
