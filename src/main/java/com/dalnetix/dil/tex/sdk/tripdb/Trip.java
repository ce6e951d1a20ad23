/*
 * An ORMLite-mapped row of the "trip" table, identified by a string guid, with start and end dates
 * that TripDatabase sets when a track starts and stops. Location and event rows refer to it by
 * that guid.
 */
package com.dalnetix.dil.tex.sdk.tripdb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "trip")
public class Trip {
    /**
     * This is the primary key and may not be null; only the one-argument constructor sets it in
     * code, and ORMLite fills it when reading rows.
     */
    @DatabaseField(id = true, canBeNull = false)
    String guid;

    @DatabaseField
    Date start;

    @DatabaseField
    Date end;

    @DatabaseField
    String summary;

    public Trip() {
    }

    public Trip(String tripId) {
        this.guid = tripId;
    }

    public String getGuid() {
        return guid;
    }

    public void setStartTimestamp(Date startTimestamp) {
        this.start = startTimestamp;
    }

    public Date getStartTimestamp() {
        return start;
    }

    public void setEndTimestamp(Date endTimestamp) {
        this.end = endTimestamp;
    }

    public Date getEndTimestamp() {
        return end;
    }

    @Override
    public String toString() {
        return guid;
    }

    /**
     * Returns a random UUID in its standard 36-character text form, such as a value for the trip
     * id passed to the one-argument constructor.
     */
    public static String generateTripId() {
        UUID tripId = UUID.randomUUID();
        return tripId.toString();
    }
}
