/*
 * Uploads sensor fixes queued in a SQLite database, one trip at a time, as gzip-compressed JSON
 * sent by HTTP PUT. Settings arrive as actions in handleAction and are kept in SharedPreferences
 * through loadParameters and persistParameters. All upload work runs on a dedicated HandlerThread,
 * where mUploadRunnable calls startUploadBufferedData. That method reschedules itself through
 * scheduleNewUpload, waiting the upload frequency times a backoff factor that doubles on failure
 * and resets on success. Connectivity broadcasts and start or flush actions restart the loop at
 * once, losing the network cancels the pending run, and the service stops itself once the queue is
 * empty and tracking has ended.
 */
package com.dalnetix.dil.tex.sdk.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.core.model.DataPoint;
import com.dalnetix.dil.tex.sdk.core.model.FixBattery;
import com.dalnetix.dil.tex.sdk.core.model.FixLocation;
import com.dalnetix.dil.tex.sdk.core.model.FixMotionComponent;
import com.dalnetix.dil.tex.sdk.core.model.FixObd2;
import com.dalnetix.dil.tex.sdk.core.model.FixTriggeredEvent;
import com.dalnetix.dil.tex.sdk.core.model.ProcessingQueue;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("JavaDoc")
public class UploaderService extends AxaService {

