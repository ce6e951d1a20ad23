/*
 * Records trips into the local ORMLite database by listening to broadcasts, and offers lookup and
 * delete operations over the stored data. After recordTrips(true), a single receiver handles four
 * actions. A track start inserts a Trip and keeps it in mCurrentTrip. Locations and events are
 * stored only while their trip id matches that trip. A track stop writes the end time and clears
 * the current trip. Readers look a trip up by guid first, so unknown ids yield empty lists rather
 * than queries.
 */
package com.dalnetix.dil.tex.sdk.tripdb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripDatabase {

    private static final Logger mLogger = LoggerFactory.getLogger(TripDatabase.class);
    /**
     * Holds the one process-wide instance; getService creates it lazily.
     */
    private static TripDatabase sInstance;

    private Context mContext;
    /**
     * Records whether the receiver is registered, so that recordTrips never registers it twice or
     * unregisters it when it was never registered.
     */
    private boolean mRecordingTrip;
    private TripDbSqliteHelper mDatabaseHelper;
    /**
     * Holds the trip being recorded, or null between a stop and the next start; both the receiver
     * and removeTrip read it.
     */
    private Trip mCurrentTrip;
    private BroadcastHub mBroadcastHub;

    private TripDatabase(Context context) {
        mContext = context;
        mCurrentTrip = null;
        mRecordingTrip = false;
        mDatabaseHelper = TripDbSqliteHelper.getInstance(mContext);
        mBroadcastHub = BroadcastHub.getHub(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. It keeps the
     * application context rather than the caller's, and later calls ignore their argument.
     */
    public static synchronized TripDatabase getService(Context context) {
        if (sInstance == null)
            sInstance = new TripDatabase(context.getApplicationContext());
        return sInstance;
    }

    public void recordTrips(boolean record) {
        mLogger.trace("recordTrips() called");
        if (record == mRecordingTrip) {
            mLogger.debug("Trip recording was already enabled, skipping");
            return;
        }
        mRecordingTrip = record;
        if (mRecordingTrip) {
            mLogger.debug("Registering broadcast receiver to record trips");
            // All four actions go to the same receiver, which tells them apart by the intent
            // action.
            mBroadcastHub.registerTrackStart(mBroadcastReceiver);
            mBroadcastHub.registerSensorLocation(mBroadcastReceiver);
            mBroadcastHub.registerTrackStop(mBroadcastReceiver);
            mBroadcastHub.registerSensorEvent(mBroadcastReceiver);
        } else {
            mBroadcastHub.unregisterTrackStart(mBroadcastReceiver);
            mBroadcastHub.unregisterSensorLocation(mBroadcastReceiver);
            mBroadcastHub.unregisterTrackStop(mBroadcastReceiver);
            mBroadcastHub.unregisterSensorEvent(mBroadcastReceiver);
        }
    }

    /**
     * Any SQLException while writing is logged and rethrown unchecked, so it propagates out of
     * onReceive instead of being swallowed.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalnetix.dil.tex.sdk.core.action_track_start".equals(action)) {
                String tripId = intent.getStringExtra("com.dalnetix.dil.tex.sdk.core.extra_track_start_tripid");
                // A start replaces whatever trip was current, and the trip id comes from the
                // intent extra.
                mCurrentTrip = new Trip(tripId);
                // The start time is the moment the broadcast is received on this device, not a
                // time carried by the intent.
                mCurrentTrip.setStartTimestamp(new Date());
                try {
                    mLogger.debug("Creating new Trip in database for {}", tripId);
                    mDatabaseHelper.getTripDao().create(mCurrentTrip);
                } catch (SQLException e) {
                    mLogger.error("SQL Error", e);
                    throw new RuntimeException(e);
                }
            } else if ("com.dalnetix.dil.tex.sdk.core.action_track_stop".equals(action)) {
                // A stop with no current trip does nothing.
                if (mCurrentTrip != null) {
                    mCurrentTrip.setEndTimestamp(new Date());
                    try {
                        mDatabaseHelper.getTripDao().update(mCurrentTrip);
                    } catch (SQLException e) {
                        mLogger.error("SQL Error", e);
                        throw new RuntimeException(e);
                    }
                    // The trip is cleared only after its end time is saved, so any later location
                    // or event with this id is logged and dropped.
                    mCurrentTrip = null;
                }
            } else if ("com.dalnetix.dil.tex.sdk.core.action_sensor_location".equals(action)) {
                String tripId = intent.getStringExtra("com.dalnetix.dil.tex.sdk.core.extra_sensor_location_tripid");
                Location location = intent.getParcelableExtra("com.dalnetix.dil.tex.sdk.core.extra_sensor_location_data");
                if (mCurrentTrip == null) {
                    mLogger.warn("Received tripId {} to store, but no ongoing trip, ignoring", tripId);
                } else if (tripId.equals(mCurrentTrip.getGuid())) {
                    TripLocation tripLocation = new TripLocation(mCurrentTrip, location);
                    try {
                        mDatabaseHelper.getTripLocationDao().create(tripLocation);
                    } catch (SQLException e) {
                        mLogger.error("SQL Error", e);
                        throw new RuntimeException(e);
                    }
                } else {
                    mLogger.warn("Received tripId {} to store but current trip is {}", tripId, mCurrentTrip.getGuid());
                }
            } else if ("com.dalnetix.dil.tex.sdk.core.action_sensor_event".equals(action)) {
                String tripId = intent.getStringExtra("com.dalnetix.dil.tex.sdk.core.extra_sensor_event_tripid");
                // The timestamp falls back to 0 when the intent has no timestamp extra, and that 0
                // is stored as is.
                long timestamp = intent.getLongExtra("com.dalnetix.dil.tex.sdk.core.extra_sensor_event_timestamp", 0);
                String type = intent.getStringExtra("com.dalnetix.dil.tex.sdk.core.extra_sensor_event_type");
                if (mCurrentTrip == null) {
                    mLogger.warn("Received tripId {} to store, but no ongoing trip, ignoring", tripId);
                } else if (tripId.equals(mCurrentTrip.getGuid())) {
                    mLogger.debug("Received event {} to store", type);
                    // START and STOP are compared by enum name, and returning here ends onReceive
                    // without writing a row.
                    if (Event.START.name().equals(type) || Event.STOP.name().equals(type)) {
                        return; // start and stop are not stored as trip events
                    }
                    TripEvent tripEvent = new TripEvent(mCurrentTrip, type, timestamp);
                    try {
                        mDatabaseHelper.getTripEventDao().create(tripEvent);
                    } catch (SQLException e) {
                        mLogger.error("SQL Error", e);
                        throw new RuntimeException(e);
                    }
                } else {
                    mLogger.warn("Received tripId {} to store but current trip is {}", tripId, mCurrentTrip.getGuid());
                }
            }
        }
    };

    /**
     * Returns true only when the trip exists, is not the one being recorded, and all three deletes
     * finish without an SQLException. It returns false when the trip is unknown, ongoing, or on a
     * database error.
     */
    public boolean removeTrip(String tripId) {
        mLogger.trace("removeTrip() called with tripId: {}", tripId);
        // check if we have this trip in local database
        Trip trip = getTrip(tripId);
        if (trip != null) {
            // do not delete while ongoing
            if (mCurrentTrip != null && trip.getGuid().equals(mCurrentTrip.getGuid())) {
                mLogger.warn("You should not try to delete a trip while it is ongoing");
            } else {
                // Location and event rows are deleted before the trip because they hold a non-null
                // foreign reference to it.
                try {
                    // we will need to delete trip locations first
                    DeleteBuilder<TripLocation, Integer> deleteBuilder =
                            mDatabaseHelper.getTripLocationDao().deleteBuilder();
                    // Passing the Trip object matches on its id; trip_id is ORMLite's default
                    // column name for the foreign field "trip".
                    deleteBuilder.where().eq("trip_id", trip);
                    deleteBuilder.delete();

                    // same for trip events
                    DeleteBuilder<TripEvent, Integer> eventDeleteBuilder =
                            mDatabaseHelper.getTripEventDao().deleteBuilder();
                    eventDeleteBuilder.where().eq("trip_id", trip);
                    eventDeleteBuilder.delete();

                    // now we remove the trip
                    mDatabaseHelper.getTripDao().delete(trip);
                    return true;
                } catch (SQLException e) {
                    mLogger.error("Error", e);
                }
            }
        }
        return false;
    }

    /**
     * Returns the trip's locations in ascending timestamp order. The result is an empty list,
     * never null, when the trip is unknown or the query fails.
     */
    public List<TripLocation> getTripLocations(String tripId) {
        Trip trip = getTrip(tripId);
        if (trip == null) {
            return new ArrayList<>();
        }
        List<TripLocation> locations = null;
        try {
            PreparedQuery<TripLocation> preparedQuery =
                    mDatabaseHelper.getTripLocationDao().queryBuilder().orderBy("timestamp", true).where()
                            .eq("trip_id", trip).prepare();
            locations = mDatabaseHelper.getTripLocationDao().query(
                    preparedQuery);
        } catch (SQLException e) {
            mLogger.error("Error", e);
        }
        if (locations == null) {
            locations = new ArrayList<>();
        }
        return locations;
    }

    /**
     * Works the same way as getTripLocations, but reads trip_events; START and STOP never appear
     * here because the receiver skips them.
     */
    public List<TripEvent> getTripEvents(String tripId) {
        Trip trip = getTrip(tripId);
        if (trip == null) {
            return new ArrayList<>();
        }
        List<TripEvent> events = null;
        try {
            PreparedQuery<TripEvent> preparedQuery =
                    mDatabaseHelper.getTripEventDao().queryBuilder().orderBy("timestamp", true).where()
                            .eq("trip_id", trip).prepare();
            events = mDatabaseHelper.getTripEventDao().query(
                    preparedQuery);
        } catch (SQLException e) {
            mLogger.error("Error", e);
        }
        if (events == null) {
            events = new ArrayList<>();
        }
        return events;
    }

    /**
     * Unlike the per-trip lists, this returns null when the query throws.
     */
    public List<Trip> listTrips() {
        List<Trip> trips = null;
        try {
            trips = mDatabaseHelper.getTripDao().queryForAll();
        } catch (SQLException e) {
            mLogger.error("Error", e);
        }
        return trips;
    }

    /**
     * Queries the primary-key column and returns the first match. It returns null when nothing
     * matches or when the query throws.
     */
    public Trip getTrip(String tripId) {
        List<Trip> trips = null;
        try {
            trips = mDatabaseHelper.getTripDao().queryForEq("guid", tripId);
        } catch (SQLException e) {
            mLogger.error("Error", e);
        }
        if (trips != null && trips.size() != 0) {
            return trips.get(0);
        }
        return null;
    }
}
