/*
 * setContext must come before bind, because bind and both connection callbacks use the stored
 * context. The bound flag records whether bindService accepted the request, so unbind releases the
 * connection at most once per bind.
 */
package com.welletec.android.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

/**
 * The binding to the store's billing service; BillingManager has a service only while it is
 * connected.
 */
final class BillingService implements ServiceConnection {
	private Context context;
	private boolean bound;

	void setContext(Context context) {
		this.context = context;
	}

	void bind() {
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		// Setting the package makes the intent explicit, which bindService requires on newer
		// Android.
		intent.setPackage("com.android.vending");
		bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	void unbind() {
		if (bound) {
			// Cleared before unbindService, so a repeated unbind does nothing.
			bound = false;
			context.unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		BillingManager.setService(context, IMarketBillingService.Stub.asInterface(binder));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		BillingManager.setService(null, null);
	}
}
