/*
 * Feeds ShakeDetector accelerometer events given in multiples of g and counts onShake calls.
 * Readings near 2.3 g must not count, a 3 g reading counts, and a second one with no time passed
 * is folded into the same shake. Another reading 600 ms later counts again.
 */
package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private static SensorEvent accel(float gx, float gy, float gz) {
        // Values are given in g and multiplied by standard gravity, since accelerometer events
        // carry m/s².
        float g = SensorManager.GRAVITY_EARTH;
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[] {gx * g, gy * g, gz * g}).build();
    }

    @Test
    public void shakeAboveThresholdOncePerHalfSecond() {
        final int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                shakes[0]++;
            }
        });

        detector.onSensorChanged(accel(0, 0, 1));      // lying still
        // The magnitude is sqrt(1.5² + 1.5² + 1²) = sqrt(5.5), about 2.35 g, below the shake
        // threshold.
        detector.onSensorChanged(accel(1.5f, 1.5f, 1)); // about 2.3 g: a jolt, not a shake
        assertEquals(0, shakes[0]);

        detector.onSensorChanged(accel(2, 2, 1));       // 3 g
        detector.onSensorChanged(accel(-2, -2, 1));     // same shake, 0 ms later
        assertEquals(1, shakes[0]);

        // 600 ms is past the half-second gap between shakes.
        SystemClock.sleep(600);
        detector.onSensorChanged(accel(2, 2, 1));
        assertEquals(2, shakes[0]);
    }
}
