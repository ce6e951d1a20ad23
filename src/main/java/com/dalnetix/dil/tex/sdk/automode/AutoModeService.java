/*
 * Runs an activity-recognition client that delivers its results back to this same service through
 * a PendingIntent. Each confident result updates a vehicle sample count and an out-of-vehicle
 * timer: two in-vehicle results start a trip, and five minutes out of a vehicle stop it. Only
 * trips this service started are stopped, as tracked by mAutoStarted. The counters live in memory
 * and start over when the service is recreated.
 */
package com.dalnetix.dil.tex.sdk.automode;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a trip when activity recognition sees the phone in a vehicle, and stops the trips it
 * started once the phone has been out of a vehicle for a while.
 */
public class AutoModeService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final static Logger mLogger = LoggerFactory.getLogger(AutoModeService.class);

    private static final String ACTION_ACTIVITY = "com.dalnetix.dil.tex.sdk.automode.ACTIVITY";
    /**
     * A result is requested every 20000 ms, so START_SAMPLES needs about 40 s of driving.
     */
    private static final long DETECTION_INTERVAL = 20000;
    private static final int MIN_CONFIDENCE = 70;
    /**
     * Results in a row that must say IN_VEHICLE before a trip starts.
     */
    private static final int START_SAMPLES = 2;
    /**
     * How long the phone must be seen out of a vehicle before the trip stops, in milliseconds.
     */
    private static final long STOP_DELAY = 5 * 60000;

    private GoogleApiClient mClient;
    private PendingIntent mPendingIntent;
    private boolean mSticky;
    private int mVehicleSamples;
    private long mOutOfVehicleSince;
    private boolean mAutoStarted;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Two kinds of start arrive here: an activity result from the PendingIntent, and a plain
        // start command. Only the first plain start builds the client; later ones just return the
        // sticky mode.
        if (ActivityRecognitionResult.hasResult(intent)) {
            onActivity(ActivityRecognitionResult.extractResult(intent).getMostProbableActivity());
        } else if (mClient == null) {
            // A null intent means the system restarted a sticky service, so the service stays
            // sticky.
            mSticky = intent == null || intent.getBooleanExtra(AutoMode.STICKY_MODE, false);
            // Mutable so the recognition service can add the result extras that hasResult looks
            // for.
            mPendingIntent = PendingIntent.getService(this, 0,
                    new Intent(this, AutoModeService.class).setAction(ACTION_ACTIVITY),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            mClient = new GoogleApiClient.Builder(this)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mClient.connect();
        }
        return mSticky ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mLogger.debug("onConnected()");
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mClient, DETECTION_INTERVAL,
                mPendingIntent);
        AutoMode.getService(this).fireServiceStatus(AutoMode.ServiceStatus.enabled);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mLogger.debug("onConnectionSuspended() {}", cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mLogger.warn("onConnectionFailed() {}", result.getErrorCode());
        AutoMode.getService(this).fireServiceStatus(AutoMode.ServiceStatus.playServiceError);
        stopSelf();
    }

    private void onActivity(DetectedActivity activity) {
        mLogger.debug("Activity {} confidence {}", activity.getType(), activity.getConfidence());
        // Low-confidence results are dropped without touching the counters, so they neither break
        // a run of vehicle samples nor reset the stop timer.
        if (activity.getConfidence() < MIN_CONFIDENCE) {
            return;
        }
        DataHandler dataHandler = DataHandler.getService(this);
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                mOutOfVehicleSince = 0;
                // The count only rises while no trip is tracked, because the left operand
                // short-circuits. For example, IN_VEHICLE 80, then UNKNOWN, then IN_VEHICLE 75
                // gives counts 1, 1, 2 and starts the trip, since only the cases below reset the
                // count.
                if (!dataHandler.isTracking() && ++mVehicleSamples >= START_SAMPLES) {
                    mVehicleSamples = 0;
                    dataHandler.startTracking(true);
                    mAutoStarted = true;
                    BroadcastHub.getHub(this).broadcastAutoStart();
                }
                break;
            case DetectedActivity.STILL:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
            case DetectedActivity.ON_BICYCLE:
                mVehicleSamples = 0;
                // A trip started by hand, or one already stopped elsewhere, is left alone here and
                // the auto flag is cleared.
                if (!mAutoStarted || !dataHandler.isTracking()) {
                    mAutoStarted = false;
                    break;
                }
                long now = SystemClock.elapsedRealtime();
                // Zero marks an unset timer. The stop happens at the first result at least
                // STOP_DELAY after the first out-of-vehicle one. For example, STILL at 1000 s,
                // then WALKING at 1200 s (200 s, too soon), then STILL at 1300 s stops the trip;
                // an IN_VEHICLE result in between resets the timer.
                if (mOutOfVehicleSince == 0) {
                    mOutOfVehicleSince = now;
                } else if (now - mOutOfVehicleSince >= STOP_DELAY) {
                    mOutOfVehicleSince = 0;
                    mAutoStarted = false;
                    dataHandler.stopTracking(true);
                    BroadcastHub.getHub(this).broadcastAutoStop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (mClient != null) {
            // Updates are only requested once connected, so otherwise there is nothing to remove.
            if (mClient.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mClient, mPendingIntent);
            }
            mClient.disconnect();
        }
        AutoMode.getService(this).fireServiceStatus(AutoMode.ServiceStatus.disabled);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
