/*
 * Checks how the activity sets up and tears down the engine, the order of work in each rendered
 * frame, and how the loading screen holds gameReady while paused.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.welletec.android.library.viewmanager.GLView;
import com.welletec.android.library.viewmanager.ViewManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LifecycleTest extends AppTestCase {
	@Test
	public void startSetsUpTheActivityAndDestroyClearsGateway() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The view manager is the content's first child, and the GL view lies under it.
		assertSame(activity.viewManager, content.getChildAt(0));
		assertSame(activity, Gateway.getActivity());
		assertTrue(NativeGateway.gPrefs != null && activity.audioEngine != null);
		assertTrue("GL view under the cover", activity.viewManager.getChildAt(0) instanceof GLView);
		assertEngineGot("nativeActivityCreate");
		// The product name is the one the engine reports.
		assertEquals("named by the engine", "FatApp", NativeGateway.getProductName());
		assertEngineGot("inputActivityPauseResume false");

		// On pause the engine is told true for pause and resume. Destroy then clears Gateway's
		// activity and the shared preferences.
		controller.pause().stop().destroy();
		assertEngineGot("inputActivityPauseResume true");
		assertEngineGot("nativeActivityDestroy");
		assertNull(Gateway.getActivity());
		assertNull(NativeGateway.gPrefs);
	}

	@Test
	public void eachFrameDispatchesInputRunsListenersThenUpdatesTheMainThread() throws Exception {
		final String[] seen = { null };
		// The listener marks the log when it runs. seen[0] holds what the frame sent before the
		// listeners, and the next engineSince holds what came after them.
		activity.listeners.add(new Runnable() {
			@Override
			public void run() {
				seen[0] = engineSince();
			}
		});
		// The "remind me later" answer is sent as 0.
		activity.inputHandler.setReviewResponse(RequestReview.RESPONSE_REMIND_ME_LATER);
		engineSince();

		// The frame sends queued input, then runs the listeners, then draws the frame and updates
		// the main thread.
		renderer().onDrawFrame(null);
		assertTrue("input before listeners", seen[0].contains("inputResponseToAskForReview 0"));
		assertFalse("main thread update after listeners", seen[0].contains("mainThreadUpdate"));
		assertTrue(engineSince().contains("onRenderDrawFrame true\nmainThreadUpdate\n"));
	}

	@Test
	public void engineLoadingScreenAndCoverName() throws Exception {
		// The cover name takes effect at once, and one frame sets gameReady. While the loading
		// screen is on, pausing keeps gameReady. Turning the screen off while paused clears it
		// once the main looper runs.
		NativeGateway.SetCoverName("Other.png");
		assertEquals("Other.png", activity.splashImage);
		frame();
		assertTrue(activity.gameReady);
		NativeGateway.SetInLoadingScreen(true);
		controller.pause();
		idle();
		assertTrue("rendering is not paused while the loading screen is on", activity.gameReady);
		NativeGateway.SetInLoadingScreen(false);
		idle();
		assertFalse(activity.gameReady);
	}

	/** AutoHapticWarning reads Build.MODEL when it loads: DialogsTest tries a listed model. */
	@Test
	public void hapticWarningStaysAwayOnOtherModels() {
		// No listed model is set in this test, so no dialog appears.
		AutoHapticWarning.showAutoHapticWarning(activity);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
