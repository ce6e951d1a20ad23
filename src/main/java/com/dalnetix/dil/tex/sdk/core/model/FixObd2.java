/*
 * ORMLite row for one OBD2 sample. The timestamp is taken when the object is created, the readings
 * are filled in through setters, and trip_id must be set before insert because its column does not
 * allow null.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

// Bag for OBD2 readings
@DatabaseTable(tableName = "obd2")
public class FixObd2 {
    @JsonIgnore
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    int speed;
    @DatabaseField
    int rpm;
    @DatabaseField
    float load;
    @DatabaseField
    int temp;
    @JsonIgnore
    @DatabaseField
    long timestamp = new Date().getTime();
    @JsonIgnore
    @DatabaseField(canBeNull = false)
    String trip_id;

    public void setSpeed(int kmPerH) {
        this.speed = kmPerH;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public void setLoad(float load) {
        this.load = load;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }
}
