/*
 * Receives GPS fixes while tracking is on and raises a SPEED event through the delegate when the
 * speed climbs across a configured threshold. For the current trip, it stores each fix with a
 * processing queue row and broadcasts it. The last fix's speed is kept between calls for the next
 * crossing test and for MotionTracker, which checks its events only above a minimum speed.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dalnetix.dil.tex.sdk.core.service.AxaService;
import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationTracker {
	
	private static final Logger mLogger = LoggerFactory.getLogger(LocationTracker.class);

	private static final float[] DEFAULT_SPEED_THRESHOLDS = new float[0];

	private CollectorService mContext;
	private LocationManager mLocationManager;

	/**
	 * Empty by default, so no speed event fires until valid thresholds are set.
	 */
	private float[] mSpeedThresholds = DEFAULT_SPEED_THRESHOLDS;
	private float mPreviousSpeed = 0.0F;

	/**
	 * Tracker delegate.
	 */
	private AxaService.TrackerDelegate mDelegate;
	private AxaDataSqliteHelper mDatabaseHelper;
	private BroadcastHub mBroadcastHub;
	
	private LocationListener mStandardLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			boolean event = false;
			
			if (mDelegate != null) {
				// The crossing test runs only when a delegate is set; without one the fix is still
				// stored but never flagged as an event.
				if (wentOverSpeedThreshold(location.getSpeed(), mPreviousSpeed, mSpeedThresholds)) {
					mDelegate.onEventDetected(Event.SPEED);
					event = true;
				}
			}
			// Updated whether or not a trip is active, so the next crossing test compares against
			// this fix.
			mPreviousSpeed = location.getSpeed();
			try {
				String currentTripId = mContext.getCurrentTripId();
				if (currentTripId == null) {
					mLogger.warn("Trying to process location, but no ongoing current trip");
				}
				else {
					FixLocation fixLocation = new FixLocation(currentTripId, location, event);
					ProcessingQueue processingQueue = new ProcessingQueue(fixLocation.timestamp, currentTripId);
					processingQueue.location = fixLocation;
					mDatabaseHelper.getLocationDao().create(fixLocation);
					mDatabaseHelper.getProcessingQueueDao().create(processingQueue);
					// Reached only when both inserts succeed; an SQLException skips the broadcast.
					mBroadcastHub.broadcastSensorLocation(location, currentTripId);
				}
			} catch (SQLException  e) {
				mLogger.error("Error", e);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
		
	};

	public LocationTracker(final CollectorService ctx, AxaDataSqliteHelper databaseHelper) {
		this.mContext = ctx;
		this.mLocationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		this.mDatabaseHelper = databaseHelper;
		this.mBroadcastHub = BroadcastHub.getHub(mContext);
	}
	
	public float getPreviousSpeed() { return mPreviousSpeed;}

	public void enableTracking(boolean track) {
		if(track) {
			// Zero minimum time and zero minimum distance ask for every fix the GPS provider
			// delivers.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					mStandardLocationListener);

		} else {
			mLocationManager.removeUpdates(mStandardLocationListener);
			// Reset so the first fix after re-enabling counts as a climb from standstill.
			mPreviousSpeed = 0.0F;
		}
	}


	public void setSpeedThresholds(float[] speedThresholds) {
		for (float speedThreshold : speedThresholds) {
			// A single zero or negative entry rejects the whole array and keeps the previous
			// thresholds.
			if (speedThreshold <= 0) return;
		}
		this.mSpeedThresholds = speedThresholds;
	}

	public void setDelegate(AxaService.TrackerDelegate delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * True when some threshold is above the previous speed and at or below the current one; with
	 * thresholds {10, 20}, going from 8 to 12 or from 15 to 25 is true, while 12 to 15 and 25 to 5
	 * are false.
	 */
	private static boolean wentOverSpeedThreshold(float speed, float previousSpeed, float[] thresholds) {
		boolean res = false;
		for (float thres : thresholds) {
			if (previousSpeed < thres) {
				if (speed >= thres) {
					res = true;
					break;
				}
			}
		}
		return res;
	}


}
