/*
 * Tests FacebookManager as NativeGateway gives it out. The tests cover restoring a saved session
 * from the activity's preferences, saving on login and clearing on logout, dialogs, and graph and
 * FQL requests. Each test starts from release(), so no client survives from another test. Without
 * a network, dialogs and requests end at once, and the engine is told "no network for" the URL.
 * Request answers arrive on another thread, so awaitResponse polls the engine log.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends AppTestCase {
	/**
	 * NativeGateway hands out one shared manager, which is why the setup releases it before every
	 * test.
	 */
	private final FacebookManager facebook = (FacebookManager) NativeGateway.getFacebookManager();
	private SharedPreferences saved;

	@Before
	public void newClients() {
		facebook.release();
		saved = activity.getPreferences(Context.MODE_PRIVATE);
	}

	/** Waits for the request runner's thread to answer the engine. */
	private String awaitResponse() throws InterruptedException {
		// Waits at most 200 × 10 ms = 2 s for a response line, then returns what the engine got
		// since the last mark.
		for (int i = 0; i < 200 && !engine().contains("didReceiveResponse"); i++) {
			Thread.sleep(10);
		}
		return engineSince();
	}

	@Test
	public void initialiseLogsInSilentlyOnlyWithAValidSavedSession() {
		// A second initialise keeps the same client. A saved token whose expiry is long past does
		// not log in, while one that expires an hour ahead logs in silently.
		facebook.initialise("app");
		Object client = facebook.m_Facebook;
		facebook.initialise("app");
		assertSame(client, facebook.m_Facebook);
		saved.edit().putString("FBAccessTokenKey", "old").putLong("FBExpirationDateKey", 1000).commit();
		facebook.release();
		facebook.initialise("app");
		assertFalse(engine().contains("setLogged"));

		saved.edit().putLong("FBExpirationDateKey", System.currentTimeMillis() + 3600000).commit();
		facebook.release();
		facebook.initialise("app");
		assertEngineGot("setLoggedIn");
	}

	@Test
	public void loginIsSavedForTheNextSilentLoginUntilLogout() throws Exception {
		facebook.initialise("app");
		facebook.login(false);
		// Reading the log straight away shows no login yet. The busy and login callbacks come once
		// the main-thread work that login posted has run.
		assertFalse("posted to the main thread", EngineLog.drain().contains("setLogged"));
		assertTrue(engineSince().endsWith("setBusy true\nsetBusy false\nsetLoggedIn\n"));
		// The token is saved under FBAccessTokenKey, so the next initialise logs in with nothing
		// but setLoggedIn.
		assertEquals(facebook.m_Facebook.getAccessToken(), saved.getString("FBAccessTokenKey", null));
		facebook.release();
		facebook.initialise("app");
		assertEquals("setLoggedIn\n", engineSince());

		facebook.logout();
		// Logout finishes off the main thread, so the test polls for up to 2 s. It removes both
		// saved keys.
		for (int i = 0; i < 200 && !engine().contains("setLoggedOut"); i++) {
			Thread.sleep(10);
		}
		assertNull(saved.getString("FBAccessTokenKey", null));
		assertEquals(0, saved.getLong("FBExpirationDateKey", 0));
		assertEngineGot("setLoggedOut");
	}

	@Test
	public void dialogPassesItsPairsAndClearsItsFlagWhenItEnds() {
		facebook.initialise("app");
		// The array is read as key and value pairs, and the lone trailing "odd" has no value and
		// is left out. With no network the dialog ends at once, so its showing flag is already
		// false.
		facebook.generateDialog("feed", new String[] { "a", "1", "", "2", "b", "3", "odd" });
		assertFalse(facebook.isDialogShowing());
		String response = engine();
		assertTrue(response, response.contains("didReceiveResponse no network for https://m.facebook.com/dialog/feed?"));
		assertTrue(response.contains("a=1") && response.contains("b=3") && !response.contains("odd"));
	}

	@Test
	public void requestsCarryPathsAndParameters() throws Exception {
		facebook.initialise("app");
		facebook.sendFeedPOSTRequest("me", new String[] { "message", "hi" });
		// A feed post goes to <id>/feed and an action post to <id>/<action>. FQL goes to the REST
		// endpoint as a GET, with method=fql.query and the query URL-encoded, a space becoming
		// %20.
		assertTrue(awaitResponse().contains("POST https://graph.facebook.com/me/feed?message=hi\n"));
		facebook.sendActionPOSTRequest("me", "game:score", new String[] { "score", "9" });
		assertTrue(awaitResponse().contains("POST https://graph.facebook.com/me/game:score?score=9\n"));
		facebook.sendFQLRequest("SELECT 1");
		String fql = awaitResponse();
		assertTrue(fql, fql.contains("GET https://api.facebook.com/restserver.php?")
				&& fql.contains("query=SELECT%201") && fql.contains("method=fql.query"));

		Object client = facebook.m_Facebook;
		// release drops the client, and the next initialise builds a new one.
		facebook.release();
		assertNull(facebook.m_Facebook);
		facebook.initialise("app");
		assertNotSame(client, facebook.m_Facebook);
	}
}
