package com.welletec.android.library;

/**
 * The store's response codes; each one's ordinal is its numeric code.
 */
public enum BillingResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * A missing or unknown code is RESULT_ERROR.
	 */
	public static BillingResponseCode fromCode(Integer code) {
		BillingResponseCode[] values = values();
		if (code == null || code < 0 || code >= values.length) {
			return RESULT_ERROR;
		}
		return values[code];
	}
}
