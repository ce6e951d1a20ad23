/*
 * Produces fake GPS fixes for a single listener from a lazily created singleton.
 * requestLocationUpdates starts a loop in which updatePosition builds a Location from the previous
 * fix, delivers it, and reposts itself through a Handler every 100 ms. removeUpdates clears
 * started, so the next scheduled tick stops the loop. Because Handler() binds to the calling
 * thread's Looper, starting the loop on a thread without one makes the constructor throw; the
 * exception is caught and only the first fix is delivered.
 */
package com.dalnetix.drivesmart.recorder;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import java.util.Random;

public class LocationSimulator {
	
	private static final String TAG = LocationSimulator.class.getSimpleName();
	
	private LocationListener listener;
	private boolean started;
	private Random random = new Random();
	private Location lastLocation;
	private static LocationSimulator _instance;
	public static LocationSimulator getInstance(){
		if(_instance==null){
			_instance = new LocationSimulator();
		}
		
		return _instance;
	}
	/**
	 * Speed given to every moving fix, read on each tick, so changes apply to the next fix.
	 */
	public static int CURRENT_SPEED = 32;
	

	
	private LocationSimulator() {}

	public void requestLocationUpdates(LocationListener l) {
		listener = l;
		started = true;
		updatePosition();
		Log.d(TAG, "LocationSimulator started");
	}
	
	/**
	 * The argument is ignored; whichever listener is registered is dropped.
	 */
	public void removeUpdates(LocationListener l) {
		listener = null;
		started = false;
		Log.d(TAG, "LocationSimulator stopped");
	}

	private void updatePosition() {
		if (started) {
			double lat, lon;
			Location newLoc = new Location(LocationManager.GPS_PROVIDER);
			// The first fix uses a fixed starting point and has no speed set.
			if (lastLocation == null) {
				lat = 39.963175;
				lon = 99.400244;
			} else if (simulatedStopped) {
				lat = lastLocation.getLatitude();
				lon = lastLocation.getLongitude();
				newLoc.setSpeed(0);
			} else {
				// Latitude jitters by up to ±0.00004 while longitude only decreases, by up to
				// 0.00008 per tick, so the track drifts steadily one way.
				lat = lastLocation.getLatitude() + ((random.nextDouble() - 0.5) * 0.00008);
				lon = lastLocation.getLongitude() - (random.nextDouble() * 0.00008);

				newLoc.setSpeed((float)CURRENT_SPEED);
			}
			
			newLoc.setLatitude(lat);
			newLoc.setLongitude(lon);
			// Accuracy is a random whole number from 0 to 24.
			newLoc.setAccuracy(random.nextInt(25));
			newLoc.setTime(System.currentTimeMillis());
			
			if (listener != null) {
				listener.onLocationChanged(newLoc);
			}

			lastLocation = newLoc;

			try {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updatePosition();
					}
				}, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * When true, each fix repeats the last position with speed 0.
	 */
	private boolean simulatedStopped;
	public void setSimulatedStopped(boolean s) { simulatedStopped = s; }
	public Location getLastLocation() { return lastLocation; }
}
