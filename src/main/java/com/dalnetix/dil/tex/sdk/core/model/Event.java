/*
 * Trip event kinds; the ordinals serve as bit positions in stored event masks.
 */
package com.dalnetix.dil.tex.sdk.core.model;

public enum Event {
    ACCELERATION, ROTATION, SPEED, START, STOP, OTHER, CALL_IDLE, CALL_BUSY, CALL_RINGING,
    SMS_SENT, SMS_RECEIVED, AUTO_START, AUTO_STOP;

    public String json() {
        return toString().toLowerCase();
    }
}
