/*
 * Checks ShakeDetector and OnSwipeTouchListener directly. Accelerometer readings with millisecond
 * timestamps go into one detector whose listener records each shake count. The base class's swipe
 * helper flings a plain view whose listener records direction names.
 */
package com.talvator.player.pro;

import android.hardware.Sensor;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the shake and swipe gestures rest on, through the classes as the services use them. */
public class GesturesTest extends RobolectricBase {

	private final List<Integer> shakes = new ArrayList<>();
	private final ShakeDetector detector = new ShakeDetector();

	private void reading(float x, float y, float z, long atMs) {
		// Timestamps go in as nanoseconds, since the detector divides by 1,000,000 to get
		// milliseconds.
		detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).setTimestamp(atMs * 1000000).build());
	}

	@Test
	public void onlyAccelerationWellAboveGravityIsAShakeAndCloseShakesAreCounted() {
		detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(int count) {
				shakes.add(count);
			}
		});
		reading(0f, 0f, 9.81f, 10000);
		// Here gForce is about 1.74 (14 / 9.81 = 1.43 on x against 1 on z), which is below 2.7, so
		// no shake.
		reading(14f, 0f, 9.81f, 10100);
		assertEquals(Collections.emptyList(), shakes);

		// (30, 5, 9.81) gives about 3.26 g. With no earlier shake the count resets, and this
		// reading reports 1.
		reading(30f, 5f, 9.81f, 11000);
		// At 200 ms later it lies inside the 500 ms slop after 11000, so it is dropped.
		reading(-30f, 5f, 9.81f, 11200);
		assertEquals(Collections.singletonList(1), shakes);

		// At 12000 the slop has passed, and 11000 + 3000 is not before now, so the count goes to
		// 2. At 16000, 12000 + 3000 < 16000 resets it to 1.
		reading(0f, 30f, 9.81f, 12000);
		reading(0f, 30f, 9.81f, 16000);
		assertEquals(Arrays.asList(1, 2, 1), shakes);
	}

	private final List<String> swipes = new ArrayList<>();

	private View swipeable() {
		View view = new View(app);
		view.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				swipes.add("right");
			}

			public void onSwipeLeft() {
				swipes.add("left");
			}

			public void onSwipeTop() {
				swipes.add("top");
			}

			public void onSwipeBottom() {
				swipes.add("bottom");
			}
		});
		return view;
	}

	@Test
	public void aLongFastFlingCallsItsDirection() {
		View view = swipeable();
		// Each default swipe moves 300 px along x in 60 ms, far over both 100 limits.
		swipe(view, 50, 350);
		swipe(view, 350, 50);
		swipe(view, 400, 100, true, 60);
		swipe(view, 100, 400, true, 60);
		assertEquals(Arrays.asList("right", "left", "top", "bottom"), swipes);
	}

	@Test
	public void aShortOrSlowMoveCallsNone() {
		View view = swipeable();
		// Only 60 px, under the 100 px distance limit.
		swipe(view, 100, 160);
		swipe(view, 100, 160, true, 60);
		// 300 px over 20 s is about 15 px/s, under the 100 px/s speed limit.
		swipe(view, 50, 350, false, 20000);
		assertEquals(Collections.emptyList(), swipes);
	}
}
