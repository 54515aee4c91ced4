package com.welletec.android.library.viewmanager;

/**
 * Listener for rotation changes.
 */
final class RotationUpdater implements Runnable
{
	/** The view to update */
	private CoverImageView view;

	/**
	 * @param view
	 *            The view that needs to see rotation notifications
	 */
	RotationUpdater(CoverImageView view)
	{
		this.view = view;
	}

	/**
	 * This handles the rotation change.
	 */
	@Override
	public final void run()
	{
		// Called from ViewManager.onConfigurationChanged only when the orientation value actually
		// changed, after the manager stored the new value.
		view.updateRotation();
	}
}
