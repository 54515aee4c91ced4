/*
 * Stand-in for the graph service's asynchronous request runner. Each request is built as the
 * service would get it and answered on its own thread through the listener's error path, as with
 * no network; logout ends the local session the same way. The service itself is not rebuilt here.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class AsyncRequestRunner {
	/** What a request answers. */
	public interface RequestListener {
		void onComplete(String response);

		void onError(Exception error);
	}

	private static final String GRAPH_URL = "https://graph.facebook.com/";
	private static final String REST_URL = "https://api.facebook.com/restserver.php";

	private final FacebookClient client;

	public AsyncRequestRunner(FacebookClient client) {
		this.client = client;
	}

	public void logout(Context context, RequestListener listener) {
		client.setAccessToken(null);
		client.setAccessExpires(0);
		fail("POST " + REST_URL + "?method=auth.expireSession", listener);
	}

	/** A graph request: the path, its parameters and the HTTP method. */
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
		fail(httpMethod + " " + client.url(GRAPH_URL + graphPath, parameters), listener);
	}

	/** A request of the older REST interface, whose method is one of the parameters. */
	public void request(Bundle parameters, RequestListener listener) {
		fail("GET " + client.url(REST_URL, parameters), listener);
	}

	private void fail(final String request, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onError(new IOException("no network for " + request));
			}
		}).start();
	}
}
