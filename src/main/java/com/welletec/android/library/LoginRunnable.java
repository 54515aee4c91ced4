package com.welletec.android.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import unnamed.FacebookClient;

/**
 * Signs in on the main thread; a session that succeeds is saved under the keys that login reads.
 */
final class LoginRunnable implements Runnable, FacebookClient.DialogListener {
	private final FacebookManager manager;

	/**
	 * login posts this only when the login may show, so doHidden is always false here.
	 */
	LoginRunnable(FacebookManager manager, boolean doHidden) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		FacebookManager.setBusy(true);
		manager.m_Facebook.authorize(Gateway.getActivity(), FacebookManager.LOGIN_REQUEST_CODE, this);
	}

	@Override
	public final void onComplete(Bundle values) {
		SharedPreferences.Editor editor = Gateway.getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
		editor.putString("FBAccessTokenKey", manager.m_Facebook.getAccessToken());
		editor.putLong("FBExpirationDateKey", manager.m_Facebook.getAccessExpires());
		editor.commit();
		FacebookManager.setBusy(false);
		FacebookManager.setLoggedIn();
	}

	@Override
	public final void onError(String message) {
		FacebookManager.setBusy(false);
		FacebookManager.setLoggedOut();
	}

	@Override
	public final void onCancel() {
		onError(null);
	}
}
