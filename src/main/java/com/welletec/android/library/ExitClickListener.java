/*
 * The click ignores which dialog and button fired it; finishing the held activity is its only
 * effect.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The licence dialog's Exit button: finishes the activity.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	ExitClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
