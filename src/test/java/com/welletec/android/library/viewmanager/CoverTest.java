/*
 * Tests how the view manager's cover image behaves while the game loads, over pause and resume,
 * and across orientation changes, plus how the EGL config chooser falls back through depth sizes.
 * Each test works on the activity the base class starts, drives the renderer's surface callbacks
 * and frames by hand, and reads the manager's fields directly. The splash test depends on the game
 * turning ready on its third frame, so the number of frame() calls there matters. FakeEgl keeps a
 * copy of every attribute list it is asked for and accepts one only when its depth entry is small
 * enough.
 */
package com.welletec.android.library.viewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.welletec.android.library.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CoverTest extends AppTestCase {
	/**
	 * Counts cover views among the manager's children, since the cover field alone can be null
	 * while a cover still waits in the view tree, as after a resume.
	 */
	private int covers() {
		int count = 0;
		for (int i = 0; i < activity.viewManager.getChildCount(); i++) {
			count += activity.viewManager.getChildAt(i) instanceof CoverImageView ? 1 : 0;
		}
		return count;
	}

	@Test
	public void splashShowsWhileTheGameLoadsAndTheCoverWaitsAfterResume() throws Exception {
		ViewManager manager = activity.viewManager;
		renderer().onSurfaceCreated(null, null);
		renderer().onSurfaceChanged(null, 480, 800);
		assertEngineGot("onRenderSurfaceCreated");
		assertEngineGot("onRenderSurfaceChanged 480 800 0");
		frame();
		frame();
		// Two frames in, the game is still loading; the third frame below is the one that makes it
		// ready.
		assertFalse("the game loads for two frames", activity.gameReady);
		assertTrue("splash made in onCreate, shown while loading", manager.cover.shown);
		assertEquals(1, covers());
		CoverImageView cover = manager.cover;
		assertEquals("the portrait splash is cut to the portrait view", cover.getWidth() + "x" + cover.getHeight(),
				cover.scaledBitmap.getWidth() + "x" + cover.scaledBitmap.getHeight());
		frame();
		assertTrue(activity.gameReady);
		// Once the game is ready, the manager drops its cover reference.
		assertNull(manager.cover);

		controller.pause();
		assertFalse(activity.gameReady);
		controller.resume();
		// Lets posted work run so that the cover put up on resume is in the view tree before it is
		// counted.
		idle();
		assertEquals("cover waits for the game", 1, covers());
		// One frame after resume is enough for the game to be ready again, and the cover is taken
		// away.
		frame();
		assertEquals(0, covers());
	}

	@Test
	public void aLandscapeCoverIsCutAroundItsCentre() {
		CoverImageView cover = activity.viewManager.cover;
		cover.source = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		cover.source.eraseColor(Color.RED);
		// The source is 320 rows of red with 200 green rows from 60 to 259, so a centred 200-row
		// cut is all green, (320 - 200) / 2 = 60, while a cut from the top would start on red.
		int[] band = new int[480 * 200];
		Arrays.fill(band, Color.GREEN);
		cover.source.setPixels(band, 0, 480, 0, 60, 480, 200);
		cover.imageSize = new ImageSize(480, 320);
		cover.scaledSize = new ImageSize(cover.imageSize);
		activity.viewManager.orientation = Configuration.ORIENTATION_LANDSCAPE;
		new ResizeTask(cover, 480, 200).run();
		assertEquals(480, cover.scaledBitmap.getWidth());
		assertEquals(200, cover.scaledBitmap.getHeight());
		// Green in both the first and the last row of the result shows that the cut starts at 60,
		// not at 0 or 120.
		assertEquals(Color.GREEN, cover.scaledBitmap.getPixel(0, 0));
		assertEquals(Color.GREEN, cover.scaledBitmap.getPixel(0, 199));
	}

	@Test
	public void aHideMadeBeforeNextSplashIdDoesNothing() {
		activity.gameReady = true;
		// With the game ready, update asks for the cover to be hidden, and that request belongs to
		// the current splash id.
		activity.viewManager.update();
		// Moving on to the next splash id before that hide runs makes it stale, so after idle the
		// cover must still be there.
		activity.viewManager.nextSplashId();
		idle();
		assertNotNull(activity.viewManager.cover);
	}

	@Test
	public void coverTurnsOnlyOnARealOrientationChange() {
		final int[] runs = { 0 };
		activity.viewManager.configListeners.add(new Runnable() {
			public void run() {
				runs[0]++;
			}
		});
		// A copy of the current configuration, so nothing has changed and no listener may run.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		activity.viewManager.onConfigurationChanged(config);
		assertEquals(0, runs[0]);
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Goes through the activity rather than the manager, so this also checks that the activity
		// passes the change on.
		activity.onConfigurationChanged(config);
		assertEquals(1, runs[0]);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.viewManager.orientation);
	}

	/**
	 * An EGL of the test's: answers no config until the depth asked for is at most maxDepth. The
	 * device's EGL is a host part, and EGL10's own constants can't load here, so the context
	 * factory, which passes EGL_NO_CONTEXT, runs on the device only.
	 */
	static final class FakeEgl implements EGL10 {
		final List<int[]> asked = new ArrayList<>();
		final int maxDepth;
		final EGLConfig answer = new EGLConfig() {
		};

		FakeEgl(int maxDepth) {
			this.maxDepth = maxDepth;
		}

		public boolean eglChooseConfig(EGLDisplay d, int[] attrs, EGLConfig[] configs, int size, int[] count) {
			// Cloned because the chooser may refill one array between attempts; the copy keeps
			// each request as it was sent.
			asked.add(attrs.clone());
			// Index 9 holds the depth value and 10 the list's end, as the depth test below
			// asserts.
			count[0] = attrs[9] <= maxDepth ? 1 : 0;
			configs[0] = count[0] > 0 ? answer : null;
			return true;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void eglConfigTriesSmallerDepthsInTurn() {
		FakeEgl egl = new FakeEgl(8);
		assertSame(egl.answer, new EglConfigChooser().chooseConfig(egl, null));
		// With maxDepth 8, depth 24 is refused, then 16, and 8 is accepted, so exactly three lists
		// are asked for.
		assertEquals(3, egl.asked.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(new int[] { 24, 16, 8 }[i], egl.asked.get(i)[9]);
			assertEquals("list ends after the depth", EGL10.EGL_NONE, egl.asked.get(i)[10]);
		}
		// No depth is at most -1, so every attempt is refused and the chooser gives null.
		assertNull(new EglConfigChooser().chooseConfig(new FakeEgl(-1), null));
	}
}
