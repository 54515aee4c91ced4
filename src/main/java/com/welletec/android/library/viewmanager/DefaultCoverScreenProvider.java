/*
 * Keeps at most one cover view: show builds it from the view manager's splash configuration and
 * attaches it, while hide releases it.
 */
package com.welletec.android.library.viewmanager;

import android.util.Log;

public final class DefaultCoverScreenProvider
{
	private ViewManager		viewManager;
	private CoverImageView	cover;

	public DefaultCoverScreenProvider(ViewManager viewManager)
	{
		this.viewManager = viewManager;
	}

	public final void hide()
	{
		Log.i("FatApps", "DefaultCoverScreenProvider: hide");
		if (cover != null)
		{
			cover.release();
			// Clearing the reference lets the next show call build a fresh cover.
			cover = null;
		}
	}

	public final void show(String image)
	{
		Log.i("FatApps", "DefaultCoverScreenProvider: show " + image + " (ignored)");
		if (cover == null)
		{
			cover = ViewManager.createCoverImage(viewManager.splashConfig);
			cover.show();
		}
	}
}
