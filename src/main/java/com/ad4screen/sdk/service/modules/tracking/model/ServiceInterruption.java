package com.ad4screen.sdk.service.modules.tracking.model;

/**
 * A basic data class holding an event id, its dispatch flag and a timestamp.
 */
public class ServiceInterruption {

    /**
     * Event id
     */
    public String id;

    /**
     * Dispatch flag
     */
    public int dispatch;

    /**
     * Timestamp
     */
    public long timestamp;
}
