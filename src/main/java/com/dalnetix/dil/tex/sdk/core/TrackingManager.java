/*
 * Public tracking entry point that drives CollectorService and UploaderService by sending them
 * actions and listens for their local broadcasts. The constructor installs a custom certificate
 * authority, registers receivers for status and event replies, asks the collector for its status,
 * sends the gateway URL to the uploader and asks it to flush. mIsTracking and mCurrentTripId are
 * shared by the public calls and the status receiver, and the delegate hears each change. A nested
 * DistanceCounter sums distance from location broadcasts during a trip, while fetchRoutes and
 * fetchScore query the gateway on background threads.
 */
package com.dalnetix.dil.tex.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.service.UploaderService;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.core.util.ServiceMessager;
import com.dalnetix.dil.tex.sdk.core.util.SslCertificateAuthority;
import com.dalnetix.dil.tex.sdk.tripdb.Trip;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingManager extends DataHandler {

    private static final Logger mLogger = LoggerFactory.getLogger(TrackingManager.class);

    private static final String GATEWAY_URL = "https://tracking-gateway.example";
    private static final String RESOURCE_CERTIFICATE = "/TEX-elb-ssl.crt";

    /**
     * Base URL for fetchRoutes and fetchScore; set only by setGatewayUrl, which the constructor
     * calls.
     */
    private String mServerUrl = null;

    private DataHandlerDelegate mDelegate;
    /**
     * Updated both by the start and stop methods and by GET_STATUS replies from the collector
     * service.
     */
    private boolean mIsTracking = false;
    private String mCurrentTripId;
    private Context mContext;
    private DistanceCounter mDistanceCounter;
    private BroadcastHub mBroadcastHub;

    public TrackingManager(Context context) {
        mLogger.info("TrackingManager is initialized");
        // The certificate is loaded as a classpath resource through UploaderService's class and
        // handed to SslCertificateAuthority before the constructor sends any message.
        SslCertificateAuthority.setCustomCertificateAuthority(
            UploaderService.class.getResourceAsStream(RESOURCE_CERTIFICATE));
        mContext = context;
        mBroadcastHub = BroadcastHub.getHub(mContext);
        mDistanceCounter = new DistanceCounter();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Boolean.valueOf yields true only for the text "true" in any letter case; a
                    // missing or other message reads as not tracking.
                    boolean tracking = Boolean.valueOf(
                        intent.getStringExtra("message"));
                    // The trip id is taken from every status reply, even when the tracking state
                    // is unchanged and the delegate is not called.
                    mCurrentTripId = intent.getStringExtra("tripId");
                    if (mIsTracking != tracking) {
                        mIsTracking = tracking;
                        if (mDelegate != null) {
                            mDelegate.onTracking(tracking);
                        }
                    }
                }
            },
            new IntentFilter("com.dalnetix.dil.tex.sdk.GET_STATUS"));

        // Sent after the status receiver is registered, so the collector's reply has a listener
        // when it arrives.
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.GET_STATUS");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The message holds an Event ordinal as text; a non-numeric value throws
                        // NumberFormatException and an index outside Event.values() throws
                        // ArrayIndexOutOfBoundsException.
                        int eventKey = Integer.valueOf(intent.getStringExtra("message"));
                        mLogger.debug("Event detected: {}", Event.values()[eventKey]);

                        if (mDelegate != null) {
                            mDelegate.onEventDetected(Event.values()[eventKey]);
                        }

                    }
                },
                new IntentFilter("com.dalnetix.dil.tex.sdk.RETURN_EVENT"));

        setGatewayUrl(GATEWAY_URL);

        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.FORCE_FLUSH", null);
    }

    /**
     * Pushes the current tracking state to a new delegate at once, so it need not wait for the
     * next change.
     */
    @Override
    public void setDelegate(DataHandlerDelegate delegate) {
        mDelegate = delegate;
        if (mDelegate != null) {
            mDelegate.onTracking(mIsTracking);
        }
    }

    @Override
    public String startTracking() {
        return startTracking(false);
    }

    @Override
    public String startTracking(boolean isAutoStart) {
        mLogger.trace("startTracking() called");
        // Calling start while a trip runs returns the running trip's id and sends nothing, instead
        // of starting a new trip.
        if (mIsTracking) {
            return mCurrentTripId;
        }

        mLogger.trace("Not currently tracking, starting tracking");
        // State and trip id are set before the service messages go out, so both services receive
        // the same fresh id that is returned.
        mIsTracking = true;
        mCurrentTripId = Trip.generateTripId();
        if (mDelegate != null) {
            mDelegate.onTracking(true);
        }

        mDistanceCounter.startTracking();

        Bundle extraCollector = new Bundle();
        extraCollector.putString("com.dalnetix.dil.tex.sdk.TRIP_ID", mCurrentTripId);
        // IS_AUTOMODE is put only for automatic starts; a manual start sends the bundle without
        // the key.
        if (isAutoStart) {
            extraCollector.putBoolean("com.dalnetix.dil.tex.sdk.IS_AUTOMODE", true);
        }
        sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.START_TRACKING",
            extraCollector);

        Bundle extraUploader = new Bundle();
        extraUploader.putString("com.dalnetix.dil.tex.sdk.TRIP_ID", mCurrentTripId);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.START_TRACKING",
            extraUploader);

        Intent intent = new Intent(mContext, UploaderService.class);
        mContext.startService(intent);

        mBroadcastHub.broadcastTrackStart(mCurrentTripId);

        return mCurrentTripId;
    }

    @Override
    public void stopTracking() {
        stopTracking(false);
    }

    @Override
    public void stopTracking(boolean isAutoStop) {
        mLogger.trace("stopTracking() called");
        // Stopping while idle does nothing, so repeated stops send no duplicate messages.
        if (mIsTracking) {
            mLogger.trace("Currently tracking, stopping tracking");
            mIsTracking = false;
            if (mDelegate != null) {
                mDelegate.onTracking(false);
            }

            mDistanceCounter.stopTracking();

            Bundle extraCollector = new Bundle();
            if (isAutoStop) {
                extraCollector.putBoolean("com.dalnetix.dil.tex.sdk.IS_AUTOMODE", true);
            }
            sendActionToService(CollectorService.class, "com.dalnetix.dil.tex.sdk.STOP_TRACKING",
                extraCollector);

            sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.STOP_TRACKING");

            // The stop broadcast still carries the trip id, which is cleared only afterwards.
            mBroadcastHub.broadcastTrackStop(mCurrentTripId);
            mCurrentTripId = null;
        }
    }

    @Override
    public boolean isTracking() {
        return mIsTracking;
    }

    @Override
    public String getCurrentTripId() {
        return mCurrentTripId;
    }

    /**
     * For a counted 1234 m, 1234 / 100.0F is 12.34, the cast makes 12, and the result is 1200.
     */
    @Override
    public int getCurrentTripDistance() {
        // Truncated to the hundred
        return (int)(mDistanceCounter.getCurrentDistance() / 100.0F) * 100;
    }

    private void setGatewayUrl(String url) {
        mServerUrl = url;
        // Inform the uploader of the new gateway url
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.SERVER_URL", url);
        sendActionToService(UploaderService.class, "com.dalnetix.dil.tex.sdk.SET_SERVER_URL", bundle);
    }

    /**
     * Like the other setters below, this only forwards the value in a bundle to a service; nothing
     * is stored on this object.
     */
    @Override
    public void setStressedCaptureRate(int stressedCaptureRate) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.STRESSED_CAPTURE_RATE", stressedCaptureRate);
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.SET_STRESSED_CAPTURE_RATE", bundle);
    }

    @Override
    public void setNormalCaptureRate(int normalCaptureRate) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.NORMAL_CAPTURE_RATE", normalCaptureRate);
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.SET_NORMAL_UPLOAD_RATE", bundle);
    }

    @Override
    public void setUserId(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.UID", uid);
        sendActionToService(UploaderService.class,
                "com.dalnetix.dil.tex.sdk.SET_UID", bundle);
    }

    @Override
    public void setAppName(String appName) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dalnetix.dil.tex.sdk.APP_NAME", appName);
        sendActionToService(UploaderService.class,
                "com.dalnetix.dil.tex.sdk.SET_APP_NAME", bundle);
    }

    @Override
    public void setMinDataPoints(int minDataPoints) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.MIN_PACKET_SIZE", minDataPoints);
        sendActionToService(UploaderService.class,
                "com.dalnetix.dil.tex.sdk.SET_MIN_PACKET_SIZE", bundle);
    }

    @Override
    public void setMaxDataPoints(int maxDataPoints) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalnetix.dil.tex.sdk.MAX_PACKET_SIZE", maxDataPoints);
        sendActionToService(UploaderService.class,
                "com.dalnetix.dil.tex.sdk.SET_MAX_PACKET_SIZE", bundle);
    }

    @Override
    public void setAccelerationEventThreshold(float threshold) {
        Bundle bundle = new Bundle();
        bundle.putFloat("com.dalnetix.dil.tex.sdk.ACCELERATION_THRESHOLD", threshold);
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.SET_ACCELERATION_THRESHOLD", bundle);
    }

    @Override
    public void setRotationEventThreshold(float threshold) {
        Bundle bundle = new Bundle();
        bundle.putFloat("com.dalnetix.dil.tex.sdk.ROTATION_THRESHOLD", threshold);
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.SET_ROTATION_THRESHOLD", bundle);
    }

    @Override
    public void setSpeedEventThresholds(float[] thresholds) {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("com.dalnetix.dil.tex.sdk.SPEED_THRESHOLDS", thresholds);
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.SET_SPEED_THRESHOLDS", bundle);
    }

    @Override
    public void uploadBuffer() {
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.UPLOAD_BUFFER");
    }

    @Override
    public void triggerEvent() {
        mLogger.trace("triggerEvent() called");
        sendActionToService(CollectorService.class,
                "com.dalnetix.dil.tex.sdk.TRIGGER_EVENT");
    }

    @Override
    public void fetchRoutes(final RequestCompletionDelegate delegate) {
        // The request runs on a new thread, and both onSuccess and onError are called on that
        // thread, not the caller's.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mServerUrl + "/routes");
                    ObjectMapper mapper = new ObjectMapper();
                    // Jackson fetches the URL and parses the whole body as a JSON object into a
                    // map; any failure, from building the URL to parsing, goes to
                    // delegate.onError.
                    Map<String, Object> result = mapper.readValue(url,
                            new TypeReference<Map<String, Object>>() {});
                    delegate.onSuccess(result);
                } catch (Exception e) {
                    mLogger.warn("fetchRoutes error", e);
                    delegate.onError(e);
                }
            }
        };
        thread.start();
    }

    @Override
    public void fetchScore(final String tripId, final RequestCompletionDelegate delegate) {
        mLogger.trace("fetchScore() called for tripId {}", tripId);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // tripId is appended to the query as given.
                    URL url = new URL(mServerUrl + "/score?trip_id="
                        + tripId);
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> result = mapper.readValue(url,
                            new TypeReference<Map<String, Object>>() {});
                    delegate.onSuccess(result);
                } catch (Exception e) {
                    mLogger.warn("fetchScore() error", e);
                    delegate.onError(e);
                }
            }
        };
        thread.start();
    }

    /**
     * Shortcut for an action that carries no extras.
     */
    private void sendActionToService(Class service, String action) {
        sendActionToService(service, action, null);
    }

    private void sendActionToService(Class service, String action, Bundle extras) {
        ServiceMessager.sendActionToService(mContext, service, action, extras);
    }

    /**
     * Accumulates trip distance from location broadcasts between startTracking and stopTracking,
     * keeping the last accepted fix to measure each step.
     */
    private class DistanceCounter extends BroadcastReceiver {

        /**
         * Largest accepted accuracy radius, compared with Location.getAccuracy in metres.
         */
        private static final int LOCATION_ACCURACY = 100;
        /**
         * Largest age in milliseconds, 30 seconds, allowed for the first fix of a trip.
         */
        private static final int LOCATION_TIME_DELTA_MAX = 30000;

        /**
         * Whole metres; the compound addition below casts each float step to int, so the fraction
         * of each step is dropped.
         */
        private int _currentTripDistance = 0;
        private Location _previousLocation = null;

        public void startTracking() {
            // Both are reset so a new trip counts from zero and its first step does not start at
            // the last trip's final fix.
            _currentTripDistance = 0;
            _previousLocation = null;

            mBroadcastHub.registerSensorLocation(this);
        }

        /**
         * Only unregisters; the distance stays readable until the next start resets it.
         */
        public void stopTracking() {
            mBroadcastHub.unregisterSensorLocation(this);
        }

        public float getCurrentDistance() {
            return _currentTripDistance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.dalnetix.dil.tex.sdk.core.action_sensor_location".equals(action)) {
                Location location = intent.getParcelableExtra(
                    "com.dalnetix.dil.tex.sdk.core.extra_sensor_location_data");

                // A fix without accuracy, or with a radius over 100 m such as 150 m, is ignored
                // and does not become the previous fix.
                if (!location.hasAccuracy()
                    || location.getAccuracy() > LOCATION_ACCURACY) {
                mLogger.debug(
                    "Bad accuracy for location, not used to compute trip distance");
                return;
                }

                // The first usable fix only sets the starting point; it adds no distance.
                if (_previousLocation == null) {

                Date now  = new Date();
                // Age is measured against the device clock; a starting fix more than 30000 ms old
                // is dropped so a stale position does not open the trip, while later fixes skip
                // this check.
                if (now.getTime() - location.getTime() > LOCATION_TIME_DELTA_MAX) {
                    mLogger.debug("Bad timestamp for location, not used to compute trip distance");
                    return;
                }

                mLogger.debug("New location set to compute trip distance");
                _previousLocation = location;
                    return;
                }

                // For example, two accepted fixes 40.7 m apart add 40 to the total.
                _currentTripDistance += location.distanceTo(_previousLocation);
                _previousLocation = location;
            }
        }

    }
}
