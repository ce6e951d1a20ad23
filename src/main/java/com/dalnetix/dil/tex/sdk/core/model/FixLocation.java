/*
 * ORMLite row for one location reading of a trip. The constructor rounds every numeric value of
 * the Android Location to six decimals through DataPoint.lessAccuracy and keeps the reading's own
 * time as its timestamp. id, timestamp, trip_id and isSpeedEvent are left out of JSON.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

// Bag for GPS data
@DatabaseTable(tableName = "locations")
public class FixLocation {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    double latitude;
    @DatabaseField
    double longitude;
    @DatabaseField
    float precision;
    @DatabaseField
    float speed;
    @DatabaseField
    float bearing;
    @DatabaseField
    double altitude;
    @JsonIgnore
    @DatabaseField
    long timestamp;
    @JsonIgnore
    @DatabaseField(canBeNull = false)
    String trip_id;
    /**
     * When true, Fix.setLocation adds "speed" to the event names of the matching fix.
     */
    @JsonIgnore
    @DatabaseField
    boolean isSpeedEvent;

    public FixLocation() { } // ORMLite needs a no-arg constructor

    public FixLocation(String tripId, Location loc, boolean isSpeedEvent) {
        this.trip_id = tripId;
        this.latitude = DataPoint.lessAccuracy(loc.getLatitude());
        this.longitude = DataPoint.lessAccuracy(loc.getLongitude());
        // Accuracy, speed and bearing are floats, so the float overload of lessAccuracy rounds
        // them.
        this.precision = DataPoint.lessAccuracy(loc.getAccuracy());
        this.speed = DataPoint.lessAccuracy(loc.getSpeed());
        this.bearing = DataPoint.lessAccuracy(loc.getBearing());
        this.altitude = DataPoint.lessAccuracy(loc.getAltitude());
        // The time the location was fixed, in milliseconds since the epoch, not the time this row
        // is built.
        this.timestamp = loc.getTime();
        this.isSpeedEvent = isSpeedEvent;
    }
}
