/*
 * Runs the trackers for the trip named by mCurrentTripId. Commands arrive as intent actions in
 * handleAction, tracker events come back through the TrackerDelegate methods, and results go out
 * as local broadcasts. The trip id is kept in preferences, so a restarted process resumes the trip
 * in onCreate. Buffered motion and OBD2 data is stored by flushBuffers around each event and when
 * a trip ends. The service stops itself once no trip runs and no OBD2 reader is connected.
 */
package com.dalnetix.dil.tex.sdk.core.service;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.core.model.ActivityTracker;
import com.dalnetix.dil.tex.sdk.core.model.BatteryTracker;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.model.LocationTracker;
import com.dalnetix.dil.tex.sdk.core.model.MotionTracker;
import com.dalnetix.dil.tex.sdk.core.model.Obd2Tracker;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.core.util.ServiceMessager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the trackers: they write their fixes for the current trip into the local queue, which
 * UploaderService sends. Commands come from TrackingManager and BluetoothConnectionActivity.
 */
public class CollectorService extends AxaService implements AxaService.TrackerDelegate {

    private static final Logger mLogger = LoggerFactory.getLogger(CollectorService.class);

    private static final String COLLECTOR_PREFS = "com.dalnetix.dil.tex.sdk.COLLECTOR_PREFS";
    public static final String SERVICE_GET_STATUS = "com.dalnetix.dil.tex.sdk.GET_STATUS";
    public static final String SERVICE_START_TRACKING = "com.dalnetix.dil.tex.sdk.START_TRACKING";
    public static final String SERVICE_STOP_TRACKING = "com.dalnetix.dil.tex.sdk.STOP_TRACKING";
    public static final String TRIP_ID = "com.dalnetix.dil.tex.sdk.TRIP_ID";
    public static final String IS_AUTOMODE = "com.dalnetix.dil.tex.sdk.IS_AUTOMODE";
    public static final String SERVICE_SET_STRESSED_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.SET_STRESSED_CAPTURE_RATE";
    public static final String STRESSED_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.STRESSED_CAPTURE_RATE";
    public static final String SERVICE_SET_NORMAL_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.SET_NORMAL_UPLOAD_RATE";
    public static final String NORMAL_CAPTURE_RATE = "com.dalnetix.dil.tex.sdk.NORMAL_CAPTURE_RATE";
    public static final String SERVICE_SET_ACCELERATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.SET_ACCELERATION_THRESHOLD";
    public static final String ACCELERATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.ACCELERATION_THRESHOLD";
    public static final String SERVICE_SET_ROTATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.SET_ROTATION_THRESHOLD";
    public static final String ROTATION_THRESHOLD = "com.dalnetix.dil.tex.sdk.ROTATION_THRESHOLD";
    public static final String SERVICE_SET_SPEED_THRESHOLDS = "com.dalnetix.dil.tex.sdk.SET_SPEED_THRESHOLDS";
    public static final String SPEED_THRESHOLDS = "com.dalnetix.dil.tex.sdk.SPEED_THRESHOLDS";
    public static final String SERVICE_UPLOAD_BUFFER = "com.dalnetix.dil.tex.sdk.UPLOAD_BUFFER";
    public static final String SERVICE_TRIGGER_EVENT = "com.dalnetix.dil.tex.sdk.TRIGGER_EVENT";
    public static final String SERVICE_CONNECT_OBD2 = "com.dalnetix.dil.tex.sdk.CONNECT_OBD2";
    public static final String OBD2_DEVICE = "com.dalnetix.dil.tex.sdk.OBD2_DEVICE";
    private static final String RETURN_EVENT = "com.dalnetix.dil.tex.sdk.RETURN_EVENT";

    private String mCurrentTripId;
    private LocationTracker mLocationTracker;
    private MotionTracker mMotionTracker;
    private ActivityTracker mActivityTracker;
    private BatteryTracker mBatteryTracker;
    private Obd2Tracker mObd2Tracker;
    private BroadcastHub mBroadcastHub;
    private Handler mHandler;

