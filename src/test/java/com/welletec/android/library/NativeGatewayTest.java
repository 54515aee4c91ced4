/*
 * Tests the static NativeGateway calls the engine makes: build versions, preferences, device and
 * network facts, notification and store dialogs, exit, and analytics. Results are read through
 * Robolectric shadows. log(tag) joins the messages logged under one tag, which is how analytics
 * that are logged instead of sent get checked.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NativeGatewayTest extends AppTestCase {
	/**
	 * Returns an empty string when nothing was logged under the tag.
	 */
	private static String log(String tag) {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}

	@Test
	public void versionStrings() {
		// The build id holds a P number and an S number. getPerforceVersion returns the P number,
		// 1234.
		assertEquals("Ver P-1234 S-567", NativeGateway.GetUniqueBuildID());
		assertEquals(1234, NativeGateway.getPerforceVersion());
		assertEquals("1.0", NativeGateway.getVersionString());

		// The subclass borrows the real activity's context but reports another package name. Its
		// number of 0 shows that the build number comes from the package name.
		FatAppActivity unnumbered = new FatAppActivity() {
			{
				attachBaseContext(activity);
			}

			@Override
			public String getPackageName() {
				return "no.build.number";
			}
		};
		assertEquals("a build without the number", 0, unnumbered.getPerforceNumber());
	}

	@Test
	public void preferencesPersistOnlyAfterCommit() {
		SharedPreferences saved = activity.getPreferences(Context.MODE_PRIVATE);
		// Set calls are held until CommitPrefs, so neither SharedPreferences nor ContainsPref sees
		// them before the commit.
		NativeGateway.SetPrefString("s", "text");
		NativeGateway.SetPrefInteger("i", 7);
		NativeGateway.SetPrefDouble("d", 2.5);
		NativeGateway.SetPrefBool("b", true);
		assertFalse(saved.contains("s") || NativeGateway.ContainsPref("i"));
		NativeGateway.CommitPrefs();
		assertEquals("text", NativeGateway.GetPrefString("s"));
		assertEquals(7, NativeGateway.GetPrefInteger("i"));
		assertEquals(2.5, NativeGateway.GetPrefDouble("d"), 0);
		assertTrue(NativeGateway.GetPrefBool("b") && saved.contains("s"));
		// A removal is held the same way: the key stays until the next commit, and after it
		// reading the key returns null.
		NativeGateway.RemovePref("s");
		assertTrue(NativeGateway.ContainsPref("s"));
		NativeGateway.CommitPrefs();
		assertFalse(NativeGateway.ContainsPref("s"));
		assertNull(NativeGateway.GetPrefString("s"));

		// The unique id is made once, stored under UniqueUserID and returned again on later calls.
		String id = NativeGateway.getUniqueID();
		assertEquals(id, saved.getString("UniqueUserID", null));
		assertEquals(id, NativeGateway.getUniqueID());
	}

	@Test
	public void deviceFacts() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no phone type counts as a tablet. A high-definition screen is chosen by
		// size, so adding the large qualifier turns it on.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertTrue(NativeGateway.IsAOnTablet());
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertFalse(NativeGateway.IsAOnTablet());
		assertFalse(NativeGateway.IsAHighDefScreen());
		RuntimeEnvironment.setQualifiers("+large");
		assertTrue(NativeGateway.IsAHighDefScreen());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wifi gives type 1 and the name "wifi". Mobile gives 0 and the operator's name. With no
		// active network the type is -1 and the name falls back to "wifi".
		assertEquals(1, NativeGateway.GetNetworkType());
		assertEquals("wifi", NativeGateway.GetNetworkName());
		shadowOf(phone).setNetworkOperatorName("Operator");
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(0, NativeGateway.GetNetworkType());
		assertEquals("Operator", NativeGateway.GetNetworkName());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-1, NativeGateway.GetNetworkType());
		assertEquals("wifi", NativeGateway.GetNetworkName());
	}

	private static AlertDialog latestDialog() {
		// Dialogs are shown by posted work, so the main looper runs before the latest one is
		// taken.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void notificationsAndStoreDialogs() {
		NativeGateway.ShowNotification("News", "Read it", "http://example.invalid/news");
		AlertDialog news = latestDialog();
		assertEquals("Read it", shadowOf(news).getMessage());
		// The positive button of a notification with a link leads to a dialog titled URL that
		// shows the link. With an empty link, the button reads Ok instead.
		news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog url = latestDialog();
		assertEquals("URL", shadowOf(url).getTitle());
		assertEquals("http://example.invalid/news", shadowOf(url).getMessage());

		NativeGateway.ShowNotification("News", "No link", "");
		assertEquals("Ok", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		NativeGateway.ShowComingSoonToast();
		assertEquals("Ahem...", shadowOf(latestDialog()).getTitle());
		NativeGateway.openMarket("market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void exitFinishesOrAsksForAReviewFirst() {
		// With true the app asks for a review instead of finishing. With false it finishes at
		// once.
		NativeGateway.requestToExit(true);
		idle();
		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle().toString().startsWith("Rate "));
		NativeGateway.requestToExit(false);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsAreBuiltAndLoggedNotSent() {
		// Tracking before init logs nothing. After init, "a:b" with "c" builds a URL logged as not
		// sent: ch=a, pageName holds "b:c" URL-encoded, and c22 holds "a|b|c" URL-encoded. A name
		// without a colon fails to track.
		NativeGateway.OmnitureTrack("a:b", "c");
		assertEquals("nothing before init", "", log("Omniture"));
		NativeGateway.OmnitureInit("acct", "suite", true);
		NativeGateway.OmnitureTrack("a:b", "c");
		String sent = log("Omniture");
		assertTrue(sent, sent.startsWith("not sent: https://smetrics.tracking.example/b/ss/suite/0?"));
		assertTrue(sent, sent.contains("&ch=a&") && sent.contains("&pageName=b%3Ac&") && sent.contains("&c22=a%7Cb%7Cc&"));
		NativeGateway.OmnitureTrack("a", "c");
		assertTrue(log("Omniture").endsWith("failed to track\n"));
		NativeGateway.OmnitureTrackLink("o", "http://l.invalid", "link");
		assertTrue(log("Omniture").contains("pev2=link"));
		// After shutdown tracking logs nothing again. The log is cleared first so the check sees
		// only what comes after it.
		NativeGateway.OmnitureShutdown();
		ShadowLog.clear();
		NativeGateway.OmnitureTrack("a:b", "c");
		assertEquals("", log("Omniture"));

		// Only a=1 appears in the logged event, so the pairs from the empty key on are not part of
		// it.
		NativeGateway.FlurryLogEvent("e", new String[] { "a", "1", "", "2", "b", "3" }, true);
		assertTrue(log("FlurryAgent").contains("event e {a=1} timed"));
		// Stopping the activity ends the analytics session, and starting it again begins a new one
		// with the configured key.
		controller.pause().stop().start();
		assertTrue(log("FlurryAgent").contains("session ended\n"));
		assertTrue(log("FlurryAgent").contains("session started for FATAPP-PLACEHOLDER-KEY\n"));
	}
}
