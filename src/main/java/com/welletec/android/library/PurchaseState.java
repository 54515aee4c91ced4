package com.welletec.android.library;

/**
 * A purchase's state, in the store's order.
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED
}
