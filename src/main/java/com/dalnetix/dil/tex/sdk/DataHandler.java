package com.dalnetix.dil.tex.sdk;

import android.content.Context;

import com.dalnetix.dil.tex.sdk.core.TrackingManager;
import com.dalnetix.dil.tex.sdk.core.model.Event;

import java.util.Map;

/**
 * Entry point of the tracking SDK; the only concrete instance handed out here is a
 * TrackingManager.
 */
public abstract class DataHandler {

    private static DataHandler sInstance;

    /**
     * Lazily creates one shared instance per process. The application context is kept instead of
     * the caller's, so an Activity passed in is not retained by the singleton. Later calls ignore
     * their context argument.
     */
    public static synchronized DataHandler getService(Context context){
        if (sInstance == null){
            sInstance = new TrackingManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public abstract void setDelegate(DataHandlerDelegate delegate);

    public abstract void setMinDataPoints( int numPoints );

    public abstract void setMaxDataPoints( int numPoints );


    public abstract void setSpeedEventThresholds(float[] thresholds);

    /**
     *
     * @param threshold the value of acceleration needed for an acceleration event to be raised
     */
    public abstract void setAccelerationEventThreshold(float threshold );



    /**
     * Set the rotation event threshold
     */
    public abstract void setRotationEventThreshold( float threshold );

    /**
     * Set the normal capturing rate
     */
    public abstract void setNormalCaptureRate( int normalCaptureRate );

    /**
     * Set the stressed capture rate
     */
    public abstract void setStressedCaptureRate( int stressedCaptureRate );

    /**
     * Assign app name for tracking
     */
    public abstract void setAppName( String appName );

    /**
     * Assign user id for tracking
     */
    public abstract void setUserId( String userId );

    /**
     * fetches the stored routes
     */
    public abstract void fetchRoutes( final RequestCompletionDelegate completion );

    /**
     * fetches the score for a given route identifier
     */
    public abstract void fetchScore( String identifier , final RequestCompletionDelegate completion);


    /**
     * Start location tracking.
     */
    public abstract String startTracking(boolean verbose);

    /**
     * Start location tracking.
     */
    public abstract String startTracking();

    /**
     * Stop location tracking.
     */
    public abstract void  stopTracking(boolean verbose);

    /**
     *  Stop location tracking.
     */
    public abstract void  stopTracking();

    /**
     * Trigger an event
     */
    public abstract void triggerEvent();

    public abstract boolean isTracking();

    /**
     *  Return the distance of current trip
     */
    public abstract int  getCurrentTripDistance();

    /**
     *  Return the id of the current trip
     */
    public abstract String  getCurrentTripId();


    /**
     * Upload the buffered data
     */
    public abstract void  uploadBuffer();

    /**
     * Callback for fetchRoutes and fetchScore; each request reports through either onSuccess with
     * a key/value map or onError.
     */
    public interface RequestCompletionDelegate {
        void onSuccess( Map<String, Object> data );
        void onError( Throwable error );
    }
    /**
     * Receives tracking state changes and detected events once registered through setDelegate.
     */
    public interface DataHandlerDelegate {
        void onTracking(boolean isTracking);
        void onEventDetected(Event event );
    }
}
