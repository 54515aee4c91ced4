package com.welletec.android.library.viewmanager;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.Gateway;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class controls the cover and loading screen.
 */
public final class CoverImageView extends ImageView
{
	/** The displayed scaled Bitmap (as presented by ImageView) */
	Bitmap				scaledBitmap;

	/** The parent view manager */
	ViewManager			manager;
	/** Original image size and rotation. */
	ImageSize			imageSize;
	/** The maximum size for scaled presentation of the image */
	ImageSize			scaledSize;
	/**
	 * The image loaded from assets.
	 */
	Bitmap				source;
	/** Set while the view is attached to the view manager. */
	boolean				shown;
	/** Listener for configuration changes. */
	private Runnable	rotationListener;

	/**
	 * Creates a cover view based on given splash configuration, scaled and centered.
	 * 
	 * @param splash
	 *            The details about the cover image to load
	 * @param activity
	 *            The main Fatapp activity
	 */
	public CoverImageView(FatAppActivity activity, SplashConfig splash)
	{
		super(activity);
		// The activity's viewManager must be set before this runs, since the rotation listener is
		// added to it below.
		manager = activity.viewManager;
		// Enable resource image scaling and rotation
		setScaleType(ScaleType.FIT_CENTER);
		// Black until an image loads. The image's top-left pixel colour then replaces it, so the
		// area around the fitted image matches the image edge.
		setBackgroundColor(Color.BLACK);
		// Set this to the maximum image size. This enables conditional scaling.
		scaledSize = new ImageSize(splash.size);
		// Use larger image if it fits on-screen.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ImageSize screenSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
		// The normal target is selected if it is defined...
		boolean selected = splash.suffix != null;
		// ...unless a high-res target is defined and the screen is at least 1.5 times the image size.
		selected &= splash.hiResSuffix == null || screenSize.width / (float) scaledSize.width < 1.5F || screenSize.height / (float) scaledSize.height < 1.5F;
		final String fileName;
		// Example: size 320x480 on a 480x800 screen gives 480/320 = 1.5 and 800/480 ≈ 1.67.
		// Neither is below 1.5, so with a high-res suffix the high-res file loads and scaledSize
		// becomes 640x960.
		if (!selected)
		{ // Use the high-res target at double size
			scaledSize.width *= 2;
			scaledSize.height *= 2;
			// File names have the form name + suffix + "." + extension.
			fileName = splash.name + splash.hiResSuffix + "." + splash.extension;
		}
		else
		{
			fileName = splash.name + splash.suffix + "." + splash.extension;
		}
		try
		{
			// If the asset cannot be opened, source and imageSize stay null. updateRotation and
			// ResizeTask then do nothing.
			InputStream asset = activity.getAssets().open(fileName);
			source = BitmapFactory.decodeStream(asset);
			asset.close();
			setImageBitmap(source);
			setBackgroundColor(source.getPixel(0, 0));
			imageSize = new ImageSize(source.getWidth(), source.getHeight());
			// Clamped so the scaled presentation never exceeds the loaded bitmap.
			scaledSize.width = Math.min(scaledSize.width, imageSize.width);
			scaledSize.height = Math.min(scaledSize.height, imageSize.height);
			scaledSize.rotation = imageSize.rotation;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Applied once now. Later changes arrive through the listener registered below.
		updateRotation();
		// Register a listener for orientation change events
		rotationListener = new RotationUpdater(this);
		// Removed again only in release(), so every cover must be released or the manager keeps it
		// reachable.
		manager.configListeners.add(rotationListener);
	}

	/**
	 * Attaches this view to the ViewManager.
	 */
	final void attachToManager()
	{
		manager.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Detaches this view from the ViewManager.
	 */
	final void detachFromManager()
	{
		manager.removeView(this);
	}

	/**
	 * Set rotation according to screen orientation and source image size.
	 */
	final void updateRotation()
	{
		if (source != null)
		{
			// True for any orientation other than landscape.
			boolean portraitScreen = manager.orientation != Configuration.ORIENTATION_LANDSCAPE;
			// True when imageSize.rotation is even.
			boolean portraitImage = (imageSize.rotation & 1) == 0;
			Matrix rotation = new Matrix();
			// Don't use rotation if image rotation reflects output orientation
			if (portraitScreen != portraitImage)
			{
				rotation.postRotate(90.0f);
			}
			setImageMatrix(rotation);
		}
	}

	/**
	 * Show the cover before rendering.
	 */
	public final void show()
	{
		attachToManager();
		// ResizeTask reads shown to decide whether to detach and reattach this view.
		shown = true;
	}

	/**
	 * Releases all the data associated with this view and detaches it if shown.
	 */
	public final void release()
	{ // Remove rotation listener.
		// A second call finds everything null or false and does nothing.
		if (rotationListener != null)
		{
			manager.configListeners.remove(rotationListener);
		}
		if (shown)
		{
			shown = false;
			detachFromManager();
		}
		if (scaledBitmap != null)
		{
			scaledBitmap.recycle();
		}
		if (source != null)
		{
			source.recycle();
		}
		source = null;
		scaledBitmap = null;
		rotationListener = null;
	}

	/**
	 * Called when the image view changes size.
	 * 
	 * @see android.widget.ImageView#onSizeChanged(int, int, int, int)
	 * @param w
	 *            The new width of the image view.
	 * @param h
	 *            The new height of the image view.
	 * @param oldw
	 *            The old width of the image view.
	 * @param oldh
	 *            The old height of the image view.
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted rather than run here, because the task removes and re-adds this view.
		if (w != oldw || h != oldh)
		{
			Gateway.postToActivity(new ResizeTask(this, w, h));
		}
	}
}
