/*
 * Collects touch and accelerometer input from Android callbacks and forwards it to Gateway.
 * handleTouch passes touches on at once, while the latest accelerometer reading and a pending
 * review answer are parked in fields guarded by the object lock and handed on only when
 * dispatchPending runs, each at most once. inputEnabled stops new touches and sensor readings;
 * touchEnabled stops only touches.
 */
package com.welletec.android.library;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

public final class InputHandler implements SensorEventListener {

	/**
	 * True from a down until an up or cancel; while it is false, every event except a new down is
	 * ignored.
	 */
	private boolean touchDown = false;
	/**
	 * Last touch sampled while input was enabled, used to drop moves that did not change position;
	 * cleared on each down.
	 */
	private TouchSample lastTouch = null;
	public boolean touchEnabled = true;
	public int flags;
	private boolean inputEnabled = true;
	/**
	 * Latest reading not yet dispatched, or null; newer readings overwrite older ones.
	 */
	private AccelerometerData accelData = null;
	/**
	 * -1 means no answer is pending; only values of 0 or more are forwarded.
	 */
	private int pendingReviewResponse = -1;

	/**
	 * Take-and-clear under the lock: once taken, the object is no longer written, because
	 * onSensorChanged allocates a new one when the field is null.
	 */
	private synchronized AccelerometerData takeAccelerometerData()
	{
		AccelerometerData temp = accelData;
		accelData = null;
		return temp;
	}
	
	private synchronized int takeReviewResponse()
	{
		int temp = pendingReviewResponse;
		pendingReviewResponse = -1;
		return temp;
	}
	
	public final void poll()
	{
		if (touchEnabled) {
			if (flags == 0) {
				;
			}
		}
	}

	/**
	 * Forwarded once by the next dispatchPending; a later call before then replaces it.
	 */
	public final synchronized void setReviewResponse(int response)
	{
		pendingReviewResponse = response;
	}
	
	public final void setInputEnabled(boolean enabled)
	{
		inputEnabled = enabled;
	}
	

	/**
	 * Always returns true, so the event counts as consumed even when it is ignored.
	 */
	public final boolean handleTouch(MotionEvent event) {
		int action = event.getAction();
		
		// The bits above the action code hold the pointer index; for a plain single-pointer action
		// this is 0.
		int pointerId = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int actionCode = action & MotionEvent.ACTION_MASK;
		// These are MotionEvent's own codes, so actionCode compares against them directly.
		final int TOUCH_ACTION_DOWN = MotionEvent.ACTION_DOWN;
		final int TOUCH_ACTION_MOVE = MotionEvent.ACTION_MOVE;
		final int TOUCH_ACTION_UP = MotionEvent.ACTION_UP;
		final int TOUCH_ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
		
		if (actionCode == android.view.MotionEvent.ACTION_DOWN) {

			// A down is tracked even with input off, so the following moves and up still match it
			// but are not forwarded.
			touchDown = true;

			lastTouch = null;
			if (!inputEnabled || !touchEnabled) {
				return true;
			}
			
			actionCode = TOUCH_ACTION_DOWN;

			final TouchSample touch = new TouchSample(event, actionCode);

			Gateway.inputTouchEvent(touch.time, touch.action, touch.x, touch.y);

		} else if (touchDown) {
		
			// The first pointer going up ends the touch like a plain up.
			if (actionCode == android.view.MotionEvent.ACTION_POINTER_UP && pointerId == 0) {
				actionCode = TOUCH_ACTION_UP;
			}
			
			// Other codes, such as a second finger going down, leave the state as it is.
			if (actionCode == TOUCH_ACTION_UP || actionCode == TOUCH_ACTION_CANCEL || actionCode == TOUCH_ACTION_MOVE)
			{
				// A move keeps the touch going; an up or a cancel ends it.
				touchDown = (actionCode == TOUCH_ACTION_MOVE);
				if (inputEnabled && pointerId == 0 && touchEnabled) {
					final TouchSample touch = new TouchSample(event, actionCode);
					// Moves to an unchanged position are dropped.
					if (actionCode != TOUCH_ACTION_MOVE || lastTouch == null || touch.x != lastTouch.x || touch.y != lastTouch.y) {
						Gateway.inputTouchEvent(touch.time, touch.action, touch.x, touch.y);
					}
					lastTouch = touch;
				}
			}
		}		
		return true;
	}

	/**
	 * Forwards at most one accelerometer reading and one review answer per call, each only once.
	 */
	public final void dispatchPending() {
		AccelerometerData data = takeAccelerometerData();
		if (data != null) {
			Gateway.inputAccelerometerUpdate(data.x, data.y, data.z);
		}
		
		int reviewResponse = takeReviewResponse();
		if (reviewResponse >= 0) {
			Gateway.inputResponseToAskForReview(reviewResponse);
		}
	}

	@Override
	public final synchronized void onSensorChanged(SensorEvent event) {
		if (!inputEnabled) return;
		
		Sensor sensor = event.sensor;
		switch (sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				if (accelData == null) {
					accelData = new AccelerometerData();
				}
				float[] values = event.values;
				// Divides by standard gravity and flips the sign: a device lying flat reports
				// about +9.81 on z, which becomes about -1.
				accelData.x = -(values[0] / SensorManager.GRAVITY_EARTH);
				accelData.y = -(values[1] / SensorManager.GRAVITY_EARTH);
				accelData.z = -(values[2] / SensorManager.GRAVITY_EARTH);
				break;
			default:
				break;
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		return; // don't care, so don't act.
	}
}
