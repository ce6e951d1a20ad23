/*
 * Maps one position fix to a row of trip_locations, tied to its Trip. The constructor passes
 * latitude and longitude through DataPoint.lessAccuracy before storing them, and takes the fix
 * time from the Location. TripDatabase inserts these rows while recording and lists them by
 * timestamp.
 */
package com.dalnetix.dil.tex.sdk.tripdb;

import android.location.Location;

import com.dalnetix.dil.tex.sdk.core.model.DataPoint;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trip_locations")
public class TripLocation {
    /**
     * The database assigns this id on insert.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    double latitude;

    @DatabaseField
    double longitude;

    @DatabaseField
    long timestamp;

    /**
     * The reference is saved as the trip's guid in column trip_id; TripDatabase deletes these rows
     * before their trip.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    Trip trip;

    public TripLocation() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * The Location must be non-null, because each coordinate is read from it right away.
     */
    public TripLocation(Trip trip, Location location) {
        this.trip = trip;
        this.latitude = DataPoint.lessAccuracy(location.getLatitude());
        this.longitude = DataPoint.lessAccuracy(location.getLongitude());
        // Location.getTime is the fix time in milliseconds since the Unix epoch, not the time the
        // row is written.
        this.timestamp = location.getTime();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return timestamp + " " + latitude + " " + longitude;
    }
}
