package com.talvator.player.pro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: a fresh local broadcast manager, and small drivers. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

	Application app;

	@Before
	public void freshLocalBroadcasts() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Its singleton would otherwise keep the receivers of earlier tests.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("SidePlayer_settings", Context.MODE_PRIVATE);
	}

	void store(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Short class names of the services started since the last call. */
	List<String> startedServices() {
		return services(true);
	}

	/** Short class names of the services stopped since the last call. */
	List<String> stoppedServices() {
		return services(false);
	}

	private List<String> services(boolean started) {
		List<String> names = new ArrayList<>();
		Intent intent;
		while ((intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
			names.add(intent.getComponent().getShortClassName().substring(1));
		}
		return names;
	}

	/** A touch from one position to another along x (or y when vertical), taking durationMs. */
	static void swipe(View view, float from, float to, boolean vertical, long durationMs) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, from, vertical));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(event(t, t + durationMs * i / 6, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, vertical));
		}
		view.dispatchTouchEvent(event(t, t + durationMs, MotionEvent.ACTION_UP, to, vertical));
	}

	static void swipe(View view, float from, float to) {
		swipe(view, from, to, false, 60);
	}

	private static MotionEvent event(long down, long time, int action, float position, boolean vertical) {
		return MotionEvent.obtain(down, time, action, vertical ? 100 : position, vertical ? position : 100, 0);
	}
}
