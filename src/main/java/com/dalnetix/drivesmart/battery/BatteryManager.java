/*
 * Switches location recording on or off from battery state, once a driving service has been
 * attached with setService. On each broadcast it reads the current battery status and level and
 * does nothing while a recording is in progress, while no user is logged in, or while the stored
 * preference says the service must not start. Otherwise it resumes an inactive service when the
 * device is charging or the level reaches the configured minimum. It pauses an active one when the
 * level is below that minimum, the device is not charging and recording is not forced. It shares
 * state with DrivingService through that class's static flags.
 */
package com.dalnetix.drivesmart.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.DrivingService;

public class BatteryManager extends BroadcastReceiver {

	/**
	 * Value getIntExtra returns when the battery intent lacks the status or level extra.
	 */
	private static final int DEFAULT_BATTERY_LEVEL = -1;
	/**
	 * Stays null until setService is called, and onReceive ignores every broadcast until then.
	 */
	private DrivingService drivingService;
	
	public void setService(DrivingService service) {
		this.drivingService = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(this.drivingService != null) {
			// Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns
			// the last sticky battery intent, so the level is read fresh whatever broadcast
			// arrived.
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, DEFAULT_BATTERY_LEVEL);
			// A full battery still on the charger counts as charging, so it never triggers a
			// pause.
			boolean isCharging = status == android.os.BatteryManager.BATTERY_STATUS_CHARGING || status == android.os.BatteryManager.BATTERY_STATUS_FULL;
			 
			boolean mustBeStarted = DrivingServicePreferences.getInstance(context).mustServiceStart();
			 
			int level = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, DEFAULT_BATTERY_LEVEL);
			Log.d("battery", "mustBeStarted --> " + mustBeStarted  + " ; level --> " + level + " ; isServiceActive --> " + DrivingService.isServiceActive + " ; isRecording --> " + DrivingService.isRecording + " ; isCharging --> " + isCharging + " ; forceRecordingStatus --> " + DrivingService.forceRecordingStatus);
			
			// These guards win over both branches below, so an ongoing recording is never paused
			// or restarted from here.
			if(DrivingService.isRecording || !LoginManager.isUserLogged() || !mustBeStarted) {
				return;
			}
			
			// With a threshold of 15, a level of 20 while unplugged restarts an inactive service,
			// and 10 while charging does too.
			if(!DrivingService.isServiceActive && (isCharging || level >= Constants.BATTERY_MINIMUM_DISABLE_AUTO_DRIVING)) {
				this.drivingService.restartLocationService();
				Log.d("battery", "** ACTIVAMOS servicio **");
				Toast.makeText(context, "** SERVICE ENABLED **", Toast.LENGTH_SHORT).show();
			}
			else if(!DrivingService.forceRecordingStatus && !isCharging && (level < Constants.BATTERY_MINIMUM_DISABLE_AUTO_DRIVING) && DrivingService.isServiceActive) {
				this.drivingService.pauseLocationService();
				Log.d("battery", "-- DESACTIVAMOS servicio --");
				Toast.makeText(context, "-- SERVICE DISABLED --", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
