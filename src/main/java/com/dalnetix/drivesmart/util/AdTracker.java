package com.dalnetix.drivesmart.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.lib.BuildConfig;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dorvarix.S4MAnalytic;
import com.dorvarix.sevices.S4MAnalyticConstants;

/**
 * Facade of the app over analytics and error tracking: events, errors and screens are logged.
 */
public class AdTracker {

	private static final String TAG = AdTracker.class.getSimpleName();

	/**
	 * These methods only write to logcat. Nothing leaves the device through them.
	 */
	public static void initialize(Context context) {
		Log.d(TAG, "initialize");
	}

	public static void trackEvent(String event, String description) {
		Log.d(TAG, "event " + event + ": " + description);
	}

	public static void logError(String error, String description) {
		Log.w(TAG, "error " + error + ": " + description);
	}

	/**
	 * This overload keeps the stack trace in the log, unlike the String overload.
	 */
	public static void logError(Exception e, String description) {
		Log.w(TAG, "error: " + description, e);
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		Log.d(TAG, "breadcrumb " + breadcrumb);
	}

	public static void onActivityCreated(Activity activity) {
		Log.d(TAG, "created " + activity.getClass().getSimpleName());
	}

	public static void onActivityStart(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	public static void onActivityStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}

	public static void onFragmentAdded(Fragment fragment) {
		Log.d(TAG, "screen " + fragment.getClass().getSimpleName());
	}

	/**
	 * Starts S4M analytics with this build's track id (an empty one leaves it off). The SDK keeps
	 * the context it is first given, so it gets the application's.
	 */
	public static void setS4MAnalytics(Context context) {
		Log.d(TAG, "S4M analytics");
		String trackId = context.getString(R.string.s4m_track_id);
		if (!trackId.isEmpty()) {
			// The region is fixed to EU. The third argument follows the debug flag of the lib
			// module's BuildConfig.
			S4MAnalytic.getInstance(context.getApplicationContext()).initWithTrackId(trackId,
					S4MAnalyticConstants.LocalEnv.EU, BuildConfig.DEBUG, false);
		}
	}

	/**
	 * Keeps the analytics tracking id of the user's country.
	 */
	public static void setTrackingId(Context context, String trackingId) {
		// context is unused here. The id is only stored through Persistence.
		Persistence.saveGanalyticsId(trackingId);
	}
}
