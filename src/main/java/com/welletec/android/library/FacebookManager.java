/*
 * Drives a social client and its async request runner for native code through one lazily created
 * instance. initialise creates both from an API key and tries a hidden login from the access token
 * and expiry saved in the activity's preferences. Requests and dialogs take their parameters as a
 * flat array of alternating keys and values, which copyParamsToBundle turns into a Bundle. Replies
 * come back through listener objects, and native code learns the login state through setLoggedIn
 * and setLoggedOut.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class FacebookManager {
	public static final int LOGIN_REQUEST_CODE = 855024283;
	
    private static FacebookManager ms_Instance = null;

    /**
     * Package-visible; null until initialise runs and null again after release.
     */
    unnamed.FacebookClient m_Facebook = null;
    // Adds asynchronous methods
    private unnamed.AsyncRequestRunner m_AsyncRunner = null;

    boolean m_IsDialogShowing = false;
    
	private FacebookManager() {
	}
	
	private void copyParamsToBundle(Bundle params, String[] paramVector) {
		// Reads pairs until fewer than two items remain: ["a","1","","2","b"] puts a=1, skips the
		// empty key and drops the unpaired "b". Null values are stored as given.
		for (int i = 0; (i + 1) < paramVector.length; i += 2) {
			String key = paramVector[i];
			String value = paramVector[i + 1];
			if (key != null && key.length() > 0) {
				params.putString(key, value);
			}
		}
	}
	
	native static void didReceiveResponse(String response);
	
	//Statics
	public static FacebookManager getInstance() {
		// Created on the first call; no code here clears it, and release clears only the client
		// and runner.
		if (ms_Instance == null) {
			ms_Instance = new FacebookManager();
		}

		return ms_Instance;
	}
	
	//Native calls
	native static void setBusy(boolean busy);
	native static void setLoggedIn();
	native static void setLoggedOut();
	
	//Public methods
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (m_Facebook != null) {
			m_Facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	public void extendAccess() {
		if (m_Facebook != null) {
			m_Facebook.extendAccessToken(Gateway.getActivity().getApplicationContext());
		}
	}
	
	public void generateDialog(String paramString, String[] paramVector) {
		Bundle localBundle = new Bundle();
		copyParamsToBundle(localBundle, paramVector);
		this.m_IsDialogShowing = true;
		// initialise must run first, because m_Facebook is used here without a null check.
		this.m_Facebook.dialog(Gateway.getActivity(), paramString, localBundle,
				new DialogResponseListener(this));
	}
	
	public void initialise(String pApiKey) {
		// Later calls do nothing once the client exists.
		if (m_Facebook == null) {
			m_Facebook = new unnamed.FacebookClient(pApiKey);
			m_AsyncRunner = new unnamed.AsyncRequestRunner(m_Facebook);
			// A hidden login only restores a saved session; with no valid saved token it shows
			// nothing.
			login(true);
		}
	}
	
	public boolean isDialogShowing() {
		return m_IsDialogShowing;
	}
	
	public void login(boolean doHidden) {
		SharedPreferences savedSession = Gateway.getActivity()
				.getPreferences(Activity.MODE_PRIVATE);
		String accessToken = savedSession.getString("FBAccessTokenKey", null);
		long accessTime = savedSession.getLong("FBExpirationDateKey", 0);

		//We have an access token
		if (accessToken != null && accessTime != 0) {
			m_Facebook.setAccessToken(accessToken);
			m_Facebook.setAccessExpires(accessTime);

			//Check if its valid
			if (m_Facebook.isSessionValid()) {
				setLoggedIn();
				return;
			}
		}

		//Its not valid do we need to open dialog
		if (doHidden == false) {
			// Only a non-hidden login posts LoginRunnable. A hidden one with no valid session
			// stops here and reports no state.
			Gateway.postToActivity(new LoginRunnable(this, doHidden));
		}
	}
	
	public void logout() {
		// initialise must run first, since m_AsyncRunner is used directly; LogoutListener handles
		// the async result.
		m_AsyncRunner.logout(Gateway.getActivity().getApplicationContext(), new LogoutListener());
	}
	
	public void release() {
		// Drops both references, so initialise can then build a new client.
		m_AsyncRunner = null;
		m_Facebook = null;
	}
	
	public void sendActionPOSTRequest(String paramString1, String paramString2,
			String[] paramVector) {
		Bundle localBundle = new Bundle();
		copyParamsToBundle(localBundle, paramVector);
		// The request path joins the two strings with a slash; "a" and "b" give "a/b".
		this.m_AsyncRunner.request(paramString1 + "/" + paramString2, localBundle,"POST", new PostRequestListener());
	}
	
	public void sendFQLRequest(String paramString) {
		Bundle localBundle = new Bundle();
		// The query string is sent as a parameter together with the "fql.query" method name.
		localBundle.putString("query", paramString);
		localBundle.putString("method", "fql.query");
		this.m_AsyncRunner.request(localBundle, new FqlRequestListener());
	}
	
	public void sendFeedPOSTRequest(String paramString, String[] paramVector) {
		Bundle localBundle = new Bundle();
		copyParamsToBundle(localBundle, paramVector);
		// The path is the given string plus "/feed"; "x" becomes "x/feed".
		this.m_AsyncRunner.request(paramString + "/feed", localBundle, "POST",
				new PostRequestListener());
	}
}
