// Stand-in for Google Play services' AdvertisingIdClient (an ad service that can't be had here):
// gives this process one random advertising id, with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // There is no main-thread check here. Play services throws IllegalStateException there.
        return new Info(ID, false);
    }
}
