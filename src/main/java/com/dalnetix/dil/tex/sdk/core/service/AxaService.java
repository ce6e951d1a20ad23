package com.dalnetix.dil.tex.sdk.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dalnetix.dil.tex.sdk.core.model.Event;

/**
 * Base of the SDK services: every command arrives as an intent action (see ServiceMessager) and is
 * handed to handleAction with the intent's extras.
 */
public abstract class AxaService extends Service {

    /**
     * Told by the trackers about what they detect.
     */
    public interface TrackerDelegate {
        void onEventDetected(Event event);

        void onObd2ConnectionChange();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings a null intent, and a plain start has no action.
        if (intent != null && intent.getAction() != null) {
            Bundle extras = intent.getExtras();
            // An empty Bundle stands in for missing extras, so handlers need no null check.
            handleAction(intent.getAction(), extras != null ? extras : new Bundle());
        }
        // Always sticky: a killed service is restarted with a null intent, which the check above
        // skips.
        return START_STICKY;
    }

    /**
     * Called on the main thread, since onStartCommand runs there.
     */
    protected abstract void handleAction(String action, Bundle extras);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
