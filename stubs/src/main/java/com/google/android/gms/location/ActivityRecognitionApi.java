// Stand-in for Google Play services' ActivityRecognitionApi (the library can't be had here):
// there is no recognition service behind it; it keeps the PendingIntent that updates would be
// sent to (an ActivityRecognitionResult put in an Intent with ActivityRecognitionResult.putTo).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {
    private PendingIntent mPendingIntent;

    /**
     * Client and interval are ignored; no update is ever sent.
     */
    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        mPendingIntent = callbackIntent;
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent != null && callbackIntent.equals(mPendingIntent)) {
            mPendingIntent = null;
        }
    }

    /** The PendingIntent updates go to, or null when none is requested. */
    public synchronized PendingIntent getPendingIntent() {
        return mPendingIntent;
    }
}
