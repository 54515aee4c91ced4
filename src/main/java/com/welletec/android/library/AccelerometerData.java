/*
 * Mutable holder for one accelerometer reading's three axis values, filled by InputHandler.
 */
package com.welletec.android.library;

public final class AccelerometerData {
	public float x;
	public float y;
	public float z;
}
