package com.welletec.android.library;

/**
 * Hands the answer to an FQL query, or its error, to the engine.
 */
final class FqlRequestListener extends PostRequestListener {
}