    private static final Logger mLogger = LoggerFactory.getLogger(UploaderService.class);
    /**
     * Cap for mBackoffFactor; with the default 1000 ms frequency the longest wait between attempts
     * is 60 s.
     */
    private static final int DEFAULT_BACKOFF_FACTOR_MAX = 60;
    /**
     * Milliseconds, since it is passed to postDelayed; the failure log divides the delay by 1000
     * to report seconds.
     */
    private static final int DEFAULT_UPLOAD_FREQ = 1000;
    /**
     * Rows the current trip must reach before it is sent while tracking is on; older trips are
     * sent whatever their size.
     */
    private static final int DEFAULT_MIN_PACKET_SIZE = 100;
    /**
     * Upper limit on queue rows per request; handleAction only accepts replacements from 1 to 999.
     */
    private static final int DEFAULT_MAX_PACKET_SIZE = 700;
    /**
     * The SERVICE_ strings are actions matched in handleAction; the other keys name the extras
     * those actions read and also the SharedPreferences entries, stored in the UPLOADER_PREFS
     * file.
     */
    public static final String SERVICE_SET_UPLOAD_FREQUENCY = "com.dalnetix.dil.tex.sdk.SET_UPLOAD_FREQUENCY";
    public static final String UPLOADER_PREFS = "com.dalnetix.dil.tex.sdk.UPLOADER_PREFS";
    public static final String UPLOAD_FREQUENCY = "com.dalnetix.dil.tex.sdk.UPLOAD_FREQUENCY";
    public static final String SERVICE_SET_SERVER_URL = "com.dalnetix.dil.tex.sdk.SET_SERVER_URL";
    public static final String SERVER_URL = "com.dalnetix.dil.tex.sdk.SERVER_URL";
    public static final String SERVICE_SET_MIN_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.SET_MIN_PACKET_SIZE";
    public static final String MIN_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.MIN_PACKET_SIZE";
    public static final String SERVICE_SET_MAX_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.SET_MAX_PACKET_SIZE";
    public static final String MAX_PACKET_SIZE = "com.dalnetix.dil.tex.sdk.MAX_PACKET_SIZE";
    public static final String SERVICE_SET_UID = "com.dalnetix.dil.tex.sdk.SET_UID";
    public static final String UID = "com.dalnetix.dil.tex.sdk.UID";
    public static final String SERVICE_SET_APP_NAME = "com.dalnetix.dil.tex.sdk.SET_APP_NAME";
    public static final String APP_NAME = "com.dalnetix.dil.tex.sdk.APP_NAME";
    public static final String SERVICE_START_TRACKING = "com.dalnetix.dil.tex.sdk.START_TRACKING";
    public static final String SERVICE_STOP_TRACKING = "com.dalnetix.dil.tex.sdk.STOP_TRACKING";
    public static final String TRIP_ID = "com.dalnetix.dil.tex.sdk.TRIP_ID";
    public static final String SERVICE_FORCE_FLUSH = "com.dalnetix.dil.tex.sdk.FORCE_FLUSH";
    /**
     * Defaults only hold until loadParameters runs in onCreate, which falls back to them when no
     * preference is stored.
     */
    private long mUploadFrequency = DEFAULT_UPLOAD_FREQ;
    private int mMinDataPoints = DEFAULT_MIN_PACKET_SIZE;
    private int mMaxDataPoints = DEFAULT_MAX_PACKET_SIZE;
    private String mUid = null;
    private String mAppName = null;
    /**
     * Holds the full endpoint including "/data"; while it is null sendData returns false without
     * contacting anything.
     */
    private String mServerUrl = null;
    /**
     * Trip currently being recorded; rows of this trip are held back until mMinDataPoints is
     * reached.
     */
    private String mTripId = null;
    private boolean mTracking = false;
    private ConnectivityManager mConnMgr;
    private AxaDataSqliteHelper mDatabaseHelper;
    /**
     * Multiplier on mUploadFrequency for the next scheduled run: 1, 2, 4, 8, 16, 32, then 60
     * because 64 is clamped to DEFAULT_BACKOFF_FACTOR_MAX.
     */
    private long mBackoffFactor = 1;
    private Handler mHandler;
    private Looper mLooper;
    /**
     * Main runnable of the service, in charge of uploading the data
     */
    private Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            startUploadBufferedData();
        }
    };

    /**
     * Network change broadcast listener
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.
                    CONNECTIVITY_ACTION)) {
                mLogger.debug("Network state message was broadcasted!");
                // A null active network means no network at all, so the pending upload is
                // cancelled.
                if (mConnMgr.getActiveNetworkInfo() == null) {
                    mLogger.debug("Connection status: no network!");
                    stopUpload();
                } else {
                    boolean isConnected = mConnMgr.getActiveNetworkInfo().isConnected();
                    mLogger.debug("Connection status: network, with connection: " + isConnected);
                    if (isConnected) {
                        startUpload();
                    } else {
                        stopUpload();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLogger.trace("onCreate() called");
        // The receiver is registered before mHandler exists, but broadcasts registered this way
        // are delivered on the main thread after onCreate returns, so startUpload and stopUpload
        // find the handler set.
        mConnMgr = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        mDatabaseHelper = AxaDataSqliteHelper.getInstance(this);
        //Load preferences
        loadParameters();
        //Start the handler in a new thread
        HandlerThread thread = new HandlerThread("UploaderServiceThread");
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This describes what will happen when service is triggered
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // restores settings from preferences.
        return START_STICKY;
    }

    @Override
    protected void handleAction(String action, Bundle extras) {
        if (SERVICE_SET_UPLOAD_FREQUENCY.equals(action)) {
            long uploadFrequency = extras.getLong(UPLOAD_FREQUENCY);
            // Zero or negative values are ignored, which also covers a missing extra because
            // getLong then returns 0.
            if (uploadFrequency > 0) {
                mUploadFrequency = uploadFrequency;
            }
        } else if (SERVICE_SET_SERVER_URL.equals(action)) {
            // The "/data" suffix is added here only; persistParameters stores the suffixed value,
            // so loadParameters must not add it again.
            mServerUrl = extras.getString(SERVER_URL) + "/data";
            mLogger.trace("Setting server URL to {}", mServerUrl);
        } else if (SERVICE_SET_UID.equals(action)) {
            mUid = extras.getString(UID);
        } else if (SERVICE_SET_APP_NAME.equals(action)) {
            mAppName = extras.getString(APP_NAME);
        } else if (SERVICE_SET_MIN_PACKET_SIZE.equals(action)) {
            // A missing extra reads as 0 and is ignored like any non-positive value.
            if (extras.getInt(MIN_PACKET_SIZE) > 0) {
                mMinDataPoints = extras.getInt(MIN_PACKET_SIZE);
            }
        } else if (SERVICE_SET_MAX_PACKET_SIZE.equals(action)) {
            int maxDP = extras.getInt(MAX_PACKET_SIZE);
            // Accepts 1 to 999; for example 1000 or 0 leaves the previous limit in place.
            if (maxDP < 1000 && maxDP > 0) {
                mMaxDataPoints = extras.getInt(MAX_PACKET_SIZE);
            }
        } else if (SERVICE_START_TRACKING.equals(action)) {
            mTripId = extras.getString(TRIP_ID);
            mTracking = true;
            startUpload();
        } else if (SERVICE_STOP_TRACKING.equals(action)) {
            // Stopping does not cancel the loop: it keeps sending remaining rows, now without
            // waiting for the minimum, until the queue is empty and the service stops itself.
            mTracking = false;
        } else if (SERVICE_FORCE_FLUSH.equals(action)) {
            // A flush only restarts the loop now with backoff reset; a current trip below the
            // minimum still waits while tracking.
            startUpload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogger.trace("onDestroy() called");
        // Parameters are saved here as well as when the queue empties, so settings changed during
        // the run survive.
        stopUpload();
        unregisterReceiver(mBroadcastReceiver);
        persistParameters();
        mLooper.quit();
    }

    /**
     * Start the service - slightly complicated to ensure first call of runnable is outside of the
     * main caller thread
     */
    private void startUpload() {
        mLogger.trace("startUpload() called");
        // Resetting the factor makes the first run after a reconnect or start use the base
        // frequency rather than a long backoff.
        updateBackoffForOutcome(true);
        // Removing and re-posting on the handler thread keeps at most one pending mUploadRunnable,
        // so a delayed run already queued is replaced by an immediate one instead of starting a
        // second loop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mUploadRunnable);
                mHandler.post(mUploadRunnable);
            }
        });
    }

    /**
     * Stop the service - the pending uploads are removed from the handler thread, outside of the
     * main caller thread
     */
    private void stopUpload() {
        mLogger.trace("stopUpload() called");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(mUploadRunnable);
            }
        });
    }

    /**
     * Schedule a new upload
     */
    private void scheduleNewUpload() {
        // Removal first keeps a single pending run even if a restart posted one meanwhile.
        mHandler.removeCallbacks(mUploadRunnable);
        // For example 1000 ms times a factor of 4 after two failures gives a 4000 ms wait.
        mHandler.postDelayed(mUploadRunnable, mUploadFrequency * mBackoffFactor);
    }

    private void startUploadBufferedData() {
        DataPoint dp;
        try {
            //Retrieve one trip in the processing queue
            ProcessingQueue firstProcessingQueue =
                    mDatabaseHelper.getProcessingQueueDao().queryBuilder().orderBy("timestamp",
                            true).queryForFirst();
            if (firstProcessingQueue == null) {
                //Nothing to process
                if (mTracking) {
                    mLogger.debug("No data in queue, but still tracking - rescheduling upload");
                    // While tracking, an empty queue is polled again at the scheduled delay.
                    scheduleNewUpload();
                    return;
                } else {
                    mLogger.debug("Stopping upload service - queue is completely empty and not "
                            + "tracking");
                    // The return skips the final scheduleNewUpload so no run remains queued after
                    // the service stops.
                    stopSelf();
                    persistParameters();
                    return;
                }
            }
            final String tripId = firstProcessingQueue.trip_id;
            // A null mTripId makes this false, so the trip is treated as finished and sent
            // regardless of size.
            boolean isCurrentTrip = firstProcessingQueue.trip_id.equals(mTripId);
            //Limit number of elements retrieved through the prepared query
            QueryBuilder<ProcessingQueue, Integer> queryBuilder = mDatabaseHelper.
                    getProcessingQueueDao().queryBuilder();
            // Up to mMaxDataPoints rows of that trip only, oldest first, so each request stays
            // within the size limit and later rows wait for the next run.
            PreparedQuery<ProcessingQueue> preparedQuery =
                    queryBuilder.limit((long) mMaxDataPoints).orderBy("timestamp", true).
                            where().eq("trip_id", tripId).prepare();
            //Retrieve all elements of a trip from the queue
            List<ProcessingQueue> processingQueue =
                    mDatabaseHelper.getProcessingQueueDao().query(preparedQuery);
            mLogger.trace("Process trip: {}, isCurrent: {}, queue: {}", tripId, isCurrentTrip,
                    processingQueue.size());
            // For example with a minimum of 100 and 40 queued rows: while tracking the current
            // trip waits; once tracking stops or the trip is older, the 40 rows are sent.
            if (mTracking && isCurrentTrip && processingQueue.size() < mMinDataPoints) {
                //Not enough data points to send and still tracking - let's wait and reschedule
                scheduleNewUpload();
                return;
            }
            //We have some data to send now!
            //Prepare the objects lists for the JSON
            List<FixLocation> locations = new ArrayList<FixLocation>();
            List<FixMotionComponent> motions = new ArrayList<FixMotionComponent>();
            List<FixTriggeredEvent> triggered = new ArrayList<FixTriggeredEvent>();
            List<FixObd2> obd2 = new ArrayList<FixObd2>();
            List<FixBattery> batteries = new ArrayList<FixBattery>();
            // One queue row may reference several fix types; each non-null reference goes into its
            // own list.
            for (ProcessingQueue fixData : processingQueue) {
                if (fixData.location != null) {
                    locations.add(fixData.location);
                }
                if (fixData.motion != null) {
                    motions.add(fixData.motion);
                }
                if (fixData.event != null) {
                    triggered.add(fixData.event);
                }
                if (fixData.obd2 != null) {
                    obd2.add(fixData.obd2);
                }
                if (fixData.battery != null) {
                    batteries.add(fixData.battery);
                }
            }
            dp = new DataPoint(this, mUid, mAppName, tripId, locations, motions, obd2, triggered,
                    batteries);
            // Export to JSON
            ObjectMapper mapper = new ObjectMapper();
            // Field visibility lets Jackson serialize fields without getters; NON_EMPTY leaves out
            // null values and empty lists.
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            String dataExport = mapper.writeValueAsString(dp);
            mLogger.debug("Enough point to send: {}", dp);
            // sendData adjusts mBackoffFactor itself on HTTP and I/O outcomes, so this method only
            // decides what to delete.
            boolean success = sendData(dataExport);
            //Handle success of upload
            if (success) {
                // Rows are removed only after a successful send; on failure they stay queued and
                // the same batch is read again on the next run.
                mDatabaseHelper.getLocationDao().delete(locations);
                mDatabaseHelper.getMotionDao().delete(motions);
                mDatabaseHelper.getTriggeredDao().delete(triggered);
                mDatabaseHelper.getObd2Dao().delete(obd2);
                mDatabaseHelper.getBatteryDao().delete(batteries);
                mDatabaseHelper.getProcessingQueueDao().delete(processingQueue);
            } else {
                mLogger.warn("Failed to send data, will try later, set backoff to {}s",
                        mUploadFrequency * mBackoffFactor / 1000);
            }
        } catch (SQLException e) {
            mLogger.warn("SQL Error", e);
        } catch (JsonProcessingException e) {
            mLogger.warn("Error in processing JSON", e);
        }
        // Reached after every send attempt or caught error, keeping the loop running; after a
        // success the factor was reset, so the next batch follows at the base frequency.
        scheduleNewUpload();
    }


    /**
     * Send gzip-compressed data to a specific REST service URL
     */
    private boolean sendData(String data) {
        // Returns true only when the server answers 204 No Content.
        boolean success = false;
        // No request and no backoff change happen here, so retries continue at the current delay.
        if (mServerUrl == null) {
            mLogger.error("The server URL is not set.");
            System.err.println("The server URL is not set");
        } else {
            URL url = null;
            try {
                url = new URL(mServerUrl);
            } catch (MalformedURLException ex) {
                //This should never happen
                mLogger.error("The server URL is malformed.");
                throw new RuntimeException(ex);
            }
            HttpURLConnection urlConnection = null;
            // Process server response
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The body is the JSON string compressed by StringUtils.compress, and this header
                // declares that encoding to the server.
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                urlConnection.connect();
                // Sending the data
                urlConnection.getOutputStream().write(StringUtils.compress(data));
                urlConnection.getOutputStream().close();
                //Handle response
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                    urlConnection.getResponseCode();
                    mLogger.warn("Error: {}", urlConnection.getResponseCode());
                    updateBackoffForOutcome(false);
                } else {
                    mLogger.debug("Success");
                    success = true;
                    updateBackoffForOutcome(true);
                }
            } catch (EOFException e) {
                mLogger.debug("EOFError for getResponseCode()");
                updateBackoffForOutcome(false);
            } catch (ConnectException e) {
                mLogger.debug("ConnectException for getResponseCode()");
                updateBackoffForOutcome(false);
            } catch (IOException e) {
                mLogger.debug("IOException", e);
                updateBackoffForOutcome(false);
            } finally {
                // The connection may still be null if openConnection threw, hence the check.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return success;
    }

    /**
     * Update backoff value based on response outcome
     *
     * @param success was the outcome a success
     */
    private void updateBackoffForOutcome(boolean success) {
        if (success) {
            mBackoffFactor = 1;
        } else {
            // Doubling with a ceiling: a factor of 32 becomes 64, clamped to 60, and stays there
            // until a success.
            mBackoffFactor = Math.min(DEFAULT_BACKOFF_FACTOR_MAX, 2 * mBackoffFactor);
        }
    }

    /**
     * Load parameters of this class from preferences
     */
    private void loadParameters() {
        SharedPreferences prefs = getSharedPreferences(UPLOADER_PREFS, MODE_PRIVATE);
        // Strings stored as null were removed by persistParameters, so they come back as the null
        // default.
        mServerUrl = prefs.getString(SERVER_URL, null);
        mUid = prefs.getString(UID, null);
        mAppName = prefs.getString(APP_NAME, null);
        mTripId = prefs.getString(TRIP_ID, null);
        mUploadFrequency = prefs.getLong(UPLOAD_FREQUENCY, DEFAULT_UPLOAD_FREQ);
        mMinDataPoints = prefs.getInt(MIN_PACKET_SIZE, DEFAULT_MIN_PACKET_SIZE);
        mMaxDataPoints = prefs.getInt(MAX_PACKET_SIZE, DEFAULT_MAX_PACKET_SIZE);
    }

    /**
     * Save parameters of this class through preferences
     */
    private void persistParameters() {
        SharedPreferences prefs = getSharedPreferences(UPLOADER_PREFS, MODE_PRIVATE);
        // apply writes asynchronously; putString with a null value removes the key, which
        // loadParameters reads back as null.
        prefs.edit()
                .putString(SERVER_URL, mServerUrl)
                .putString(UID, mUid)
                .putString(APP_NAME, mAppName)
                .putString(TRIP_ID, mTripId)
                .putLong(UPLOAD_FREQUENCY, mUploadFrequency)
                .putInt(MIN_PACKET_SIZE, mMinDataPoints)
                .putInt(MAX_PACKET_SIZE, mMaxDataPoints)
                .apply();
    }
}
