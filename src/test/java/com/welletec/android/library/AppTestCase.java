package com.welletec.android.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.welletec.android.library.viewmanager.GLView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts FatAppActivity from the manifest as Android would (create, start, resume, focus) and
 * plays the GL thread's part through the GL view's own renderer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ActivityController<FatAppActivity> controller;
	protected FatAppActivity activity;
	private final StringBuilder engine = new StringBuilder();

	@Before
	public void startActivity() {
		controller = Robolectric.buildActivity(FatAppActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		idle();
	}

	@After
	public void destroyActivity() {
		idle();
		if (!activity.destroyed) {
			controller.pause().stop().destroy();
		}
		idle();
		EngineLog.drain();
	}

	/** Runs what waits on the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Everything the engine was told since the test began. */
	protected String engine() {
		idle();
		engine.append(EngineLog.drain());
		return engine.toString();
	}

	/** What the engine was told since the last call, which forgets it. */
	protected String engineSince() {
		String all = engine();
		engine.setLength(0);
		return all;
	}

	protected void assertEngineGot(String line) {
		String all = engine();
		assertTrue("engine got " + line + " in:\n" + all, all.contains(line + "\n"));
	}

	protected GLView glView() {
		return (GLView) activity.viewManager.getChildAt(0);
	}

	protected GLSurfaceView.Renderer renderer() throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(glView());
	}

	/** One frame on the GL thread's part, then the main thread's. */
	protected void frame() throws Exception {
		renderer().onDrawFrame(null);
		idle();
	}
}
