package com.welletec.android.library;

import android.content.DialogInterface;

/**
 * The licence dialog's Buy app button: opens the store at the engine's URL for this app.
 */
final class BuyAppClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NativeGateway.openMarket(Gateway.getBuyAppURL());
	}
}
