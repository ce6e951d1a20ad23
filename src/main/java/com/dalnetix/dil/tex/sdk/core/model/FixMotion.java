/*
 * Combines gravity, linear acceleration and gyroscope components that share a timestamp into one
 * point, keeping the last component of each sensor type.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.hardware.Sensor;

import com.fasterxml.jackson.annotation.JsonIgnore;

// Facade for a single Do "point"
public class FixMotion {

    @JsonIgnore
    long timestamp;
    @JsonIgnore
    int eventsMask;

    FixMotionComponent gravity;
    FixMotionComponent acceleration;
    FixMotionComponent rotation_rate;


    /**
     * A component of any other sensor type still updates the timestamp and the mask without being
     * stored, and the OR gathers the events of every merged component.
     */
    public void addEvent(FixMotionComponent event) {
        switch (event.sensorType) {
            case Sensor.TYPE_GRAVITY:
                this.gravity = event;
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                this.acceleration = event;
                break;
            case Sensor.TYPE_GYROSCOPE:
                this.rotation_rate = event;
                break;
        }
        this.timestamp = event.timestamp;
        this.eventsMask |= event.eventsMask;
    }
}
