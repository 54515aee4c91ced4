/*
 * Stand-in for the sign-in and graph service's client. The session state (token and expiry) is
 * plain logic, and signing in starts a session of its own making; every other call that would
 * reach the service answers through its listener's error path, as with no network. The service
 * itself is not rebuilt here.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

public class FacebookClient {
	/** What a dialog or the sign-in answers. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onError(String message);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public FacebookClient(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** The expiry in milliseconds since the epoch; 0 never expires. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Signs in at once: a token of its own making for this app, expiring in an hour. */
	public void authorize(Activity activity, int requestCode, DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		listener.onComplete(new Bundle());
	}

	/** A sign-in ends within authorize, so none is pending here and there is nothing to finish. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Extending the token needs the service: nothing is extended. */
	public boolean extendAccessToken(Context context) {
		return false;
	}

	/** A dialog needs the service: it answers through the listener's error path. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError("no network for " + url("https://m.facebook.com/dialog/" + action, parameters));
	}

	/** The address of a request: base, its parameters and the session's token. */
	String url(String base, Bundle parameters) {
		Uri.Builder builder = Uri.parse(base).buildUpon();
		for (String key : parameters.keySet()) {
			builder.appendQueryParameter(key, String.valueOf(parameters.get(key)));
		}
		if (accessToken != null) {
			builder.appendQueryParameter("access_token", accessToken);
		}
		return builder.build().toString();
	}
}
