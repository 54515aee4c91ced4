/*
 * Feeds touches, accelerometer readings, a review answer and the back and menu keys into the
 * activity, then checks the lines the engine logged. Touches are sent as they happen.
 * Accelerometer readings and review answers are kept and sent on a frame, and after pause and stop
 * nothing more is sent.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class InputTest extends AppTestCase {
	private void touch(int action, long time, float x, float y) {
		// The event's time, not its down time of 0, is the number the engine receives.
		glView().onTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	@Test
	public void touchesReachTheEngineWithTimeActionAndPosition() {
		engineSince();
		touch(MotionEvent.ACTION_DOWN, 100, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 110, 15, 20);
		touch(MotionEvent.ACTION_MOVE, 120, 15, 30);
		touch(MotionEvent.ACTION_POINTER_UP, 130, 15, 30);
		touch(MotionEvent.ACTION_MOVE, 140, 50, 50);
		touch(MotionEvent.ACTION_DOWN, 150, 1, 2);
		touch(MotionEvent.ACTION_CANCEL, 160, 1, 2);
		touch(MotionEvent.ACTION_UP, 170, 1, 2);
		// Engine actions are 0 down, 1 up, 2 move and 3 cancel. The pointer-up is sent as 1, and
		// the move and the up that follow an ended touch are not sent at all.
		assertEquals("inputTouchEvent 100 0 10.0 20.0\ninputTouchEvent 110 2 15.0 20.0\n"
				+ "inputTouchEvent 120 2 15.0 30.0\ninputTouchEvent 130 1 15.0 30.0\ninputTouchEvent 150 0 1.0 2.0\n"
				+ "inputTouchEvent 160 3 1.0 2.0\n", engineSince());
	}

	@Test
	public void disabledInputTracksTouchesWithoutSendingThem() {
		// While input is disabled the down and move are tracked but not sent. After enabling, the
		// next move goes out as 2 because the touch is still down.
		NativeGateway.setInputEnable(false);
		idle();
		engineSince();
		touch(MotionEvent.ACTION_DOWN, 100, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 110, 15, 20);
		NativeGateway.setInputEnable(true);
		touch(MotionEvent.ACTION_MOVE, 120, 25, 20);
		assertEquals("inputTouchEvent 120 2 25.0 20.0\n", engineSince());

		// After pause and stop, even a fresh down is not sent.
		controller.pause().stop();
		touch(MotionEvent.ACTION_DOWN, 200, 10, 20);
		assertFalse(engineSince().contains("inputTouchEvent"));
	}

	private void accelerometer(float x, float y, float z) {
		activity.inputHandler.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void latestAccelerometerReadingReachesTheEngineOnceOnTheNextFrame() throws Exception {
		accelerometer(1, 2, 3);
		// Only the newer reading is sent, each axis divided by -9.80665, standard gravity: 9.80665
		// gives -1.000, 0 gives -0.000 and -4.903325 gives 0.500. It is sent once over two frames.
		accelerometer(9.80665f, 0, -4.903325f);
		engineSince();
		frame();
		frame();
		String sent = engineSince();
		assertTrue(sent, sent.contains("inputAccelerometerUpdate -1.000 -0.000 0.500\n"));
		assertEquals(sent.indexOf("inputAccelerometerUpdate"), sent.lastIndexOf("inputAccelerometerUpdate"));

		controller.pause().stop();
		accelerometer(1, 2, 3);
		frame();
		assertFalse(engineSince().contains("inputAccelerometerUpdate"));
	}

	@Test
	public void reviewResponseReachesTheEngineOnce() throws Exception {
		// The "stop bothering me" answer is sent as 2, and only once over two frames.
		activity.inputHandler.setReviewResponse(RequestReview.RESPONSE_STOP_BOTHERING_ME);
		frame();
		frame();
		String sent = engineSince();
		assertTrue(sent.contains("inputResponseToAskForReview 2\n"));
		assertEquals(sent.indexOf("inputResponseToAskForReview"), sent.lastIndexOf("inputResponseToAskForReview"));
	}

	@Test
	public void backAndMenuGoToTheEngine() {
		engineSince();
		// Back and menu go to the engine instead of their usual effect. The options menu is
		// refused, and back does not finish the activity.
		activity.onBackPressed();
		assertFalse(activity.onPrepareOptionsMenu(null));
		String sent = engineSince();
		assertTrue(sent.contains("inputBackButtonPress ") && sent.contains("inputOptionsButtonPress "));
		assertFalse(activity.isFinishing());
	}
}
