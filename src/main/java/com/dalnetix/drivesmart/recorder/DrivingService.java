/*
 * Foreground Android service that keeps driving detection alive and forwards client calls to a
 * recorder singleton. Starting it registers a battery receiver, picks the recorder and, on the
 * first start, posts an ongoing notification that reopens the app. Bound clients reach it through
 * DrivingServiceBinder and call pause, resume, stop and status methods; because usingNewAlgorithm
 * returns true, these all go to DriveRecorderEventRefinement. The public static isServiceActive
 * flag decides whether onStartCommand rebuilds the notification. Preferences decide whether
 * stopping a drive also stops the service.
 */
package com.dalnetix.drivesmart.recorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.battery.BatteryManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.util.UtilsNotification;

import java.io.Serializable;

public class DrivingService extends Service implements Serializable {

	private static final String TAG = DrivingService.class.getSimpleName();
	
	public static final String EXTRA_FROM_SERVICE = "EXTRA_FROM_SERVICE";
	
	/**
	 * Public static flags visible across the process. onDestroy, deleteService and
	 * pauseLocationService each clear isServiceActive, so the next onStartCommand posts the
	 * notification again.
	 */
	public static boolean isServiceActive = false;
	public static boolean isRecording = false;
	public static boolean forceRecordingStatus = false;
	
	private final IBinder binder = new DrivingServiceBinder();
	private DriveRecorderEventRefinement driveRecorderEventRefinement;
	private DriveRecorder driveRecorder;
	private Context context;
	private BatteryManager battery;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Driving service starting");
		
		// One battery receiver for the service's life; onDestroy unregisters it.
		if (battery == null) {
			battery = new BatteryManager();
			battery.setService(this);
			registerReceiver(battery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		
		setAlgorithmInstances();
		
		// onStartCommand may run several times; the flag keeps the foreground notification from
		// being rebuilt each time, though the instances are set up on every call.
		if(!isServiceActive){
			isServiceActive = true;
			buildNotification();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and sets up the instances anew.
		return START_STICKY;
	}
	
	private void buildNotification(){
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
		// CLEAR_TOP with SINGLE_TOP reuses a running instance of the launch activity instead of
		// stacking a new one. The extras tell that activity the launch came from this
		// notification.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtra(EXTRA_FROM_SERVICE, true);
		launchIntent.putExtra(UtilsNotification.KEY_NOTIFICATION, Constants.NOTIFICATION_SERVICE);

		int intentCode = 2;

		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request code
		// 2.
		PendingIntent pIntent = PendingIntent.getActivity(this, intentCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification note = new NotificationCompat.Builder(this)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(getString(R.string.service_active_notification))
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentIntent(pIntent).setWhen(System.currentTimeMillis()).build();

		// Foreground status with this notification id keeps the service from being treated as a
		// background service while driving is detected.
		startForeground(1337, note);
	}
	
	public void setAlgorithmInstances(){
		if(usingNewAlgorithm()){
			this.driveRecorderEventRefinement = DriveRecorderEventRefinement.getInstance();
		} else {
			this.driveRecorder = DriveRecorder.getInstance();
		}
	}
	
	public void generateNotification(){
		isServiceActive = true;
		buildNotification();
	}
	
	/**
	 * Fixed to true, so every dispatcher below uses DriveRecorderEventRefinement.
	 */
	private boolean usingNewAlgorithm(){
		return true;
	}
	
	@Override
	public void onDestroy() {
		Log.d("stop_service", "Driving service stopping");
		isServiceActive = false;
		stopForeground(true);
		if (battery != null) {
			unregisterReceiver(battery);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
		
	public void setListener(DriveRecorder.DriveRecorderListener listener) {
		if(usingNewAlgorithm()){
			getDriveRecorderEventRefinement().setListener(listener);
		} else {
			if(this.driveRecorder != null){
				this.driveRecorder.setListener(listener);
			}
		}
	}
	
	public void setBeginListener(DriveRecorderEventRefinement.BeginDriveListener beginListner) {
		getDriveRecorderEventRefinement().setBeginDriveListener(beginListner);
	}
	
	public void prepare(){
		if(usingNewAlgorithm()){
			if (driveRecorderEventRefinement != null){
				driveRecorderEventRefinement.prepare();
			}		
		} else {
			if(driveRecorder != null){
				driveRecorder.prepare();
			}
		}
	}
	
	public void lookForSpeed(){
		Context c = Application.getContext();
		// Speed detection starts only when preferences require the service to run.
		if(DrivingServicePreferences.getInstance(c).mustServiceStart()){
			getDriveRecorderEventRefinement().lookForSpeed();
		}
	}
	
	public void startDriving() {
		Log.d("stop_service", "START DRIVING FROM SERVICE");
		getDriveRecorderEventRefinement().startDriving();
	}

	public void stopDriving(boolean canSave) {
		stopDriving(canSave, false);
	}
	
	public void stopDriving(boolean canSave, boolean fromNotification) {
		getDriveRecorderEventRefinement().stopDriving(canSave, fromNotification);
		Context c = Application.getContext();
		// Unless preferences require the service to keep running, stopping a drive also shuts the
		// service down.
		if(!DrivingServicePreferences.getInstance(c).mustServiceStart()){
			deleteService(c);
		}
	}
	
	public void pause() {
		if(usingNewAlgorithm()){
			getDriveRecorderEventRefinement().pause();
		} else {
			if(driveRecorder != null){
				driveRecorder.pause();
			}
		}
	}
	
	public void resume() {
		if(usingNewAlgorithm()){
			getDriveRecorderEventRefinement().resume();
		} else {
			if(driveRecorder != null){
				driveRecorder.resume();
			}
		}
	}
	
	public DriveRecorder.RecorderStatus getStatus(){
		return usingNewAlgorithm() ? 
				getDriveRecorderEventRefinement().getStatus() :
					driveRecorder.getStatus(); 
	}
	
	public long getTime(){
		return usingNewAlgorithm() ? 
				getDriveRecorderEventRefinement().getTime() :
					driveRecorder.getTime(); 
	}
	
	public double getDistance() {
		return usingNewAlgorithm() ? 
				getDriveRecorderEventRefinement().getDistance() : 
					driveRecorder.getDistance(); 
	}
	
	public void deleteService(Context context){
		Context c = Application.getContext();
		// Re-checks the same preference, so calling this directly while the service is required
		// does nothing.
		if(!DrivingServicePreferences.getInstance(c).mustServiceStart()){
			this.context = context;
			isServiceActive = false;
			stopSelf();
			stopForeground(true);
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
		}
	}

	public class DrivingServiceBinder extends Binder {
		public DrivingService getService() {
			return DrivingService.this;
		}
	}
	
	/**
	 * Fetches the singleton lazily, so forwarding works even for a client bound before
	 * onStartCommand ran.
	 */
	private DriveRecorderEventRefinement getDriveRecorderEventRefinement(){
		if(driveRecorderEventRefinement == null){
			driveRecorderEventRefinement = DriveRecorderEventRefinement.getInstance();
		}	
		return driveRecorderEventRefinement;
	}
	
	public void pauseLocationService(){
		getDriveRecorderEventRefinement().pauseLocation();
		// Clearing the flag lets a later onStartCommand rebuild the notification;
		// restartLocationService sets the flag back without posting a notification.
		DrivingService.isServiceActive = false;
	}
	
	public void restartLocationService(){
		getDriveRecorderEventRefinement().restartLocation();
		DrivingService.isServiceActive = true;
	}
	
	public void setTripIdDIL(String idDIL){
		getDriveRecorderEventRefinement().setTripIdDIL(idDIL);
	}
}
