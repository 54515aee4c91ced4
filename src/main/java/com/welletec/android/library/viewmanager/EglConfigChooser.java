package com.welletec.android.library.viewmanager;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the EGL configuration.
 */
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * Chooses the EGL configuration from the list of supported configurations.
	 * 
	 * @param egl
	 *            The EGL10 instance to use
	 * @param display
	 *            The EGL display connection to use
	 * @return The EGL configuration to use, or null if none matches
	 */
	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		// Our configuration settings flags
		int[] attrs =
		{ // including alpha
		EGL10.EGL_RED_SIZE, 4,//
		EGL10.EGL_GREEN_SIZE, 4,//
		EGL10.EGL_BLUE_SIZE, 4,//
		EGL10.EGL_ALPHA_SIZE, 4,//
		EGL10.EGL_DEPTH_SIZE, 0,//
		EGL10.EGL_STENCIL_SIZE, 0,//
		EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,//
				EGL10.EGL_NONE };
		// Our desired depth sizes
		int[] reqDepths =
		{ 24, 16, 8, 0 };

		// End the attribute list after the depth size
		attrs[10] = EGL10.EGL_NONE;

		// Get the first match, starting with the largest depth size
		for (int req : reqDepths)
		{
			// One slot only, so only the first match EGL returns is used.
			EGLConfig[] configs = { null };
			// The number of configurations found
			int[] count = { 0 };
			// Depths are tried as 24, 16, 8, then 0, and the first depth with any match wins.
			// Colour and alpha sizes are minimums of 4 bits each.
			attrs[9] = req;
			if (attrs[10] == EGL10.EGL_RENDERABLE_TYPE)
			{
				attrs[11] = EGL14.EGL_OPENGL_ES2_BIT;
				if (egl.eglChooseConfig(display, attrs, configs, 1, count))
				{
					// If we have a configuration, use it
					if (count[0] > 0)
					{
						return configs[0];
					}
				}
				else if (egl.eglGetError() == EGL10.EGL_BAD_ATTRIBUTE)
				{
					// Drop the renderable type request
					attrs[10] = EGL10.EGL_NONE;
				}
				attrs[11] = EGL14.EGL_OPENGL_ES_BIT;
			}
			// count starts at 0 on each pass, so a depth with no match falls through to the next,
			// smaller depth.
			egl.eglChooseConfig(display, attrs, configs, 1, count);
			if (count[0] > 0)
			{
				return configs[0];
			}
		}

		// Reached only when no depth, down to 0, gives a match.
		return null;
	}
}
