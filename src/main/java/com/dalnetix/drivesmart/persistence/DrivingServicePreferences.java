/*
 * Stores the driving service's start, stop and first-automatic-start flags in a private
 * SharedPreferences file, through a singleton created on first request. Resource booleans set the
 * defaults and decide whether automatic start is enabled at all. When it is disabled, start
 * queries return false and start writes are ignored. Every setter commits at once.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;

public class DrivingServicePreferences {
	// Statics
	private static DrivingServicePreferences instance;
	/**
	 * Read once from resources when the singleton is built and never refreshed afterwards.
	 */
	private static boolean isStartFunctionallityActivated;
	public static boolean DEFAULT_START_SERVICE_VALUE;
	public static final boolean DEFAULT_STOP_SERVICE_VALUE;
	
	public static final String KEY_START_SERVICE_RUNNING = "is_start_service_running";
	public static final String KEY_STOP_SERVICE_RUNNING = "is_stop_service_running";
	public static final String KEY_IS_FIRST_TIME_AUTOMATIC_START = "is_first_time_automatic_start";
	
	private static Context context;
	private static SharedPreferences drivingServicePreferences;
	private static SharedPreferences.Editor editor;
	
	private DrivingServicePreferences() {
		isStartFunctionallityActivated = context.getResources().getBoolean(R.bool.is_start_automatically_started);
		
		drivingServicePreferences = context.getSharedPreferences("DrivingServicePreferences", Context.MODE_PRIVATE);
		editor = drivingServicePreferences.edit();
	}
	
	public static DrivingServicePreferences getInstance(Context _context) {
		// Replaces the context on every call, but only the first call builds the instance.
		// isFirstTimeAutomaticStart reads resources through whichever context was passed last.
		context = _context;
		if (instance == null) {
			instance = new DrivingServicePreferences();
		}
		
		return instance;
	}
	
	public boolean mustServiceStart() {
		
		if (!isStartFunctionallityActivated) {
			return false;
		} else {
			return drivingServicePreferences.getBoolean(KEY_START_SERVICE_RUNNING, DEFAULT_START_SERVICE_VALUE);
		}
	}
	
	public void setStartService(boolean mustServiceRun) {
		if (isStartFunctionallityActivated) {
			editor.putBoolean(KEY_START_SERVICE_RUNNING, mustServiceRun);
			editor.commit();
		}
	}
	
	public boolean mustServiceStop() {
		return drivingServicePreferences.getBoolean(KEY_STOP_SERVICE_RUNNING, DEFAULT_STOP_SERVICE_VALUE);
	}
	
	public void setStopService(boolean mustServiceRun) {
		editor.putBoolean(KEY_STOP_SERVICE_RUNNING, mustServiceRun);
		editor.commit();
	}
	
	public boolean isFirstTimeAutomaticStart() {
		
		if (!isStartFunctionallityActivated || !context.getResources().getBoolean(R.bool.is_finish_start_service_message_enabled)) {
			return false;
		} else {
			// Returns true until setFirstTimeAutomaticStart stores a value. It also needs the
			// finish-message resource flag to be on.
			return drivingServicePreferences.getBoolean(KEY_IS_FIRST_TIME_AUTOMATIC_START, true);
		}
	}

	
	public void setFirstTimeAutomaticStart(boolean firstTimeAutomaticStart) {
		editor.putBoolean(KEY_IS_FIRST_TIME_AUTOMATIC_START, firstTimeAutomaticStart);
		editor.commit();
	}
	static {
		// Runs when the class is loaded, before any getInstance call, so Application.getContext()
		// must be usable by then.
		DEFAULT_START_SERVICE_VALUE = Application.getContext().getResources().getBoolean(R.bool.auto_start_default);
		DEFAULT_STOP_SERVICE_VALUE = Application.getContext().getResources().getBoolean(R.bool.auto_stop_default);
	}
}
