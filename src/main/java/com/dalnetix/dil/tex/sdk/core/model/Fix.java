/*
 * Collects every kind of reading recorded at one timestamp. Each setter or adder stores its
 * reading, copies that reading's timestamp, and adds lower-case event names to a set, so repeated
 * names collapse into one.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import java.util.HashSet;
import java.util.Set;

// Data recorded at one timestamp
public class Fix {
    private FixLocation location;
    private FixMotion motion;
    private FixObd2 obd2;
    private FixBattery battery;
    long timestamp;
    Set<String> event = new HashSet<>();

    public void setLocation(FixLocation location) {
        this.location = location;
        this.timestamp = location.timestamp;
        // A location flagged as a speed event adds "speed" to the event names.
        if(location.isSpeedEvent)
            this.event.add(Event.SPEED.json());
    }

    /**
     * Components are merged into one lazily created FixMotion, and the loop below checks only this
     * component's own mask.
     */
    public void addMotionEvent(FixMotionComponent data) {
        if (this.motion == null)
            this.motion = new FixMotion();
        this.motion.addEvent(data);
        this.timestamp = motion.timestamp;
        for (Event event : Event.values()) {
            // Bit n stands for the Event with ordinal n; for example, mask 5 (bits 0 and 2) adds
            // "acceleration" and "speed".
            if ((data.eventsMask & (1 << event.ordinal())) != 0) {
                this.event.add(event.json());
            }
        }
    }
    public void setObd2(FixObd2 o) {
        this.obd2 = o;
        this.timestamp = obd2.timestamp;
    }

    public void addTriggeredEvent(FixTriggeredEvent event) {
        this.event.add(event.event.json());
        this.timestamp = event.timestamp;
    }

    public void setBattery(FixBattery battery) {
        this.battery = battery;
        this.timestamp = battery.timestamp;
    }

}
