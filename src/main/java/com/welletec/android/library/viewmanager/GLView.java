package com.welletec.android.library.viewmanager;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.InputHandler;

/**
 * The OpenGL view.
 */
public class GLView extends GLSurfaceView
{
	/** Shared flag with {@link EglContextFactory#createContext} */
	final int[] contextCreated = { 0 };
	/** Handler for touch events */
	private final InputHandler touchHandler;

	/**
	 * @param act
	 *            The FatAppActivity
	 */
	public GLView(FatAppActivity act)
	{
		super(act);
		touchHandler = act.inputHandler;
		// The surface keeps an alpha channel, matching the alpha size that EglConfigChooser asks
		// for.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setEGLConfigChooser(new EglConfigChooser());
		// The chooser and the context factory must be set before setRenderer, which GLSurfaceView
		// requires.
		setEGLContextFactory(new EglContextFactory(this));
		// The renderer gets the same contextCreated array the factory writes, so it sees when a
		// context has been created.
		setRenderer(new GLRenderer(contextCreated));
	}

	/**
	 * Redirects touch events to the InputHandler.
	 * 
	 * @param event
	 *            The motion event
	 * @return true, if the event has been handled, otherwise false;
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return touchHandler.handleTouch(event);
	}
}
