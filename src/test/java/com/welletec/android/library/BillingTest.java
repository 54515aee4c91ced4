/*
 * Tests BillingManager against a fake billing service that Robolectric binds in place of the
 * store's. The fake records every request Bundle in requests and answers each one RESULT_OK, and
 * methods() turns that record into the ordered list of BILLING_REQUEST names that the assertions
 * compare. Each test calls Initialise and then idle(), so the manager's queued main-thread work
 * runs before GetInstance is used. Engine callbacks are checked through AppTestCase's log helpers,
 * and frame() delivers the callbacks that wait for the next frame.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingTest extends AppTestCase {
	/**
	 * Holds every request the fake service got, in arrival order. JUnit builds a new test object
	 * for each test, so this list starts empty in every test.
	 */
	private final List<Bundle> requests = new ArrayList<>();

	/** A store service of the test's own, bound in place of the store's. */
	private void bindTestService() {
		// Only REQUEST_PURCHASE answers also carry a pending intent and request id 42. A later
		// responseReceived(42, ...) refers to that id, and 7 is an id this service never handed
		// out.
		IMarketBillingService.Stub service = new IMarketBillingService.Stub() {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				requests.add(request);
				Bundle response = new Bundle();
				response.putInt("RESPONSE_CODE", BillingResponseCode.RESULT_OK.ordinal());
				if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
					response.putParcelable("PURCHASE_INTENT",
							PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
					response.putLong("REQUEST_ID", 42);
				}
				return response;
			}
		};
		// Robolectric hands the stub only to a bindService call whose intent matches this action
		// and package. A manager that binds with any other intent gets no service.
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBillingService"), service);
	}

	/**
	 * Returns an empty list when no request was sent, as in the test that binds no service.
	 */
	private List<String> methods() {
		List<String> methods = new ArrayList<>();
		for (Bundle request : requests) {
			methods.add(request.getString("BILLING_REQUEST"));
		}
		return methods;
	}

	@Test
	public void withoutTheStoreNothingIsBoughtOrSent() {
		// No service is bound here, so PurchaseItem returns false and getPurchaseInformation has
		// to return quietly. Release then reports to the engine and clears the singleton.
		BillingManager.Initialise(activity);
		idle();
		assertEngineGot("billing nativeBind");
		BillingManager billing = BillingManager.GetInstance();
		assertFalse(billing.PurchaseItem("sword"));
		billing.getPurchaseInformation("n1");
		BillingManager.Release();
		assertEngineGot("billing nativeRelease");
		assertNull(BillingManager.GetInstance());
	}

	@Test
	public void purchaseStartsTheBuyPageAndACancelFailsOnTheNextFrame() throws Exception {
		bindTestService();
		BillingManager.Initialise(activity);
		idle();
		BillingManager billing = BillingManager.GetInstance();
		assertTrue(billing.PurchaseItem("sword"));
		// Initialise asks whether billing is supported before anything else, so the purchase is
		// the second request and sits at index 1.
		assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "REQUEST_PURCHASE"), methods());
		assertEquals("sword", requests.get(1).getString("ITEM_ID"));
		assertNotEquals("buy page started", null, shadowOf(activity).getLastIntentSenderRequest());

		// Two responses arrive, but the test expects only one failure in all. Running two frames
		// shows that the failure is sent once and not again on the next frame.
		billing.responseReceived(7, BillingResponseCode.RESULT_USER_CANCELED);
		billing.responseReceived(42, BillingResponseCode.fromCode(1));
		frame();
		frame();
		// Splitting with limit -1 keeps a trailing empty piece, so the count is pieces minus one.
		// For example, "x OnPurchaseFailed sword\n" splits into ["x ", ""], which counts 1.
		assertEquals(1, engine().split("OnPurchaseFailed sword\n", -1).length - 1);
		// Null and codes past the known ones, such as 7, fall back to RESULT_ERROR.
		assertEquals(BillingResponseCode.RESULT_ERROR, BillingResponseCode.fromCode(null));
		assertEquals(BillingResponseCode.RESULT_ERROR, BillingResponseCode.fromCode(7));
	}

	@Test
	public void verifiedPurchasesReachTheEngineByState() throws Exception {
		bindTestService();
		BillingManager.Initialise(activity);
		idle();
		BillingManager billing = BillingManager.GetInstance();
		// While the engine answers false, a success is kept and offered again on later frames.
		// Refunds and failures are delivered on the first frame and confirmed.
		EngineLog.setPurchaseAnswer(false);
		billing.addVerifiedPurchases(new ArrayList<>(Arrays.asList(new PurchaseRecord(PurchaseState.PURCHASED, "n1", "gold"),
				new PurchaseRecord(PurchaseState.REFUNDED, "n2", "gem"), new PurchaseRecord(PurchaseState.CANCELED, "n3", "hat"))));
		frame();
		assertEngineGot("OnPurchaseRefunded gem");
		assertEngineGot("OnPurchaseFailed hat");
		// Only the refund and the cancel are confirmed. The unanswered success is not confirmed
		// yet.
		assertEquals(Arrays.asList("CONFIRM_NOTIFICATIONS", "CONFIRM_NOTIFICATIONS"), methods());
		EngineLog.setPurchaseAnswer(true);
		// This call marks the log, so the next engineSince returns only the two frames below.
		engineSince();
		frame();
		frame();
		// Removing the per-frame lines leaves only purchase callbacks. Once the engine answers
		// true, the success reaches it exactly once in two frames.
		assertEquals("the unanswered success stays one frame", "OnPurchaseSuccess gold\n",
				engineSince().replaceAll("(onRenderDrawFrame true|mainThreadUpdate)\n", ""));
		// The third request confirms n1 only after the engine accepted the success.
		assertEquals("n1", requests.get(2).getStringArray("NOTIFY_IDS")[0]);
	}

	@Test
	public void purchaseInformationCarriesANonceAndTheNotification() {
		bindTestService();
		BillingManager.Initialise(activity);
		idle();
		// The same notification id is asked for twice. Different nonces show that a fresh nonce is
		// made on every call.
		BillingManager.GetInstance().getPurchaseInformation("n9");
		BillingManager.GetInstance().getPurchaseInformation("n9");
		assertEquals(Arrays.asList("GET_PURCHASE_INFORMATION", "GET_PURCHASE_INFORMATION"), methods());
		assertEquals("n9", requests.get(0).getStringArray("NOTIFY_IDS")[0]);
		assertNotEquals(requests.get(0).getLong("NONCE"), requests.get(1).getLong("NONCE"));
	}
}
