/*
 * Shows a one-time informational dialog, only on a fixed list of device models, asking the user to
 * turn off the system Auto Haptic setting. The device model is read once into a static field and
 * compared against seven literal model names, and every matching branch builds the same dialog.
 * Whether it appears depends on the boolean preference "dontshowagain" in the preferences taken
 * from NativeGateway.gPrefs. The OK button's HapticWarningOkListener receives a preferences editor
 * and the dialog, and whatever happens on OK is left to it.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AutoHapticWarning {
	/**
	 * Captured once when the class initialises, so NativeGateway.gPrefs must already be set by
	 * then; a later reassignment of gPrefs is not seen here.
	 */
	private final static SharedPreferences prefs = NativeGateway.gPrefs;
	/**
	 * Read once at class load and compared with equals, so a model name must match exactly, case
	 * included.
	 */
	private final static String model = Build.MODEL;
	
	/**
	 * Does nothing unless the model is one of the seven listed and "dontshowagain" is false or
	 * absent; otherwise builds the dialog on inActivity and shows it at once.
	 */
	public static void showAutoHapticWarning(Context inActivity) {
		// First of seven branches that differ only in the model string; a change to the dialog has
		// to be made in every one of them.
		if (model.equals("GT-I9300")) {

			final Context activity = inActivity;
			// The editor is created even when the dialog is skipped; only the OK listener receives
			// it.
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				// Content is built in code: the message text above a single OK button.
				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				// Width is in pixels, not scaled for screen density.
				questionText.setWidth(500);
				// Padding is left, top, right, bottom; the 10 pixels at the bottom leave a gap
				// before the button.
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				// Nothing in this method dismisses the dialog or writes "dontshowagain", so both
				// rest on this listener, which gets the editor and the dialog.
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				// show() does not block; the method returns while the dialog is still up.
				dialog.show();
			}

		} else if (model.equals("SHV-E210K")) {

			// Second model: same steps as the first branch, with the same preference key.
			final Context activity = inActivity;
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				questionText.setWidth(500);
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				// Same listener type as the first branch, given this branch's own editor and
				// dialog.
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				dialog.show();
			}
			
		} else if (model.equals("SGH-T999")) {

			// Third model, identical dialog and the same "dontshowagain" check.
			final Context activity = inActivity;
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				// The message text is repeated word for word in every branch; keep all copies in
				// step when editing it.
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				questionText.setWidth(500);
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				dialog.show();
			}
		
		} else if (model.equals("SGH-I747")) {

			// Fourth model, same dialog.
			final Context activity = inActivity;
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				questionText.setWidth(500);
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				dialog.show();
			}
		
		} else if (model.equals("SCH-R530")) {

			// Fifth model, same dialog.
			final Context activity = inActivity;
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				questionText.setWidth(500);
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				dialog.show();
			}
		
		} else if (model.equals("SCH-I535")) {

			// Sixth model, same dialog.
			final Context activity = inActivity;
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				questionText.setWidth(500);
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				dialog.show();
			}
		
		} else if (model.equals("SPH-L710")) {

			// Seventh and last model; any other model falls through the whole chain and nothing is
			// shown.
			final Context activity = inActivity;
			final SharedPreferences.Editor editor = prefs.edit();
			// Has the user already been shown the info?
			if (!prefs.getBoolean("dontshowagain", false)) {

				Dialog dialog = new Dialog(activity);
				dialog.setTitle("Info");
				
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView questionText = new TextView(activity);
				questionText.setText("For performance reasons, please make sure Auto Haptic is turned off for NFL Kicker 13. Settings - Sounds - Auto Haptic.");
				questionText.setWidth(500);
				questionText.setPadding(4, 0, 4, 10);
				ll.addView(questionText);

				Button button = new Button(activity);
				button.setText("OK");
				OnClickListener ocl = new HapticWarningOkListener(editor, dialog);
				button.setOnClickListener(ocl);
				ll.addView(button);

				dialog.setContentView(ll);
				// As in every branch, the dialog is shown on the caller's thread, which must
				// therefore be the UI thread.
				dialog.show();
			}
		}

	}
}
