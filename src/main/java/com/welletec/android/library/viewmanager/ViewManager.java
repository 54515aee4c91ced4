package com.welletec.android.library.viewmanager;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.RelativeLayout;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.Gateway;

import java.util.ArrayList;

/**
 * This class manages the necessary views.
 */
public final class ViewManager extends RelativeLayout
{

	/**
	 * The splash-id value that is supposed to be valid to hide the splash screen.
	 */
	int									splashId	= 0;

	/** A list of all those listening for configuration changes. */
	public ArrayList					configListeners;
	/**
	 * The screen integration for non-rendered parts of the app.
	 */
	private DefaultCoverScreenProvider	coverProvider;
	/** Keeps track of orientation changes. */
	protected int						orientation;

	/**
	 * Contains the OpenGL view.
	 */
	private GLView						glView;

	/**
	 * The splash screen loaded from asset. May be null.
	 */
	CoverImageView						cover;

	/**
	 * The splash screen configuration data
	 */
	public SplashConfig					splashConfig;

	/**
	 * Construct the layout
	 * 
	 * @param initial
	 *            The initial configuration
	 */
	public ViewManager(Configuration initial)
	{
		// An activity must already be available from Gateway.
		super(Gateway.getActivity());
		coverProvider = new DefaultCoverScreenProvider(this);
		// Raw list. onConfigurationChanged casts it, so every entry must be a Runnable.
		configListeners = new ArrayList();
		// Baseline orientation. Listeners run only when a later configuration differs from it.
		orientation = initial.orientation;
		splashConfig = new SplashConfig("Default", "png");
	}

	/**
	 * Returns a cover view based on given splash configuration.
	 * 
	 * @param splash
	 *            The splash configuration
	 * @return The CoverImageView, scaled and centered
	 */

	public static CoverImageView createCoverImage(SplashConfig splash)
	{
		FatAppActivity activity = Gateway.getActivity();
		return new CoverImageView(activity, splash);
	}

	/**
	 * Creates the splash screen.
	 */
	public final void showSplash()
	{
		// Only creates the cover. presentSplash attaches it.
		cover = createCoverImage(splashConfig);
	}

	/**
	 * Shows a cover screen.
	 * 
	 * @param image
	 *            The optional image name. May be null.
	 */
	public final void showCover(String image)
	{
		Log.i("ViewManager", "showCover");
		// Start the screen provider
		if (cover == null && coverProvider != null)
		{
			// The provider is used only when no splash cover exists.
			coverProvider.show(image);
		}
	}

	/** Hide the current cover screen. */
	public final void hideCover()
	{
		Log.i("ViewManager", "hideCover");
		if (coverProvider != null)
		{
			// Hides only the provider's cover, not the splash cover.
			coverProvider.hide();
		}
	}

	/** Creates a GLSurfaceView view and add it to this view */
	public final void createGLView()
	{
		if (glView == null)
		{
			glView = new GLView(Gateway.getActivity());
			// No haptic feedback
			glView.setHapticFeedbackEnabled(false);
			// Index 0 keeps the GL view beneath any cover added later.
			addView(glView, 0);
			// If the activity is not processing frames now, pause it
			if (!Gateway.getActivity().resumed)
			{
				Log.i("ViewManager", "createGLView - paused");
				// Paused at once so the render thread does no work until resumeRendering is
				// called.
				glView.onPause();
			}
		}
	}

	/** Resume rendering for the created GL View (if any) */
	public final void resumeRendering()
	{
		Log.i("ViewManager", "resumeRendering");
		if (glView != null)
		{
			glView.onResume();
		}
	}

	/** Pause rendering for the created GL View (if any) */
	public final void pauseRendering()
	{
		Log.i("ViewManager", "pauseRendering");
		if (glView != null)
		{
			glView.onPause();
		}
	}

	/**
	 * Invalidates hide tasks created for the current splash id.
	 */
	public final void nextSplashId()
	{
		// Any HideSplashTask holding the old id becomes a no-op.
		splashId++;
	}

	/**
	 * Shows the splash screen if it is not shown yet.
	 */
	public final void presentSplash()
	{
		if (glView != null)
		{
			glView.setHapticFeedbackEnabled(false);
		}
		if ((cover != null) && !cover.shown)
		{
			// Show the layout with splash screen
			Log.i("ViewManager", "Splash screen shown");
			cover.show();
			Gateway.cancelPosted(new HideSplashTask(this, splashId));
		}
	}

	/**
	 * Runs on the main thread after every frame: presents the splash screen until the game is
	 * ready, then hides it through a task posted to the activity.
	 */
	public final void update()
	{
		if (!Gateway.getActivity().gameReady)
		{
			presentSplash();
		}
		else if (cover != null)
		{
			Gateway.postToActivity(new HideSplashTask(this, splashId));
		}
	}

	/**
	 * Handles orientation changes by notifying the configuration listeners.
	 * 
	 * @param config
	 *            The latest configuration
	 */
	@Override
	public final void onConfigurationChanged(Configuration config)
	{
		Log.i("ViewManager", "orientation change " + config.orientation);
		if (orientation != config.orientation)
		{
			// Stored before the listeners run, because updateRotation reads manager.orientation.
			orientation = config.orientation;
			for (Runnable l : (ArrayList<Runnable>) configListeners)
			{
				l.run();
			}
		}
	}
}
