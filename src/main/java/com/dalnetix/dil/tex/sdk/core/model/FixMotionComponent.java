package com.dalnetix.dil.tex.sdk.core.model;

import android.hardware.SensorEvent;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

// A numeric triple and associated events
@DatabaseTable(tableName = "motionComponents")
public class FixMotionComponent {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    float x, y, z;
    @JsonIgnore
    @DatabaseField(canBeNull = false)
    String trip_id;

    // Events where one (or more of the values of this component) influenced a trigger
    // Allows for coupling multiple Event types considering a single motion component
    @JsonIgnore
    @DatabaseField
    int eventsMask;

    @JsonIgnore
    @DatabaseField
    int sensorType;
    @JsonIgnore
    @DatabaseField
    long timestamp;

    public FixMotionComponent() {} // ORMLite needs a no-arg constructor

    public FixMotionComponent(String tripId, SensorEvent data) {
        trip_id = tripId;
        x = DataPoint.lessAccuracy(data.values[0]);
        y = DataPoint.lessAccuracy(data.values[1]);
        z = DataPoint.lessAccuracy(data.values[2]);
        sensorType = data.sensor.getType();
        // SensorEvent.timestamp is in nanoseconds, not the wall-clock milliseconds of battery and
        // OBD2 rows.
        timestamp = data.timestamp;
    }

    /**
     * Sets the bit at the event's ordinal, and repeating it has no further effect: SPEED (ordinal
     * 2) sets 4.
     */
    public void addEvent (Event event) {
        eventsMask |= (1 << event.ordinal());
    }
}
