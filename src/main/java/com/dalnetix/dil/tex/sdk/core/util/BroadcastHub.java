/*
 * Sends and receives the SDK's notifications inside the app process through LocalBroadcastManager.
 * Each of six actions has a broadcast method that builds an intent with its extras and a register
 * method that subscribes a receiver to that action alone. Track start and stop carry a trip id,
 * sensor location carries a trip id and a Location, and sensor event carries a trip id, a
 * timestamp and an event name. Auto start and stop carry no extras. One shared hub is built from
 * the application context.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.core.model.Event;

public class BroadcastHub {

    /**
     * Every action and extra key begins with this prefix, so receivers must match on these
     * constants, not on the bare names.
     */
    private static final String PREFIX = "com.dalnetix.dil.tex.sdk.core.";

    // track_start
    public static final String ACTION_TRACK_START = PREFIX + "action_track_start";
    public static final String EXTRA_TRACK_START_TRIPID = PREFIX + "extra_track_start_tripid";
    // track_stop
    public static final String ACTION_TRACK_STOP = PREFIX + "action_track_stop";
    public static final String EXTRA_TRACK_STOP_TRIPID = PREFIX + "extra_track_stop_tripid";
    // sensor_location
    public static final String ACTION_SENSOR_LOCATION = PREFIX + "action_sensor_location";
    public static final String EXTRA_SENSOR_LOCATION_TRIPID = PREFIX + "extra_sensor_location_tripid";
    public static final String EXTRA_SENSOR_LOCATION_DATA = PREFIX + "extra_sensor_location_data";
    // sensor_event
    public static final String ACTION_SENSOR_EVENT = PREFIX + "action_sensor_event";
    public static final String EXTRA_SENSOR_EVENT_TRIPID = PREFIX + "extra_sensor_event_tripid";
    public static final String EXTRA_SENSOR_EVENT_TIMESTAMP = PREFIX + "extra_sensor_event_timestamp";
    public static final String EXTRA_SENSOR_EVENT_TYPE = PREFIX + "extra_sensor_event_type";
    // auto_start
    public static final String ACTION_AUTO_START = PREFIX + "action_auto_start";
    // auto_stop
    public static final String ACTION_AUTO_STOP = PREFIX + "action_auto_stop";

    /**
     * Created on the first getHub call and kept for the process, so every caller sends and
     * registers through the same manager.
     */
    private static BroadcastHub sInstance;
    private LocalBroadcastManager mBroadcastManager;

    private BroadcastHub(Context context) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Synchronized so only one hub is built; the context is read only on that first call.
     */
    public static synchronized BroadcastHub getHub(Context context) {
        if (sInstance == null) {
            sInstance = new BroadcastHub(context.getApplicationContext());
        }
        return sInstance;
    }

    /*
     * TRACK START
     */
    public void broadcastTrackStart(String tripId) {
        Intent intent = new Intent(ACTION_TRACK_START);
        // Receivers read the trip id with getStringExtra using the matching EXTRA constant; the
        // stop and location broadcasts follow the same pattern.
        intent.putExtra(EXTRA_TRACK_START_TRIPID, tripId);
        mBroadcastManager.sendBroadcast(intent);
    }

    public void registerTrackStart(BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_TRACK_START));
    }

    /**
     * LocalBroadcastManager.unregisterReceiver removes the receiver from every filter it was
     * registered with, so all the unregister methods here behave the same way. A receiver
     * registered for several actions is removed from all of them at once.
     */
    public void unregisterTrackStart(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    /*
     * TRACK STOP
     */
    public void broadcastTrackStop(String tripId) {
        Intent intent = new Intent(ACTION_TRACK_STOP);
        intent.putExtra(EXTRA_TRACK_STOP_TRIPID, tripId);
        mBroadcastManager.sendBroadcast(intent);
    }

    public void registerTrackStop(BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_TRACK_STOP));
    }

    public void unregisterTrackStop(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    /*
     * SENSOR LOCATION
     */
    public void broadcastSensorLocation(Location location, String trip) {
        Intent intent = new Intent(ACTION_SENSOR_LOCATION);
        intent.putExtra(EXTRA_SENSOR_LOCATION_TRIPID, trip);
        // Location is Parcelable, so receivers read it with
        // getParcelableExtra(EXTRA_SENSOR_LOCATION_DATA).
        intent.putExtra(EXTRA_SENSOR_LOCATION_DATA, location);
        mBroadcastManager.sendBroadcast(intent);
    }

    public void registerSensorLocation(BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_SENSOR_LOCATION));
    }

    public void unregisterSensorLocation(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    /*
     * SENSOR EVENT
     */
    public void broadcastSensorEvent(Event event, long timestamp, String tripid) {
        Intent intent = new Intent(ACTION_SENSOR_EVENT);
        intent.putExtra(EXTRA_SENSOR_EVENT_TRIPID, tripid);
        // Stored as a long, so receivers must use getLongExtra to read it.
        intent.putExtra(EXTRA_SENSOR_EVENT_TIMESTAMP, timestamp);
        // Only the enum constant's name is sent, and receivers turn it back with Event.valueOf. A
        // null event throws here before anything is broadcast.
        intent.putExtra(EXTRA_SENSOR_EVENT_TYPE, event.name());
        mBroadcastManager.sendBroadcast(intent);
    }

    public void registerSensorEvent(BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_SENSOR_EVENT));
    }

    public void unregisterSensorEvent(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    /*
     * AUTO START
     */
    public void broadcastAutoStart() {
        // Auto start and stop carry no extras; the action alone is the message.
        Intent intent = new Intent(ACTION_AUTO_START);
        mBroadcastManager.sendBroadcast(intent);
    }

    public void registerAutoStart(BroadcastReceiver receiver) {
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_AUTO_START));
    }

    public void unregisterAutoStart(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }

    /*
     * AUTO STOP
     */
    public void broadcastAutoStop() {
        Intent intent = new Intent(ACTION_AUTO_STOP);
        mBroadcastManager.sendBroadcast(intent);
    }

    public void registerAutoStop(BroadcastReceiver receiver) {
        // As with every register method here, the filter matches a single action, so a receiver
        // that wants several actions must be registered once per action.
        mBroadcastManager.registerReceiver(receiver, new IntentFilter(ACTION_AUTO_STOP));
    }

    public void unregisterAutoStop(BroadcastReceiver receiver) {
        mBroadcastManager.unregisterReceiver(receiver);
    }
}
