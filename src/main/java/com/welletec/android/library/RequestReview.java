/*
 * Shows a three-button dialog asking the user to rate the app. askForReview builds nothing itself;
 * it posts a PresentReviewDialogTask through Gateway.postToActivity. presentDialog builds the
 * dialog in code, with buttons to rate now, be reminded later or decline, and each button's
 * listener gets the InputHandler and the dialog.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestReview {

	/**
	 * All three codes are 0 or more, which InputHandler.dispatchPending treats as a real answer,
	 * unlike its -1 for none.
	 */
	static final int RESPONSE_RATE_IT_NOW = 1;
	static final int RESPONSE_REMIND_ME_LATER = 0;
	static final int RESPONSE_STOP_BOTHERING_ME = 2;

	static void askForReview() {
		Gateway.postToActivity(new PresentReviewDialogTask());
	}

	static void presentDialog() {
		// The activity from Gateway is the dialog's context and supplies appName and inputHandler.
		FatAppActivity activity = Gateway.getActivity();
		InputHandler inputHandler = activity.inputHandler;
		String appName = activity.appName;
		Dialog dialog = new Dialog(activity);
		RateNowClickListener rateItNowListener;
		RemindLaterClickListener remindMeLaterListener;
		NoThanksClickListener stopBotheringMeListener;
		LinearLayout layout;
		TextView questionText;
		Button button;
		
		// appName appears in the title, the message and the first button, e.g. "Rate " followed by
		// the name.
		dialog.setTitle("Rate " + appName);
		
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		questionText = new TextView(activity);
		questionText.setText("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
		// Width is in pixels, not scaled for screen density.
		questionText.setWidth(410);
		questionText.setPadding(4, 0, 4, 10);
		layout.addView(questionText);
		
		// Nothing here dismisses the dialog or records an answer, so both rest on the three
		// listeners.
		rateItNowListener = new RateNowClickListener(inputHandler, dialog);
        button = new Button(activity);
        button.setText("Rate " + appName);
        button.setOnClickListener(rateItNowListener);
        layout.addView(button);
        
        remindMeLaterListener = new RemindLaterClickListener(inputHandler, dialog);
        button = new Button(activity);
        button.setText("Remind me later");
        button.setOnClickListener(remindMeLaterListener);
        layout.addView(button);
        
        stopBotheringMeListener = new NoThanksClickListener(inputHandler, dialog);
        button = new Button(activity);
        button.setText("No, thanks");
        button.setOnClickListener(stopBotheringMeListener);
        layout.addView(button);

		dialog.setContentView(layout);
		dialog.show();
	}

}
