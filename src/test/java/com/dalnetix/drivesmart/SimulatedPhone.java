package com.dalnetix.drivesmart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** The phone the drive tests move: GPS fixes through the location manager, readings through the sensor manager. */
public class SimulatedPhone {

    private final ShadowLocationManager gps;
    private final ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    private double latitude = 41.35;

    public SimulatedPhone(Context context) {
        gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // Registered so the app's sensor lookups find these two sensors instead of none.
        sensors.addSensor(accelerometer);
        sensors.addSensor(compass);
    }

    /** A GPS fix at 15 m/s, 15 m north of the last one. */
    public void fix(long time) {
        fix(time, 15);
    }

    /** A GPS fix at this speed in m/s, as many metres north of the last one. */
    public void fix(long time, float speed) {
        // One degree of latitude is about 111 km, so 0.000009 degrees is about one metre; at the
        // default 15 m/s each fix moves 0.000135 degrees north.
        latitude += speed * 0.000009;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(2.08);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setTime(time);
        // Stamped on Robolectric's clock, which idleFor advances, so later fixes carry later
        // elapsed times.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(fix);
    }

    /** A compass and an accelerometer reading, then a tenth of a second on the main looper. */
    public void reading(double heading, float magnitude) {
        // For the orientation sensor, value 0 is the azimuth in degrees, so the heading goes
        // there.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {(float) heading, 0, 0}).build());
        // Only the z axis is set, so the vector's length equals the magnitude given.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, magnitude}).build());
        // Runs what the readings posted and moves the clock 100 ms, so repeated calls feed
        // readings at 10 per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
