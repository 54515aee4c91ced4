package com.welletec.android.library;

import android.app.Activity;

import unnamed.AsyncRequestRunner;

/**
 * When the logout is done or fails, the saved session is cleared and the engine is logged out.
 */
final class LogoutListener implements AsyncRequestRunner.RequestListener {
	@Override
	public final void onComplete(String response) {
		Gateway.getActivity().getPreferences(Activity.MODE_PRIVATE).edit()
				.remove("FBAccessTokenKey").remove("FBExpirationDateKey").commit();
		FacebookManager.setLoggedOut();
	}

	@Override
	public final void onError(Exception error) {
		onComplete(null);
	}
}
