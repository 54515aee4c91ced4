package com.welletec.android.library;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The start: launches FatAppActivity, draws a few frames and ends it. Not a test; the README's
 * start command runs it, and the engine stand-in's lines show what is driven.
 */
public class StartApp extends AppTestCase {
	/** Straight to the process's stderr, in step with the engine stand-in's lines. */
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

	@Override
	public void startActivity() {
		ShadowLog.stream = out;
		out.println("== start: create, start, resume, window focus");
		super.startActivity();
	}

	@Test
	public void run() throws Exception {
		out.println("== GL thread: surface created and changed, three frames");
		renderer().onSurfaceCreated(null, null);
		renderer().onSurfaceChanged(null, 320, 480);
		for (int i = 0; i < 3; i++) {
			frame();
		}
		out.println("== game ready: " + activity.gameReady);
		out.println("== pause, stop, destroy");
		controller.pause().stop().destroy();
		idle();
		out.println("== destroyed: " + activity.destroyed + ", Gateway holds an activity: " + (Gateway.getActivity() != null));
	}
}
