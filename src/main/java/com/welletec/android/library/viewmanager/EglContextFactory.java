package com.welletec.android.library.viewmanager;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.welletec.android.library.EglConfigInfo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The EGL context factory.
 */
final class EglContextFactory implements GLSurfaceView.EGLContextFactory
{
	// The SurfaceView handle
	private GLView view;

	/**
	 * @param view
	 *            The GLSurfaceView view
	 */
	EglContextFactory(GLView view)
	{
		// The view owns the contextCreated array that this factory shares with the renderer.
		this.view = view;
	}

	/**
	 * Create an OpenGL context.
	 * 
	 * @param egl
	 *            The supported EGL configurations
	 * @param display
	 *            EGL display connection to use
	 * @return The created context
	 */
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
	{
		// EGL attribute key for the requested client version
		final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		// Our context attributes
		int[] attrs =
		{ EGL_CONTEXT_CLIENT_VERSION, 0,
				EGL10.EGL_NONE };

		// Tell the renderer that a context has been created
		view.contextCreated[0] = 1;
		// Don't request a client version
		attrs[0] = EGL10.EGL_NONE;
		// attrs[0] is now EGL_NONE, so the list is empty and no client version is requested. The
		// view's flag is set before creation, whether or not creation succeeds.
		Log.i("FatApps", "Creating GLContext with attributes " + new EglConfigInfo(egl, display, config));

		// Create the context
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrs);
	}

	/**
	 * Destroy an OpenGL context.
	 * 
	 * @param egl
	 *            The handle to EGL
	 * @param display
	 *            The handle to the EGL display
	 * @param context
	 *            The handle to the OpenGL context.
	 */
	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		// Only the context is destroyed here. The return value is not checked.
		egl.eglDestroyContext(display, context);
	}
}
