package com.welletec.android.library;

import android.os.Bundle;

import unnamed.FacebookClient;

/**
 * Ends a dialog however it ends: the dialog no longer shows and the engine gets its result (its
 * values as key=value pairs joined by '&', the error text, or null when cancelled).
 */
final class DialogResponseListener implements FacebookClient.DialogListener {
	private final FacebookManager manager;

	DialogResponseListener(FacebookManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onComplete(Bundle values) {
		StringBuilder response = new StringBuilder();
		for (String key : values.keySet()) {
			if (response.length() > 0) {
				response.append('&');
			}
			response.append(key).append('=').append(values.get(key));
		}
		end(response.toString());
	}

	@Override
	public final void onError(String message) {
		end(message);
	}

	@Override
	public final void onCancel() {
		end(null);
	}

	private void end(String response) {
		manager.m_IsDialogShowing = false;
		FacebookManager.didReceiveResponse(response);
	}
}
