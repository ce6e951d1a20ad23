package com.dalnetix.drivesmart.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer listener that calls onShake when the g-force goes over a threshold. Shakes closer
 * than SHAKE_SLOP_TIME_MS to the last one are ignored.
 */
public class ShakeDetector implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final int SHAKE_SLOP_TIME_MS = 500;

	public interface OnShakeListener {
		public void onShake();
	}

	private final OnShakeListener mListener;
	private long mShakeTimestamp;

	public ShakeDetector(OnShakeListener listener) {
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
		// Dividing by standard gravity gives each axis in g.
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Close to 1 when the phone is still.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		// For example, a reading of (0, 0, 27) m/s² is about 2.75 g, just over the threshold.
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = SystemClock.elapsedRealtime();
			// A timestamp of 0 means no shake yet. elapsedRealtime is unaffected by changes to the
			// wall clock.
			if (mShakeTimestamp != 0 && now - mShakeTimestamp < SHAKE_SLOP_TIME_MS) {
				return;
			}
			mShakeTimestamp = now;
			mListener.onShake();
		}
	}
}
