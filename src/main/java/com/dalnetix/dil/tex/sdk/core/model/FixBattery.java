/*
 * ORMLite row for one battery sample of a trip. Level and state go into JSON, while id, timestamp
 * and trip_id are kept out of it.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

// Bag for phone's battery level
@DatabaseTable(tableName = "battery")
public class FixBattery {
    public enum BatteryState {plugged, unplugged, unknown}

    @JsonIgnore
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    int level;
    @DatabaseField
    BatteryState state;
    @JsonIgnore
    @DatabaseField
    long timestamp;
    @JsonIgnore
    @DatabaseField(canBeNull = false)
    String trip_id;

    public FixBattery() { } // ORMLite needs a no-arg constructor

    public FixBattery(String tripId, int level, BatteryState state) {
        trip_id = tripId;
        // Wall-clock milliseconds at the moment the sample object is constructed.
        timestamp = new Date().getTime();
        this.level = level;
        this.state = state;
    }

}
