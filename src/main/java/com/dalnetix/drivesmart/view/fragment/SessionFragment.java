/*
 * Drives the trip-recording screen, which mirrors the state of the activity's DrivingService and
 * sends user actions to it. The fragment registers itself as the service's recorder listener, and
 * each status callback re-runs updateUI. updateUI reads the service status, sets the
 * started/paused flags, and swaps between the initial view and the driving view. While recording,
 * a one-second handler loop refreshes the elapsed time, and distance and motion callbacks update
 * the labels and the circles widget. When a trip finishes and was not cancelled, the trip is
 * validated, then an error dialog appears or the score screen is opened.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.recorder.DrivingService;
import com.dalnetix.drivesmart.recorder.LocationSimulator;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsCall;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.widget.CirclesView;

import java.util.Locale;

/**
 * Acts as click handler for its own buttons, as recorder listener for the driving service, and as
 * call listener for the assistance call, so all three paths end in the same methods.
 */
public class SessionFragment extends SlideMenuFragment
							 implements View.OnClickListener,DriveRecorder.DriveRecorderListener,Constants, UtilsCall.OnCallListener	
{		
	private static final String TAG = SessionFragment.class.getSimpleName();

	
	/**
	 * Indicates whether the trip was cancelled or not
	 */
	private boolean cancelled = false;
	
	/**
	 * Indicates whether the trip was started or not
	 */
	private boolean started;
	
	/**
	 * Indicates whether the trip was paused or not
	 */
	private boolean paused;
	
	/**
	 * Indicates view when trip not started
	 */
	private View viewInitial;
	
	/**
	 * Indicates view when trip is on progress 
	 */
	private View viewDriving;
	
	/**
	 * progress dialog showed when calibrating
	 */
	private ProgressDialog calibratingProgress;
	
	private LinearLayout btn_call_assistance;
	
	
	private CirclesView circlesView;
	
	private LayoutInflater inflater;
	private View gv;
	
	private Button btnStart, btnStop, btnResume, btnFinish;
	private TextView txtDistance, txtTime;
	
	private TextView txtRecording;
	private ImageView imgRecording;
	
	private ImageView imgGps;
	
	/**
	 * Tracks the developer-only simulator toggle, starting as true so the button first offers
	 * "Stop GPS".
	 */
	private boolean simulatorGPSButtonisStarted = true;
	
	private EditText edit_speed;
	
	/**
	 * Handler based on main looper thread, to animate time moves
	 */
	private Handler timerHandler = new Handler();

	/**
	 * Reschedules itself every 1000 ms only while started and not paused, so a pause ends the loop
	 * on the next tick without any explicit removal.
	 */
	private final Runnable timer = new Runnable() {
		@Override
		public void run() {
			if (started && !paused) {
				updateTime();
				timerHandler.postDelayed(this, 1000);
			}
		}
	};
	
	//*****************************************
	// Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		this.inflater = inflater;
		
		gv = inflater.inflate(R.layout.fragment_session,null);
		// Tracking events are sent on every view creation, so recreating the view (for example on
		// rotation) sends them again.
		AdTracker.trackEvent("drive_info", "confirm start driving");
		
		Ad4PushManager.getAd4PushManager().addState("Start driving");
		
		Log.d("start_automatic", "ON CREATEVIEW SessionFRagment");
		
		/** Main views **/
		viewInitial = gv.findViewById(R.id.start);
		viewDriving = gv.findViewById(R.id.finish);
		
		/** Middle views **/
		circlesView = (CirclesView)gv.findViewById(R.id.circlesView);
		
		/** Control Buttons **/
		btnStart = (Button)gv.findViewById(R.id.btnStart);
		btnStop = (Button)gv.findViewById(R.id.btnStop);
		btnResume = (Button)gv.findViewById(R.id.btnResume);
		btnFinish = (Button)gv.findViewById(R.id.btnFinish);
		
		/** Labels **/
		txtDistance = (TextView)gv.findViewById(R.id.txtDistance);
		txtTime = (TextView)gv.findViewById(R.id.txtTime);
		txtRecording = (TextView)gv.findViewById(R.id.txtRecording);
		imgRecording = (ImageView)gv.findViewById(R.id.imgRecording);
		imgGps = (ImageView)gv.findViewById(R.id.imgGps);
		final Button btn_start_stop_gps = (Button)gv.findViewById(R.id.btn_start_stop_gps);
		
		///SIMULATOR GPS
		btn_call_assistance = (LinearLayout) gv.findViewById(R.id.btn_call_assistance);
		btn_call_assistance.setOnClickListener(this);
		
		// The GPS simulator toggle appears only when both developer flags are set; otherwise the
		// button is hidden and gets no listener.
		if(Config.DEVELOPER_VERSION && Config.SIMULATE_GPS){
			if(simulatorGPSButtonisStarted){
				btn_start_stop_gps.setText("Stop GPS");
			}else btn_start_stop_gps.setText("Start GPS");
			
			btn_start_stop_gps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(simulatorGPSButtonisStarted){
						// The current flag value is passed before it is flipped, so pressing while
						// true asks the simulator to stop and then relabels the button "Start
						// GPS".
						LocationSimulator.getInstance().setSimulatedStopped(simulatorGPSButtonisStarted);
						simulatorGPSButtonisStarted = false;
						btn_start_stop_gps.setText("Start GPS");
					}else{
						LocationSimulator.getInstance().setSimulatedStopped(simulatorGPSButtonisStarted);
						simulatorGPSButtonisStarted = true;
						btn_start_stop_gps.setText("Stop GPS");
					}
				}
			});
		}else{
			btn_start_stop_gps.setVisibility(View.GONE);
		}
		
		/** Button events **/
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnResume.setOnClickListener(this);
		btnFinish.setOnClickListener(this);

		// Initialize view
		drivingRecorderUpdatedLocationStrength(DriveRecorder.LocationStrength.LocationStrengthOff);
		// Shows a zero value on circle 2 (the one used for braking) so the widget starts neutral,
		// as the GPS icon is set to off just before.
		circlesView.update(2, 0.0F);

		return gv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sliding is turned off for as long as this screen is shown, so a trip in progress can
		// only be left through the back-button or cancel paths.
		disableSlidingMenu();

		// Registers this fragment to receive the service callbacks below; if the activity is not a
		// MainActivity or has no service yet, the error is only printed and no callbacks arrive.
		try {
			((MainActivity) getActivity()).getDrivingService().setListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	 }
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onStop both remove the notification with id 12345.
		UtilsNotification.removeNotification(getActivity(), 12345);
		// Re-syncs with the service on every resume, because status changes may have happened
		// while the fragment was not visible.
		updateUI();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();


		try {
			
			if (calibratingProgress != null) {
				calibratingProgress.dismiss();
			}
			
			UtilsNotification.removeNotification(getActivity(), 12345);

			stopAnimateTime();

			// Undoes the flag set when Start is pressed, so the service is no longer forced into
			// recording once this screen stops.
			DrivingService.forceRecordingStatus = false;
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning true lets the activity handle the back press; while a trip is started the
		// cancel dialog is shown instead and false is returned.
		boolean exit = true;
				
		//True = salir de la app, False = mostrar diálogo para cancelar sesión
		
		if (started) {
			ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Cancel_pop-up", "Axa_Drive::::Pop-up_cancelar", "drive_main_cancel");

			actionCancelSession();
			exit = false;
			
		}
		
		return exit;
	}
	
	//*****************************************
	// OnClickListeners
	@Override
	public void onClick(View v) {
		// The service is fetched once for every button; the pause, resume and finish cases call it
		// with no null check.
		DrivingService dService = ((MainActivity)getActivity()).getDrivingService();
		switch (v.getId()) {
			case R.id.btnStart:
				AdTracker.trackEvent("drive_main_start", "start driving session");
				
				ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Trip_recording", "Axa_Drive::::Grabando_viaje", "drive_main");
				
				Log.d("orientation", "-- START --");

				// Free rotation is allowed only on builds whose force_portrait resource is false.
				if(!getActivity().getResources().getBoolean(R.bool.force_portrait))
					forceOrientation(SlideMenuActivity.OrientationTypes.FREE_ROTATION);

				// Set before the service is started so the service sees the forced-recording
				// request as it starts; onStop clears it.
				DrivingService.forceRecordingStatus = true;
				((MainActivity) getActivity()).startDrivingServiceDirectly();
				
				// When the preferences say the service should not be auto-started, the
				// notification is generated here.
				if(!DrivingServicePreferences.getInstance(getActivity()).mustServiceStart()){
					if(dService!=null) dService.generateNotification();
				}
				
				break;
				
			case R.id.btnStop:
				AdTracker.trackEvent("drive_main_pause", "pause driving session");
				
				ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Trip_paused", "Axa_Drive::::Viaje_pausado", "drive_main_pause");
				
				dService.pause();
				break;
				
			case R.id.btnResume:
				AdTracker.trackEvent("drive_main_resume", "resume driving session");
				
				ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Axa_Drive::::Trip_paused--Resume_button", "Axa_Drive::::Viaje_pausado--Boton_reanudar", "drive_main_resume");
				
				dService.resume();
				break;
				
			case R.id.btnFinish:
				AdTracker.trackEvent("drive_main_finish", "finish driving session");
				
				ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Axa_Drive::::Trip_paused--Finish_button", "Axa_Drive::::Viaje_pausado--Boton_finalizar", "drive_main_finish");

				// Passes true, in contrast with the cancel path, which passes false.
				dService.stopDriving(true);
				break;
				
			case R.id.btn_call_assistance:
				UtilsCall.callAssistance(getActivity(), this);
				break;
				
		}
		
	}

	//*****************************************
	// Operations

	/** Display UI according with app current status */
	private void updateUI() {

		try {
			DrivingService dService = ((MainActivity)getActivity()).getDrivingService();
			Log.d("sessionFragment", "** updateUI ** STATUS ---> " + ((MainActivity) getActivity()).getDrivingService().getStatus());
			 // The isAdded guard skips all view work once the fragment is detached, since
			 // getActivity and getString would fail then.
			 if(isAdded())
			switch (dService.getStatus()) {

				// Off and Prepared share one branch: both flags are cleared, any calibration
				// dialog is closed, and only the initial view is shown, with the call button
				// hidden.
				case RecorderStatusOff:
				case RecorderStatusPrepared:
					started = false;
					paused = false;

					if(!getActivity().getResources().getBoolean(R.bool.force_portrait))
						forceOrientation(SlideMenuActivity.OrientationTypes.FREE_ROTATION);

					if(calibratingProgress != null)
						calibratingProgress.dismiss();

					getActivity().setTitle(R.string.calibration_title_bar);

					viewDriving.setVisibility(View.GONE);

					viewInitial.setVisibility(View.VISIBLE);

					btn_call_assistance.setVisibility(View.INVISIBLE);

					ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::New_trip_instructions", "Axa_Drive::::Instrucciones_nuevo_viaje", "drive_info");


					break;
				
				case RecorderStatusCalibrating:
					started = false;
					paused = false;

					getActivity().setTitle(R.string.calibration_title_bar);

					// The dialog is created only once and cannot be dismissed by the user; it is
					// closed only when a later status (off, prepared, recording or paused) reaches
					// updateUI, or in onStop.
					if (calibratingProgress == null) {
						calibratingProgress = new ProgressDialog(getActivity());
						calibratingProgress.setMessage(getString(R.string.calibration_calibrating));
						calibratingProgress.setCancelable(false);
						calibratingProgress.setCanceledOnTouchOutside(false);
						calibratingProgress.show();
					}

					viewDriving.setVisibility(View.GONE);
					viewInitial.setVisibility(View.VISIBLE);

					break;
				
				// Recording shows the driving view with only the Stop button, fills time and
				// distance at once, and starts the one-second timer.
				case RecorderStatusRecording:
					started = true;
					paused = false;

					if(calibratingProgress != null)
						calibratingProgress.dismiss();

					getActivity().setTitle(R.string.app_name_capitalized);

					txtRecording.setText(R.string.new_session_recording);
					imgRecording.setImageResource(R.drawable.recording);

					viewDriving.setVisibility(View.VISIBLE);
					viewInitial.setVisibility(View.GONE);

					btnStop.setVisibility(View.VISIBLE);
					btnResume.setVisibility(View.GONE);
					btnFinish.setVisibility(View.GONE);
					
					updateTime();
					updateDistance();

					// Called after started is set true and paused false, because the timer
					// runnable checks those flags on each tick.
					startAnimateTime();
				
					showCallButton();

					break;
				
				// Paused shows Resume and Finish instead of Stop, resets circle 2 to zero, and
				// does not restart the timer, so the time label stays fixed.
				case RecorderStatusPaused:
					started = true;
					paused = true;

					if(calibratingProgress != null)
						calibratingProgress.dismiss();

					getActivity().setTitle(R.string.app_name_capitalized);

					txtRecording.setText(R.string.new_session_paused);
					imgRecording.setImageResource(R.drawable.icon_paused);
	
					viewDriving.setVisibility(View.VISIBLE);
					viewInitial.setVisibility(View.GONE);

					btnStop.setVisibility(View.GONE);
					btnResume.setVisibility(View.VISIBLE);
					btnFinish.setVisibility(View.VISIBLE);

					circlesView.update(2, 0.0F);
					
					updateTime();
					updateDistance();
					
					showCallButton();
					break;
					
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showCallButton(){
		// Changes visibility only when the button exists and is not already visible.
		if(btn_call_assistance!=null && btn_call_assistance.getVisibility()!=View.VISIBLE){
				btn_call_assistance.setVisibility(View.VISIBLE);
		}
	}
	
	/** Shows session cancel dialog */
	private void actionCancelSession() {
		final SessionCancelDialogFragment dialog = new SessionCancelDialogFragment();
		dialog.setListener(new SessionCancelDialogFragment.SessionCancelDialogListener() {
			@Override
			public void onCancelDialogResult(boolean sessionCancelled) {
				// The dialog is dismissed first, so either answer closes it before any tracking or
				// navigation runs.
				dialog.dismiss();
				if (sessionCancelled) {
					AdTracker.trackEvent("drive_main_cancel", "cancel driving session");
					
					
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Axa_Drive::::Cancel_pop-up--Delete_your_session_button", "Axa_Drive::::Pop-up_cancelar--Boton_cancelar_sesion", "drive_main_cancel_delete");

					
					// Set before stopDriving so that drivingRecorderFinishedRecording, which
					// checks this flag, skips validation and the score screen for a cancelled
					// trip.
					cancelled = true;

					((MainActivity)getActivity()).getDrivingService().stopDriving(false);
					switchToHome();
					
				} else {
					AdTracker.trackEvent("drive_main_cancel_continue", "continue driving session");
					
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Axa_Drive::::Cancel_pop-up--Continue_tour_trip_button", "Axa_Drive::::Pop-up_cancelar--Boton_continuar_sesion", "drive_main_cancel_continue");
				}
			}
		});

		// Uses the activity's support fragment manager, because the dialog is shown on the
		// activity and not nested in this fragment.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		dialog.show(fm, "fragment_sessioncanceldialog");
	}
	
	/** Starts time animation handler */
	private void startAnimateTime() {
		// Removing any pending tick first stops two loops from running at once when updateUI is
		// called again while already recording.
		stopAnimateTime();
		timerHandler.postDelayed(timer, 1000);
	}
	
	/** Stops time animation handler */
	private void stopAnimateTime() {
		timerHandler.removeCallbacks(timer);
	}
	
	/** Updates time label with DrivingService time */
	private void updateTime() {
		// The service time is in milliseconds; for example 3,725,000 gives hours 1, minutes
		// (125,000 / 60,000) = 2, seconds (5,000 / 1,000) = 5, shown as "01:02:05".
		long millis = ((MainActivity)getActivity()).getDrivingService().getTime();
		
		// Hours are not wrapped at 24, so a 25-hour value shows as "25:00:00"; %02d only pads and
		// never cuts off extra digits.
		long hours 		= millis / (1000 * 60 * 60);
		long minutes 	= (millis % (1000 * 60 * 60)) /(1000 * 60);
		long seconds 	= (millis % (1000 * 60)) / (1000);
		
		String formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
		txtTime.setText(formattedTime);
	}
	
	/** Updates distance label with DrivingService distance */
	private void updateDistance() {
		double distance = ((MainActivity)getActivity()).getDrivingService().getDistance();
		updateDistance(distance);
	}
	
	private void updateDistance(double distance) {
		txtDistance.setText(UtilsView.formatDistance(distance));
	}
	
	//*****************************************
	// DrivingServiceListener

	@Override
	public void drivingRecorderRequestsEnableLocationServices() {

		// The dialog is built only while attached, because the builder needs a live activity.
		if(isAdded()){
			final Activity activity = getActivity();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.new_session_enable_gps_title)
				.setMessage(R.string.new_session_enable_gps_message)
				.setPositiveButton(R.string.new_session_enable_gps_settings, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Opens the system location settings; the recorder is not told, so the
						// result of the request reaches this screen only through the service's
						// later callbacks.
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(myIntent);
					}
				}).setNegativeButton(R.string.general_cancel_button, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
	
						// Declining to enable location leaves the session screen for home.
						switchToHome();
					}
				});
			
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
		 
	}

	@Override
	public void drivingRecorderStartedCalibrating() {
		updateUI();
	}
	
	@Override
	public void drivingRecorderStartedRecording() {
		updateUI();
	}
	
	@Override
	public void drivingRecorderPausedRecording() {
		updateUI();
	}
	
	@Override
	public void drivingRecorderResumedRecording() {
		updateUI();
	}
	
	@Override
	public void drivingRecorderCancelledRecording() {
		// Only the started flag is cleared here; the views are not changed until the next
		// updateUI.
		started = false;
	}
	
	@Override
	public void drivingRecorderFinishedRecording(Trip trip) {
		try {
			// Cancelled trips skip everything below, so no validation, restart or navigation takes
			// place after a user cancel.
			if (!cancelled) {
				// When the preference is false the current drive is stopped first; either way
				// startDrivingService is then called with the same flag and speed detection is
				// started.
				boolean mustRun = DrivingServicePreferences.getInstance(getActivity()).mustServiceStart();
				if(!mustRun)
					((MainActivity)getActivity()).stopDrive();
				//al volver al mainActivity inicia nuevo servicio si corresponde
				((MainActivity)getActivity()).startDrivingService(mustRun);
				((MainActivity)getActivity()).getDrivingService().lookForSpeed();

				Log.d("score_fragment", "mustRun --> "+mustRun);
				
				// A result of 0 means the trip passed the check; any other value is a string
				// resource id used as the dialog message.
				int errorMsgId = UtilsAlgorithm.checkValidTrip((MainActivity) getActivity(), trip);
				if (errorMsgId != 0) {
					// The logged distance and time are read back from the labels, so they carry
					// the formatting already shown on screen.
					AdTracker.logError("Invalid trip", String.format(Locale.getDefault(),
							"%skm, %s, %.2fpts, A:%.2f, B:%.2f, C:%.2f",
								txtDistance.getText(), txtTime.getText(), trip.getScoreGlobal(),
									trip.getScoreAcceleration(), trip.getScoreBraking(), trip.getScoreTurns()));
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
						.setMessage(errorMsgId)
						.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// On OK the screen goes home and the service is then deleted
								// through the activity.
								switchToHome();
								((MainActivity)getActivity()).getDrivingService().deleteService(getActivity());
							}
						})
						.show();
					
				} else {
					// A valid trip is handed to a new score fragment that replaces this screen.
					ScoreFragment f = new ScoreFragment();
					f.setTrip(trip);
					switchFragment(f);
					
					Log.d("start_automatic", " ---> Switch fragment SCORE-FRAGMENT");

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public void drivingRecorderUpdatedMotionData(DriveRecorder.WarningType warningType, float value) 
	{
		if (warningType != null) 
		{			
			// Values between -0.3 and 0.3 inclusive are ignored as noise; for example a brake
			// value of -0.5 calls update(2, -0.5), while 0.25 changes nothing.
			if (value < -0.3F || value > 0.3F) 
			{
				switch (warningType) 
				{
				// Circle indices map turn to 1, brake to 2 and acceleration to 3.
				case WarningTypeTurn:
					circlesView.update(1, value);
					break;
				case WarningTypeBrake:					
					circlesView.update(2, value);
					
					break;
				case WarningTypeAcceleration:
					circlesView.update(3, value);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void drivingRecorderExceededAcceleration(float score, DriveRecorder.WarningType type, float acceleration) 
	{
	}
	
	@Override
	public void drivingRecorderUpdatedLocationStrength(final DriveRecorder.LocationStrength strength)
	{
		// The null check skips updates once detached; the image is posted to the UI thread so that
		// a call from another thread is handled, and onCreateView also calls this directly.
		if(getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Only the Strong level shows the gps icon; every other level, including off,
					// shows gps_off.
					imgGps.setImageResource((DriveRecorder.LocationStrength.LocationStrengthStrong == strength) ? R.drawable.gps : R.drawable.gps_off);
				}
			});
	}
	
	@Override
	public void drivingRecorderUpdatedDistance(double distance) {
		// Uses the value passed in, not a fresh read from the service.
		updateDistance(distance);
	}

	@Override
	public void onBeginCall() {
		// Starting an assistance call goes through the same path as pressing Finish, so the trip
		// is stopped with stopDriving(true).
		onClick(btnFinish);
		
	}
	
}
