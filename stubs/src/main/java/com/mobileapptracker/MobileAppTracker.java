// Stand-in for the MobileAppTracker attribution SDK (an ad-attribution service that can't be had
// here): it keeps what it is given; sessions are counted, not sent anywhere.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

/**
 * In this stub, measureSession only raises a counter, whereas the real tracker reports each
 * session to its attribution service; the ids kept here are never sent.
 */
public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    private final Context mContext;
    private final String mAdvertiserId;
    private final String mConversionKey;
    private String mReferralSource;
    private String mGoogleAdvertisingId;
    private boolean mLimitAdTracking;
    private int mSessions;

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        mContext = context;
        mAdvertiserId = advertiserId;
        mConversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new MobileAppTracker(context.getApplicationContext(), advertiserId, conversionKey);
        }
        return sInstance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setReferralSources(Activity activity) {
        mReferralSource = activity.getCallingPackage();
    }

    public synchronized void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
        mGoogleAdvertisingId = advertisingId;
        mLimitAdTracking = limitAdTracking;
    }

    public synchronized void measureSession() {
        mSessions++;
    }
}
