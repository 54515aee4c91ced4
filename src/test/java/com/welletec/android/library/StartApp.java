package com.welletec.android.library;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches FatAppActivity, draws a few frames and ends it. Not a test; the README's
 * start command runs it, and the engine stand-in's lines show what is driven.
 */
public class StartApp extends AppTestCase {
	@Override
	public void startActivity() {
		ShadowLog.stream = System.err;
		System.err.println("== start: create, start, resume, window focus");
		super.startActivity();
	}

	@Test
	public void run() throws Exception {
		System.err.println("== GL thread: surface created and changed, three frames");
		renderer().onSurfaceCreated(null, null);
		renderer().onSurfaceChanged(null, 320, 480);
		for (int i = 0; i < 3; i++) {
			frame();
		}
		System.err.println("== game ready: " + activity.gameReady);
		System.err.println("== pause, stop, destroy");
		controller.pause().stop().destroy();
		idle();
		System.err.println("== destroyed: " + activity.destroyed + ", Gateway holds an activity: " + (Gateway.getActivity() != null));
	}
}
