/*
 * The flag goes through the editor given by whoever builds the warning.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * The auto-haptic warning's OK button: the warning is not shown again.
 */
final class HapticWarningOkListener implements View.OnClickListener {
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;

	HapticWarningOkListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		editor.putBoolean("dontshowagain", true);
		// commit writes at once, so the flag is stored before the dialog closes.
		editor.commit();
		dialog.dismiss();
	}
}
