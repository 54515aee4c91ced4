package com.welletec.android.library;

import java.security.SecureRandom;

/**
 * Makes the NONCE that the store's signed answers carry back.
 */
final class NonceGenerator {
	private static final SecureRandom random = new SecureRandom();

	static long generate() {
		return random.nextLong();
	}
}
