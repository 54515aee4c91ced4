/*
 * Wraps the in-app billing service for native code through one instance made by Initialise, which
 * binds a BillingService and registers the instance with nativeBind. Requests can go out only
 * after setService has stored both the remote interface and a context; until then amIDead turns
 * each request into a logged no-op. A purchase runs PurchaseItem, then requestPurchase, which
 * opens the buy page and maps the request id to the product in mSentRequests. responseReceived and
 * addVerifiedPurchases later fill mPurchases, and processPurchases hands each record to a native
 * callback, confirms it and removes it.
 */
package com.welletec.android.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class BillingManager {
	public static final String TAG = "Billing";

	//Fields
	private static BillingManager msInstance = null;
	/**
	 * Static and shared with setService and Release; it stays null until setService is called, so
	 * amIDead reports the manager as not ready.
	 */
	private static IMarketBillingService msService = null;
	private static Context msContext = null;

	private BillingService mBillingService = null;
	/**
	 * Maps a purchase request id, boxed as a Long, to the product id it was for. requestPurchase
	 * adds entries and responseReceived removes them one by one.
	 */
	private ConcurrentHashMap mSentRequests = new ConcurrentHashMap();
	/**
	 * Records waiting to be reported, keyed by notification id for verified purchases or by the
	 * request id as text for cancellations; processPurchases drains it.
	 */
	private ConcurrentHashMap mPurchases = new ConcurrentHashMap();

	public static BillingManager GetInstance() {
		return msInstance;
	}

	private BillingManager() {
		// Gateway's activity must already be set, because the listener is added to that activity's
		// list.
		Gateway.getActivity().listeners.add(new BillingListener(this));
	}
	
	public static void Initialise(FatAppActivity activity) {
		msInstance = new BillingManager();
		msInstance.mBillingService = new BillingService();
		msInstance.mBillingService.setContext(activity);
		// Binding alone does not make requests possible; the service interface arrives later
		// through setService.
		msInstance.mBillingService.bind();
		BillingManager.nativeBind(msInstance);
	}

	public static void Release() {
		if (msInstance != null) {
			// The native side is released before the service is unbound and the static references
			// are cleared.
			BillingManager.nativeRelease();
			msInstance.mBillingService.unbind();
			msService = null;
			msContext = null;
			msInstance = null;
		}
	}

	private boolean amIDead() {
		// setService sets both values together, so either one being null means setService never
		// ran or Release has run since.
		if (msService == null || msContext == null) {
			Log.e(TAG, "BillingHelper not fully instantiated");
			return true;
		}
		return false;
	}
	
	private boolean confirmTransaction(String notificationId) {
		boolean confirmed = true;
		Bundle request;
		// A null id or a manager that is not ready gives false without any remote call.
		if (this.amIDead() || notificationId == null) {
			confirmed = false;
		} else {
			request = this.makeRequestBundle("CONFIRM_NOTIFICATIONS");
			String[] notifyIds = new String[1];
			notifyIds[0] = notificationId;
			request.putStringArray("NOTIFY_IDS", notifyIds);

			try {
				// The response code is compared with the enum's ordinal, so BillingResponseCode's
				// declaration order must match the service's numeric codes.
				if (msService.sendBillingRequest(request).getInt("RESPONSE_CODE") != BillingResponseCode.RESULT_OK.ordinal()) {
					confirmed = false;
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Failed, internet error maybe", e);
				// For diagnosis only; this makes one more remote call just to log whether billing
				// is supported.
				Log.e(TAG, "Billing supported: " + isBillingSupported());
				return false;
			}
		}

		return confirmed;
	}

	private boolean isBillingSupported() {
		boolean supported = false;
		if (!this.amIDead()) {
			Bundle request = this.makeRequestBundle("CHECK_BILLING_SUPPORTED");
			request.putString("ITEM_TYPE", "inapp");

			try {
				BillingResponseCode responseCode = BillingResponseCode.fromCode((Integer) msService.sendBillingRequest(request).get("RESPONSE_CODE"));
				supported = BillingResponseCode.RESULT_OK.equals(responseCode);
			} catch (RemoteException e) {
				Log.e(TAG, "isBillingSupported response was: RemoteException", e);
			}
		}

		return supported;
	}

	private boolean isBusy() {
		return mPurchases.size() > 0;
	}

	/**
	 * Reads msContext, so callers must pass amIDead first, and every caller here does.
	 */
	private Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", msContext.getPackageName());
		return request;
	}

	synchronized native private static void nativeBind(BillingManager billingManager);

	synchronized native private static void nativeRelease();

	/**
	 * ConcurrentHashMap iterators tolerate the remove calls inside this loop. PURCHASED records go
	 * to OnPurchaseSuccess, and if it returns false the record stays in the map unconfirmed for a
	 * later call. REFUNDED records go to OnPurchaseRefunded. Any other state, such as the CANCELED
	 * records from responseReceived, goes to OnPurchaseFailed.
	 */
	final synchronized void processPurchases() {
		Iterator keys = this.mPurchases.keySet().iterator();

		while (true) {
			if (!keys.hasNext()) {
				return;
			}

			String key = (String) keys.next();
			if (((PurchaseRecord) this.mPurchases.get(key)).state == PurchaseState.PURCHASED) {
				if (!OnPurchaseSuccess(((PurchaseRecord) this.mPurchases
						.get(key)).productId)) {
					continue;
				}
			} else if (((PurchaseRecord) this.mPurchases.get(key)).state == PurchaseState.REFUNDED) {
				OnPurchaseRefunded(((PurchaseRecord) this.mPurchases.get(key)).productId);
			} else {
				OnPurchaseFailed(((PurchaseRecord) this.mPurchases.get(key)).productId);
			}

			// Cancellation records carry a null notification id, so only records that came with an
			// id are confirmed.
			if (((PurchaseRecord) this.mPurchases.get(key)).notificationId != null) {
				this
						.confirmTransaction(((PurchaseRecord) this.mPurchases
								.get(key)).notificationId);
			}

			this.mPurchases.remove(key);
		}
	}

	private boolean requestPurchase(String productId) {
		boolean purchased = false;
		if (!this.amIDead()) {
			Bundle request = this.makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", productId);
			request.putString("ITEM_TYPE", "inapp");

			try {
				Bundle response = msService.sendBillingRequest(request);
				PendingIntent purchaseIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
				// This succeeds only if the service answers OK and also returns a purchase intent;
				// otherwise the method returns false and records nothing.
				if (response.getInt("RESPONSE_CODE") == BillingResponseCode.RESULT_OK.ordinal() && purchaseIntent != null) {
					if (!startBuyPageActivity(purchaseIntent, new Intent())) {
						return purchased;
					}

					// The id is recorded only after the buy page has started. getLong autoboxes to
					// a Long, which matches the Long.valueOf lookup in responseReceived.
					mSentRequests.put(response.getLong("REQUEST_ID"), productId);
				} else {
					return purchased;
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Failed, internet error maybe ", e);
				return purchased;
			}
		} else {
			return purchased;
		}

		return true;
	}

	synchronized private boolean restoreTransactionInformation() {
		boolean restored = false;
		if (!this.amIDead()) {
			Bundle request = this.makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong("NONCE", Long.valueOf(NonceGenerator.generate()));

			try {
				boolean ok;
				// Returns true only when the service accepts the request with RESULT_OK; an
				// unready manager or a RemoteException gives false.
				if (msService.sendBillingRequest(request).getInt("RESPONSE_CODE") == BillingResponseCode.RESULT_OK.ordinal()) {
					ok = true;
				} else {
					ok = false;
				}

				return ok;
			} catch (RemoteException e) {
				Log.e(TAG, "Failed, internet error maybe", e);
				Log.e(TAG, "Billing supported: " + isBillingSupported());
			}
		}

		return restored;
	}

	/**
	 * Stores the interface and context together; passing nulls puts the manager back into the
	 * not-ready state that amIDead checks.
	 */
	public static void setService(Context context, IMarketBillingService service) {
		msService = service;
		msContext = context;
	}

	/**
	 * Launches the buy page from the current activity through the pending intent's sender. Any
	 * exception is logged and reported as false, so the caller records no request.
	 */
	private static boolean startBuyPageActivity(PendingIntent pendingIntent, Intent fillInIntent) {
		boolean started = true;
		boolean failed = false;

		try {
			FatAppActivity activity = Gateway.getActivity();
			activity.startIntentSender(pendingIntent.getIntentSender(), fillInIntent, 0, 0, 0);
		} catch (Exception e) {
			started = failed;
			Log.e(TAG, "error starting activity", e);
		}

		return started;
	}

	synchronized public boolean PurchaseItem(String productId) {
		// Makes one remote call before the purchase request; if billing is unsupported or the
		// manager is not ready, the method returns false at once.
		boolean supported = this.isBillingSupported();
		boolean result = false;
		if (!supported) {
			return result;
		} else {
			result = requestPurchase(productId);
			return result;
		}
	}

	synchronized public void addVerifiedPurchases(ArrayList purchases) {
		if (purchases != null) {
			int index = 0;

			while (index < purchases.size()) {
				// ConcurrentHashMap rejects null keys, so each record must carry a notification
				// id. A later record with the same id replaces the earlier one, and a null list is
				// ignored.
				mPurchases.put(((PurchaseRecord) purchases.get(index)).notificationId, purchases.get(index));
				++index;
			}
		}
	}

	synchronized public void getPurchaseInformation(String notificationId) {
		if (!this.amIDead()) {
			Bundle request = this.makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", NonceGenerator.generate());
			String[] notifyIds = new String[1];
			notifyIds[0] = notificationId;
			request.putStringArray("NOTIFY_IDS", notifyIds);

			try {
				// The returned bundle is not read here.
				msService.sendBillingRequest(request);
			} catch (RemoteException e) {
				Log.e(TAG, "Failed, internet error maybe", e);
				Log.e(TAG, "Billing supported: " + isBillingSupported());
			}
		}
	}

	synchronized public void responseReceived(long requestId, BillingResponseCode responseCode) {
		// The mapping is removed whatever the response code; an unknown id gives null and is
		// ignored.
		String productId = (String) mSentRequests.remove(Long.valueOf(requestId));
		if (productId != null) {
			// Only a user cancel creates a record: request 42 becomes key "42" with state
			// CANCELED, which processPurchases reports to OnPurchaseFailed. Other codes just drop
			// the mapping.
			if (responseCode == BillingResponseCode.RESULT_USER_CANCELED) {
				mPurchases.put(String.valueOf(requestId), new PurchaseRecord(
						PurchaseState.CANCELED, null, productId));
			}
		}
	}
	
	//Native methods
	public synchronized native static boolean OnPurchaseSuccess(String productId);
	/**
	 * Called by processPurchases for records in any state other than PURCHASED or REFUNDED.
	 */
	public synchronized native static void OnPurchaseFailed(String productId);
	/**
	 * Called by processPurchases for REFUNDED records.
	 */
	public synchronized native static void OnPurchaseRefunded(String productId);
}
