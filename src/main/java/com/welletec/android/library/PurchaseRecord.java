package com.welletec.android.library;

/**
 * One purchase waiting to be handed to the engine.
 */
public class PurchaseRecord {
	public final PurchaseState state;
	public final String notificationId;
	public final String productId;

	public PurchaseRecord(PurchaseState state, String notificationId, String productId) {
		this.state = state;
		this.notificationId = notificationId;
		this.productId = productId;
	}
}
