/*
 * Drives the app's dialogs under Robolectric: the review prompt, the haptic warning and the
 * license dialog. Each test clicks their buttons and checks what reaches the engine or the
 * activity. button() reaches into a custom dialog layout by child position.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class DialogsTest extends AppTestCase {
	/**
	 * The content view is taken to hold one ViewGroup whose children from index 1 on are the
	 * buttons the tests click. Any other layout fails with a ClassCastException.
	 */
	private static Button button(Dialog dialog, int index) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	@Test
	public void reviewPromptButtonsAnswerTheEngineAndClose() throws Exception {
		// responses[i] is the code expected when button i + 1 is clicked, so the order of the
		// buttons in the layout must follow this array.
		int[] responses = { RequestReview.RESPONSE_RATE_IT_NOW, RequestReview.RESPONSE_REMIND_ME_LATER,
				RequestReview.RESPONSE_STOP_BOTHERING_ME };
		for (int i = 0; i < 3; i++) {
			RequestReview.askForReview();
			idle();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals("Rate FatApp", shadowOf(prompt).getTitle());
			assertEquals("Rate FatApp", button(prompt, 1).getText());
			// The prompt closes at once, but its answer reaches the engine only on the next frame.
			button(prompt, i + 1).performClick();
			assertFalse(prompt.isShowing());
			engineSince();
			frame();
			assertTrue(engineSince().contains("inputResponseToAskForReview " + responses[i] + "\n"));
		}
	}

	@Test
	public void hapticWarningShowsOnAListedModelUntilOk() {
		// The model is set before the first showAutoHapticWarning call because the class reads
		// Build.MODEL when it loads.
		ShadowBuild.setModel("GT-I9300");
		AutoHapticWarning.showAutoHapticWarning(activity);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertEquals("Info", shadowOf(first).getTitle());
		// Dismissing without Ok lets the warning show again as a new dialog. Clicking button 1
		// stops it, so the third call shows nothing new.
		first.dismiss();
		AutoHapticWarning.showAutoHapticWarning(activity);
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		button(second, 1).performClick();
		assertFalse(second.isShowing());
		AutoHapticWarning.showAutoHapticWarning(activity);
		assertSame(second, ShadowDialog.getLatestDialog());
	}

	/**
	 * Reads the activity's private dialog field and shows it. The same instance comes back on each
	 * call, so each button test reopens it.
	 */
	private AlertDialog licenseDialog() throws Exception {
		Field field = FatAppActivity.class.getDeclaredField("licenseDialog");
		field.setAccessible(true);
		AlertDialog dialog = (AlertDialog) field.get(activity);
		dialog.show();
		return dialog;
	}

	@Test
	public void licenseDialogButtons() throws Exception {
		// The negative button is clicked last because it finishes the activity. The positive
		// button leads to a "Market" dialog holding the package's details URI, and the neutral
		// button leaves the activity running.
		licenseDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog market = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Market", shadowOf(market).getTitle());
		assertEquals("market://details?id=com.welletec.android.library", shadowOf(market).getMessage());
		licenseDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(activity.isFinishing());
		licenseDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
