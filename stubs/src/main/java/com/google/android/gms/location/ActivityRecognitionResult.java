// Stand-in for Google Play services' ActivityRecognitionResult (the library can't be had here):
// the result an activity update Intent carries.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
    private static final String EXTRA_TYPE = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPE";
    private static final String EXTRA_CONFIDENCE = "com.google.android.location.internal.EXTRA_ACTIVITY_CONFIDENCE";

    private final DetectedActivity mMostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        mMostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        // Carries only one activity; the real result also lists every probable activity and a
        // time.
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    /** Puts this result into an Intent, the way the recognition service delivers it. */
    public Intent putTo(Intent intent) {
        return intent.putExtra(EXTRA_TYPE, mMostProbableActivity.getType())
                .putExtra(EXTRA_CONFIDENCE, mMostProbableActivity.getConfidence());
    }

    public DetectedActivity getMostProbableActivity() {
        return mMostProbableActivity;
    }
}
