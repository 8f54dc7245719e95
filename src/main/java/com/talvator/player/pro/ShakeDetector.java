package com.talvator.player.pro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes. A reading counts as a shake when the acceleration is
 * well above gravity. Readings in the half second after a shake belong to the same gesture, and
 * shakes less than 3 seconds apart are counted together.
 */
public class ShakeDetector implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

	private OnShakeListener mListener;
	private long mShakeTimestamp;
	private int mShakeCount;

	public interface OnShakeListener {
		void onShake(int count);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener == null) {
			return;
		}
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// About 1 while the device lies still
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			// Sensor timestamps are nanoseconds
			long now = event.timestamp / 1000000;
			if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
				return;
			}
			if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
				mShakeCount = 0;
			}
			mShakeTimestamp = now;
			mShakeCount++;
			mListener.onShake(mShakeCount);
		}
	}
}
