package com.welletec.android.library;

import android.view.MotionEvent;

/**
 * One touch as the engine gets it: position, action code and the event's time in milliseconds.
 */
final class TouchSample {
	final float x;
	final float y;
	final int action;
	final float time;

	TouchSample(MotionEvent event, int action) {
		this.x = event.getX();
		this.y = event.getY();
		this.action = action;
		this.time = event.getEventTime();
	}
}