    /**
     * Stores what the buffers gathered after an event, once their time span has passed.
     */
    private final Runnable mFlushRunnable = new Runnable() {
        @Override
        public void run() {
            flushBuffers();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Every tracker gets the same database helper, and the motion tracker also gets the
        // location tracker.
        AxaDataSqliteHelper db = AxaDataSqliteHelper.getInstance(this);
        mBroadcastHub = BroadcastHub.getHub(this);
        // Created in onCreate on the main thread, so the delayed flush runs on the main looper.
        mHandler = new Handler();
        mLocationTracker = new LocationTracker(this, db);
        mMotionTracker = new MotionTracker(this, db, mLocationTracker);
        mActivityTracker = new ActivityTracker(this, db);
        mBatteryTracker = new BatteryTracker(this, db);
        mObd2Tracker = new Obd2Tracker(this, db);
        // Only these three trackers report back through the delegate; the activity and battery
        // trackers do not.
        mLocationTracker.setDelegate(this);
        mMotionTracker.setDelegate(this);
        mObd2Tracker.setDelegate(this);
        // After a restart of the process the running trip goes on.
        mCurrentTripId = getSharedPreferences(COLLECTOR_PREFS, MODE_PRIVATE).getString(TRIP_ID, null);
        if (mCurrentTripId != null) {
            enableTrackers(true);
        }
    }

    public String getCurrentTripId() {
        return mCurrentTripId;
    }

    @Override
    protected void handleAction(String action, Bundle extras) {
        mLogger.trace("handleAction() {}", action);
        if (SERVICE_GET_STATUS.equals(action)) {
            sendStatus();
        } else if (SERVICE_START_TRACKING.equals(action)) {
            // The id is stored and persisted before the trackers start, so a restart in between
            // still resumes this trip.
            setCurrentTripId(extras.getString(TRIP_ID));
            enableTrackers(true);
            // IS_AUTOMODE picks the event kind. When it is absent, getBoolean gives false, so the
            // event is a plain START.
            mActivityTracker.triggerEvent(extras.getBoolean(IS_AUTOMODE) ? Event.AUTO_START : Event.START);
            sendStatus();
        } else if (SERVICE_STOP_TRACKING.equals(action)) {
            // A stop with no running trip skips the event and teardown but still reports status
            // and may stop the service.
            if (mCurrentTripId != null) {
                mActivityTracker.triggerEvent(extras.getBoolean(IS_AUTOMODE) ? Event.AUTO_STOP : Event.STOP);
                // The buffers are stored while the trip id is still set.
                flushBuffers();
                enableTrackers(false);
                setCurrentTripId(null);
            }
            sendStatus();
            // A connected OBD2 reader keeps the service for the next trip.
            if (!mObd2Tracker.isConnected()) {
                stopSelf();
            }
        } else if (SERVICE_SET_STRESSED_CAPTURE_RATE.equals(action)) {
            // When an extra is missing, getInt and getFloat give 0 and getFloatArray gives null,
            // and that value is still passed on.
            mMotionTracker.setStressedCaptureRate(extras.getInt(STRESSED_CAPTURE_RATE));
        } else if (SERVICE_SET_NORMAL_CAPTURE_RATE.equals(action)) {
            mMotionTracker.setNormalCaptureRate(extras.getInt(NORMAL_CAPTURE_RATE));
        } else if (SERVICE_SET_ACCELERATION_THRESHOLD.equals(action)) {
            mMotionTracker.setAccelerationThreshold(extras.getFloat(ACCELERATION_THRESHOLD));
        } else if (SERVICE_SET_ROTATION_THRESHOLD.equals(action)) {
            mMotionTracker.setRotationThreshold(extras.getFloat(ROTATION_THRESHOLD));
        } else if (SERVICE_SET_SPEED_THRESHOLDS.equals(action)) {
            mLocationTracker.setSpeedThresholds(extras.getFloatArray(SPEED_THRESHOLDS));
        } else if (SERVICE_UPLOAD_BUFFER.equals(action)) {
            // Flushed first so the buffered data is in the queue before the uploader is told to
            // send it.
            flushBuffers();
            ServiceMessager.sendActionToService(this, UploaderService.class,
                    UploaderService.SERVICE_FORCE_FLUSH, null);
        } else if (SERVICE_TRIGGER_EVENT.equals(action)) {
            // A manual event: the activity tracker marks it, and it is then handled like a
            // detected one, including the flush window.
            mActivityTracker.triggerEvent(Event.OTHER);
            returnEvent(Event.OTHER);
        } else if (SERVICE_CONNECT_OBD2.equals(action)) {
            mObd2Tracker.connect((BluetoothDevice) extras.getParcelable(OBD2_DEVICE));
        }
    }

    @Override
    public void onEventDetected(Event event) {
        mLogger.debug("Event detected: {}", event);
        // The sensor broadcast needs a trip and is stamped with wall-clock time. The host event
        // and flush still happen without a trip.
        if (mCurrentTripId != null) {
            mBroadcastHub.broadcastSensorEvent(event, System.currentTimeMillis(), mCurrentTripId);
        }
        returnEvent(event);
    }

    @Override
    public void onObd2ConnectionChange() {
        mLogger.debug("OBD2 connected: {}", mObd2Tracker.isConnected());
        // The reader starts polling by itself once initialised, if a trip is running.
        if (!mObd2Tracker.isConnected() && mCurrentTripId == null) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // The pending flush is removed first so it cannot run once the trackers are off. Data is
        // flushed only while a trip id is set.
        mHandler.removeCallbacks(mFlushRunnable);
        if (mCurrentTripId != null) {
            flushBuffers();
        }
        enableTrackers(false);
        mObd2Tracker.disconnect();
        super.onDestroy();
    }

    /**
     * Tells the host about the event, and stores the buffered data before and after it.
     */
    private void returnEvent(Event event) {
        Intent intent = new Intent(RETURN_EVENT);
        intent.putExtra("message", Integer.toString(event.ordinal()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The immediate flush stores the data from before the event, and the single pending flush
        // later stores what arrives after it. removeCallbacks makes a second event restart the
        // wait. For example, limits of 10000 and 5000 give one flush 10000 ms after the latest
        // event.
        flushBuffers();
        mHandler.removeCallbacks(mFlushRunnable);
        mHandler.postDelayed(mFlushRunnable,
                Math.max(mMotionTracker.getMotionBufferLimit(), mObd2Tracker.getObd2BufferLimit()));
    }

    private void sendStatus() {
        Intent intent = new Intent(SERVICE_GET_STATUS);
        // "message" carries "true" or "false" for a running trip, and tripId is null when no trip
        // runs.
        intent.putExtra("message", String.valueOf(mCurrentTripId != null));
        intent.putExtra("tripId", mCurrentTripId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void flushBuffers() {
        mMotionTracker.flushBuffer();
        mObd2Tracker.flushBuffer();
    }

    private void enableTrackers(boolean enable) {
        mLocationTracker.enableTracking(enable);
        mMotionTracker.enableTracking(enable);
        mActivityTracker.enableTracking(enable);
        mBatteryTracker.enableTracking(enable);
        mObd2Tracker.enableTracking(enable);
    }

    private void setCurrentTripId(String tripId) {
        mCurrentTripId = tripId;
        SharedPreferences.Editor prefs = getSharedPreferences(COLLECTOR_PREFS, MODE_PRIVATE).edit();
        // Writing null removes the key, so after a stop onCreate no longer resumes the trip. apply
        // writes in the background.
        prefs.putString(TRIP_ID, tripId).apply();
    }
}
