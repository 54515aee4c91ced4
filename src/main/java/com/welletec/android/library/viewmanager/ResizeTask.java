package com.welletec.android.library.viewmanager;

import android.content.res.Configuration;
import android.graphics.Bitmap;

/**
 * This task updates the bitmap used by the cover view to match a new view size.
 */
final class ResizeTask implements Runnable
{
	/** The view to update */
	private CoverImageView view;
	/** The view width */
	private int width;
	/** The view height */
	private int height;

	/**
	 * @param view
	 *            The view to update
	 * @param w
	 *            The view width
	 * @param h
	 *            The view height
	 */
	ResizeTask(CoverImageView view, int w, int h)
	{
		this.view = view;
		width = w;
		height = h;
	}

	/**
	 * Updates the displayed Bitmap to the cropped part of the source that fits the view.
	 */
	@Override
	public final void run()
	{
		// Detach view while it is visible
		if (view.shown)
		{
			// Detached while its bitmap changes, then reattached at the end so the new bitmap is
			// laid out.
			view.detachFromManager();
		}
		// Without a loaded source only the detach and reattach happen.
		if (view.source != null)
		{
			boolean portraitScreen = view.manager.orientation != Configuration.ORIENTATION_LANDSCAPE;
			boolean portraitImage = (view.imageSize.rotation & 1) == 0;
			int w = width;
			int h = height;
			// Swap width & height when updateRotation turns the image to the screen
			if (portraitScreen != portraitImage)
			{
				// The turned view's width and height are swapped to match the source's axes.
				int t = w;
				w = h;
				h = t;
			}
			// Find the maximum size that fits and keeps aspect ratio
			int dx = view.scaledSize.width;
			int dy = view.scaledSize.height;
			if (w * dy > h * dx)
			{ // limit by vertical size
				dy = Math.min(view.scaledSize.height, Math.round(dx * (h / (float) w)));
			}
			else
			{ // limit by horizontal size
				dx = Math.min(view.scaledSize.width, Math.round(dy * (w / (float) h)));
			}
			// Release the memory used by the scaled bitmap
			if (view.scaledBitmap != null)
			{
				view.scaledBitmap.recycle();
				// Cleared so release() cannot recycle it a second time.
				view.scaledBitmap = null;
			}
			// Center source to the image
			int sx = view.imageSize.width - dx;
			int sy = view.imageSize.height - dy;
			sx /= 2;
			sy /= 2;
			// Here the source is shown directly, no copy is made, and scaledBitmap stays null.
			if (dx == view.imageSize.width && dy == view.imageSize.height)
			{ // No scaling needed.
				view.setImageBitmap(view.source);
			}
			else
			{
				if (portraitImage)
				{ // Portrait source: its axes were matched to the view's above
					view.scaledBitmap = Bitmap.createBitmap(view.source, sx, sy, dx, dy);
				}
				else
				{
					view.scaledBitmap = Bitmap.createBitmap(view.source, sx, sy, dx, dy);
				}
				view.setImageBitmap(view.scaledBitmap);
			}
		}
		// Reattached only if the view was shown when the task ran.
		if (view.shown)
		{ // Lay out view again
			view.attachToManager();
		}
	}
}
