package com.welletec.android.library.viewmanager;

import android.opengl.GLSurfaceView;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.Gateway;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class is the GLSurfaceView's renderer.
 */
final class GLRenderer implements GLSurfaceView.Renderer
{
	/** The flag to pass information from/to onSurfaceChanged/EglContextFactory */
	private int[] contextFlag;

	/** The main activity instance */
	private FatAppActivity activity = Gateway.getActivity();

	/**
	 * @param contextFlag
	 *            Shared with EglContextFactory
	 */
	public GLRenderer(int[] contextFlag)
	{
		this.contextFlag = contextFlag;
	}

	/**
	 * Called when the system wants us to redraw our surface.
	 * 
	 * @param gl
	 *            The GL10 pointer
	 */
	@Override
	public final void onDrawFrame(GL10 gl)
	{
		// Dispatch pending motion events and call other listeners.
		activity.inputHandler.dispatchPending();
		
		// Listeners run on the render thread once per frame, after queued input has been
		// dispatched. Each entry must be a Runnable.
		for (Runnable r : (ArrayList<Runnable>) activity.listeners)
		{
			r.run();
		}

		// Draw the frame and see if the game is ready.
		if (Gateway.onRenderDrawFrame())
		{
			// gameReady switches only once, on the first frame for which onRenderDrawFrame returns
			// true, so the loading indicator is issued once.
			if (!activity.gameReady)
			{
				activity.gameReady = true;

				activity.stateUpdater.issue();
			}
		}
		// Issued every frame, whatever onRenderDrawFrame returned.
		Gateway.platform.issue();
	}

	/**
	 * Called when the surface changed size. This is reported to the native code.
	 * 
	 * @param gl
	 *            The GL10 pointer
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// contextFlag[0] is 0 until EglContextFactory has created a context, then 1.
		Gateway.onRenderSurfaceChanged(width, height, contextFlag[0]);
		// Reset after every surface change.
		activity.inputHandler.flags = 0;
	}

	/**
	 * Called when the surface was created. This is reported to the native code.
	 * 
	 * @param gl
	 *            The OpenGL pointer
	 * @param config
	 *            The EGL configuration object
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Gateway.onRenderSurfaceCreated();
	}
}
