/*
 * Maps one recorded sensor event to a row of trip_events, holding its type name, the timestamp
 * taken from the broadcast and a required link to its Trip. TripDatabase creates these rows and
 * reads them back ordered by timestamp.
 */
package com.dalnetix.dil.tex.sdk.tripdb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trip_events")
public class TripEvent {
    /**
     * The database assigns this id on insert.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    long timestamp;

    @DatabaseField
    String type;

    /**
     * The reference is stored as the trip's guid in column trip_id, and a row cannot be saved
     * without it.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    Trip trip;

    public TripEvent() {
        // ORMLite needs a no-arg constructor
    }

    public TripEvent(Trip trip, String type, long timestamp) {
        this.trip = trip;
        this.type = type;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return timestamp + " " + type;
    }
}
