package com.ad4screen.sdk.service.modules.event.model;

/**
 * A service the track reply interrupts: its name, its frequency (seconds) and the date the period
 * starts from.
 */
public class ServiceInterruption {
    /**
     * A plain holder; whoever builds it sets every public field.
     */
    public String serviceName;
    public int frequency;
    public long date;
}
