/*
 * Turns accelerometer readings into per-sample turn, brake and acceleration intensities for a
 * trip, alongside location data from a PathTracker. A caller sets the listener, then start()
 * prepares (checking location services), calibrates by averaging resting sensor readings for about
 * a second, and begins recording. Each later sample is offset by that average, noise-filtered,
 * mapped to the screen orientation and passed to the EventTracker and DataLogger. Tracker
 * callbacks feed back distance, speed and position, and threshold events are stamped with the last
 * position before reaching the listener. stop() cancels sensors and timers and writes the global
 * score into the Trip.
 */
package com.dalnetix.drivesmart.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Score;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DriveRecorder implements Constants, SensorEventListener, EventTracker.ScoreWatcherListener, PathTracker.PathTrackerListener {
	
	private static final String TAG = DriveRecorder.class.getSimpleName();
	private static DriveRecorder instance = null;
	
	private DriveRecorderListener listener;
	private DataLogger dataLogger;
	
	/**
	 * Together the four flags give the state that getStatus reports, and cancel clears all of
	 * them.
	 */
	private boolean prepared;
	private boolean recording;
	private boolean paused;
	private boolean calibrating;

	private Trip trip;
	/**
	 * Wall-clock start of recording, moved forward by each pause so that getTime leaves out paused
	 * intervals.
	 */
	private long startMillis;
	private long pauseMillis;
	
	/**
	 * Total distance as last reported by the path tracker; each report replaces the previous value
	 * rather than adding to it.
	 */
	private double distance;
	private double speed;
	/**
	 * Last known position and speed, copied from each path update and used to stamp events and
	 * drive the inactivity timer.
	 */
	private double longitude;
	private double latitude;
	
	private NoiseFilter noiseFilter;
	private EventTracker eventTraker;
	private PathTracker pathTracker;
	
	/**
	 * Per-axis sums of calibration samples. calculateCalibrationValues turns them into averages,
	 * which are then subtracted from every recorded sample.
	 */
	private float calibrationX;
	private float calibrationY;
	private float calibrationZ;
	private int calibrationCount;
	
	private final Context context = Application.getContext();
	private SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	private SlideMenuActivity.OrientationTypes orientation;
	
	public static final int NOTIFICATION_ID = 12345;

    /**
     * Divisors that normalise turn, brake and acceleration magnitudes, so a magnitude equal to its
     * limit scales to 1 before weighting.
     */
    private static final float ACCELERATION_LIMIT_T = 6.864655f;
    private static final float ACCELERATION_LIMIT_B = 7.3549876f;
    private static final float ACCELERATION_LIMIT_A = 5.8839903f;
	
	private Timer timer = null;
    private static final int WAIT_SECONDS = 10;
	/**
	 * Created on the thread that first calls start, so the delayed calibration steps run on that
	 * thread's looper.
	 */
	private Handler handler = null;
	
	/**
	 * Creates the recorder on the first call and returns that same instance on every later call.
	 */
	public static DriveRecorder getInstance() {
		if (instance == null) {
			instance = new DriveRecorder();
		}
		return instance;
	}
	
	// Constructors
	// ------------------------------------------------------------------------
	
	private DriveRecorder() {
	}
	
	// Public methods -- pre/post recording
	// ------------------------------------------------------------------------

	public interface DriveRecorderListener {
		
		void drivingRecorderUpdatedMotionData(WarningType warningType, float valueLevel);
		void drivingRecorderExceededAcceleration(float score, WarningType warningType, float value);
		void drivingRecorderUpdatedLocationStrength(LocationStrength locationStrength);
		void drivingRecorderUpdatedDistance(double totalDistance);
		
		void drivingRecorderRequestsEnableLocationServices();
		void drivingRecorderStartedCalibrating();
		void drivingRecorderStartedRecording();
		void drivingRecorderFinishedRecording(Trip trip);
		
		void drivingRecorderCancelledRecording();
		void drivingRecorderPausedRecording();
		void drivingRecorderResumedRecording();
	}	
	
	public void setListener(DriveRecorderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Resets motion state and checks location services. Without location services the listener is
	 * asked to enable them and the recorder stays unprepared. The listener is used without a null
	 * check, so setListener must be called first.
	 */
	public boolean prepare() {
		
		distance = 0.0;
		speed = 0.0;
		
		paused = false;
		recording = false;
		calibrating = false;
		
		prepared = UtilsAlgorithm.checkLocationServicesEnabled();
		if (prepared == true) {
			pathTracker = PathTracker.getInstance();
		}
		else {
			listener.drivingRecorderRequestsEnableLocationServices();
		}
		return prepared;
	}
	
	public void start() {
		
		Log.d(TAG, "DriveRecorder started");
		
		// The || short-circuits, so prepare runs only when the recorder is not already prepared,
		// and a failed prepare skips calibration entirely.
		if (prepared == true || prepare()) {
			startCalibrating();
		}
	}
	
	public void stop() {
		
		// cancel runs first and stops sensors, timers and path tracking, so the listener gets the
		// cancelled callback before the finished one.
		cancel();
		
		// eventTraker exists only after startRecording has run, so stop assumes calibration has
		// already finished.
		Score score = eventTraker.calcGlobalScore(distance);
		
		trip.setTotalDistance(distance);
		trip.setEndDate(new Date());
		
		trip.setScoreTurns(score.getTurns());
		trip.setScoreBraking(score.getBraking());
		trip.setScoreAcceleration(score.getAcceleration());
		trip.setScoreGlobal(score.getGlobal());
		
		listener.drivingRecorderFinishedRecording(trip);
	}
	
	// Public methods -- while recording
	// ------------------------------------------------------------------------
	
	public void pause() {
		
		Log.d(TAG, "DriveRecorder paused");
		
		pauseMillis = System.currentTimeMillis();
		paused = true;
		
		pathTracker.pause();
		listener.drivingRecorderPausedRecording();
	}
	
	public void resume() {
		
		Log.d(TAG, "DriveRecorder resumed");
		
		// Moves the start forward by the pause length. For example, start at 0, pause at 60000 and
		// resume at 90000 give startMillis 30000, so getTime at 100000 reports 70000 ms.
		startMillis = startMillis + (System.currentTimeMillis() - pauseMillis);
		paused = false;
		
		pathTracker.resume();
		listener.drivingRecorderResumedRecording();
	}
	
	public void cancel() {
		
		Log.d(TAG, "DriveRecorder stopped");

		sensorManager.unregisterListener(this);
		if (handler != null) {
			// Drops pending calibration callbacks, so a cancel during the first two seconds
			// prevents a later sensor registration or startRecording.
			handler.removeCallbacksAndMessages(null);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (pathTracker != null) {
			pathTracker.stop();
		}
		
		paused = false;
		prepared = false;
		recording = false;
		calibrating = false;
		
		listener.drivingRecorderCancelledRecording();
	}
	
	public long getTime() {
		
		// While paused, the clock stays frozen at the moment of the pause.
		return paused == true ? 
				pauseMillis - startMillis : 
					System.currentTimeMillis() - startMillis;
	}
	
	public double getDistance() { return distance; }
	
	public RecorderStatus getStatus() {
		// The checks run in priority order: paused wins over recording, recording over
		// calibrating, and prepared is reported only when nothing else applies.
		return paused == true ? 
				RecorderStatus.RecorderStatusPaused : 
					recording == true ? 
							RecorderStatus.RecorderStatusRecording :
								calibrating == true ? 
										RecorderStatus.RecorderStatusCalibrating :
											prepared == true ? RecorderStatus.RecorderStatusPrepared : RecorderStatus.RecorderStatusOff;
	}
	
	// Private methods -- calibration
	// ------------------------------------------------------------------------
	
	private void startCalibrating() {
		
		calibrating = true;
		recording = false;
				
		// A new Trip starts here, so its start date includes the calibration time.
		trip = new Trip();
		trip.setStartDate(new Date());
		
		calibrationX = 0;
		calibrationY = 0;
		calibrationZ = 0;
		calibrationCount = 0;
		
		listener.drivingRecorderStartedCalibrating();
		
		if (handler == null) {
			handler = new Handler();
		}
		// Sensor registration waits one second and recording starts at two seconds, so the
		// calibration average covers roughly the second in between.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	sensorManager.registerListener(DriveRecorder.this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }, 1000);
		
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	startRecording();
            }
        }, 2000);
		
	}
	
	private void startRecording() {
		
		calibrating = false;
		
		calculateCalibrationValues();
		
		recording = true;
		noiseFilter = new NoiseFilter();
		eventTraker = new EventTracker();
		dataLogger = new DataLogger(trip);
		
		distance = 0;
		speed = 0;
		startMillis = System.currentTimeMillis();
		
		eventTraker.setListener(this);
		
		listener.drivingRecorderStartedRecording();
	}
	
	// Interface SensorEventListener
	// ------------------------------------------------------------------------
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Samples that arrive before calibration ends only feed the averages, and samples that
		// arrive while paused are dropped.
		if (calibrating == true) {
			readCalibrationValues(event);
		}
		else if (recording == true && !paused) {
			readDrivingValues(event);
		}
	}
	
	private void readCalibrationValues(SensorEvent event) {
		
		calibrationX += event.values[0];
    	calibrationY += event.values[1];
    	calibrationZ += event.values[2];
    	++calibrationCount;
	}
	
	private void calculateCalibrationValues() {
		
		// Turns the sums into means. For example, 50 samples summing to 400 on Z give a Z offset
		// of 8.
		calibrationX /= calibrationCount;
		calibrationY /= calibrationCount;
		calibrationZ /= calibrationCount;
		
		// The orientation is captured once here and used for every sample until the next
		// calibration.
		orientation = UtilsView.getCurrentRotation(context);
		
		Log.d(TAG, "calibrationX: " + calibrationX);
		Log.d(TAG, "calibrationY: " + calibrationY);
		Log.d(TAG, "calibrationZ: " + calibrationZ);
	
		Log.d(TAG, "orientation: " + orientation.toString());
	}
	
	private void readDrivingValues(SensorEvent event) {
		
		DriveData data = new DriveData();
		data.time = System.currentTimeMillis();
		
		data.rawX = event.values[0];
		data.rawY = event.values[1];
		data.rawZ = event.values[2];
		
		// Subtracting the resting average leaves only the change from the calibrated pose.
		data.cleanX = data.rawX - calibrationX;
		data.cleanY = data.rawY - calibrationY;
		data.cleanZ = data.rawZ - calibrationZ;
		
		noiseFilter.addAcceleration(data.cleanX, data.cleanY, data.cleanZ);
		
		data.filteredX = noiseFilter.x;
		data.filteredY = noiseFilter.y;
		data.filteredZ = noiseFilter.z;
	
		float valueT, valueA1, valueA2;
		boolean direction;

		// Maps device axes to a turn axis and a longitudinal plane for each screen rotation. The
		// two landscape cases differ from each other only by sign, and so do the two portrait
		// cases. The default treats the device as portrait.
		switch (orientation) {
		case ORIENTATION_LANDSCAPE:
			valueT = 0 - data.filteredY;
			valueA1 = 0 - data.filteredX;
			valueA2 = data.filteredZ;
			direction = data.filteredZ >= 0 ? true : false;
			break;
		case ORIENTATION_REVERSE_LANDSCAPE:
			valueT = data.filteredY;
			valueA1 = data.filteredX;
			valueA2 = data.filteredZ;
			direction = data.filteredZ >= 0 ? true : false;
			break;
		case ORIENTATION_PORTRAIT:
			valueT = data.filteredX;
			valueA1 = data.filteredY;
			valueA2 = data.filteredZ;
			direction = data.filteredZ >= 0 ? true : false;
			break;
		case ORIENTATION_REVERSE_PORTRAIT:
			valueT = 0 - data.filteredX;
			valueA1 = 0 - data.filteredY;
			valueA2 = data.filteredZ;
			direction = data.filteredZ >= 0 ? true : false;
			break;
		default:
			valueT = data.filteredX;
			valueA1 = data.filteredY;
			valueA2 = data.filteredZ;
			direction = data.filteredZ >= 0 ? true : false;
		}

		// Example: in portrait with filtered X 3, Y -2 and Z 4, valueT is 3 and valueA is sqrt(4 +
		// 16) ≈ 4.47. Z is non-negative, so the sample counts as acceleration and brake is 0.
		float valueA = (float) Math.sqrt(Math.pow(valueA1, 2) + Math.pow(valueA2, 2));

		data.rawTurn = Math.abs(valueT);
		
		// Only one of brake and accel is non-zero per sample, chosen by the sign of filtered Z.
		data.rawBrake = direction == false ? valueA : 0;
		data.rawAccel = direction == true ? valueA : 0;

		// Continuing the example, scaledTurn is 3 / 6.8647 ≈ 0.437 and scaledAccel is 4.47 / 5.884
		// ≈ 0.760 before weighting.
		data.scaledTurn = data.rawTurn / ACCELERATION_LIMIT_T;
		data.scaledBrake = data.rawBrake / ACCELERATION_LIMIT_B;
		data.scaledAccel = data.rawAccel / ACCELERATION_LIMIT_A;

		data.scaledTurnSigned = valueT / ACCELERATION_LIMIT_T;
		
		// After weighting, the example gives turn ≈ 0.275 and accel ≈ 0.494. The signed turn value
		// keeps its sign and is not weighted.
		data.scaledTurn = (float) (data.scaledTurn * 0.63);
		data.scaledBrake = (float) (data.scaledBrake * 0.9);
		data.scaledAccel = (float) (data.scaledAccel * 0.65);

		publishDrivingValues(data);
	}
	
	private void publishDrivingValues(DriveData data) {

		// Alongside each sample, the tracker gets the latest speed and distance from path updates.
		eventTraker.addMotionData(data, speed, distance);
		dataLogger.addMotionData(data);
	}
	
	// Interface ScoreWatcherListener
	// ------------------------------------------------------------------------
	
	@Override
	public void dataExceededThreshold(EventData data) {
		
		// Events carry the position from the most recent path update, not one taken at the time of
		// the event.
		data.latitude = latitude;
		data.longitude = longitude;
		
		dataLogger.addEventData(data);
		
		listener.drivingRecorderExceededAcceleration(data.score, data.eventType, data.acceleration);
		listener.drivingRecorderUpdatedMotionData(data.eventType, data.maxValueLevel);
	}

	// Interface PathTrackerListener
	// ------------------------------------------------------------------------

	@Override
	public void pathTrackerUpdatedLocationStrength(LocationStrength locationStrength) {
		listener.drivingRecorderUpdatedLocationStrength(locationStrength);
	}

	@Override
	public void pathTrackerUpdatedDistance(double totalDistance) {
		distance = totalDistance;
		listener.drivingRecorderUpdatedDistance(totalDistance);
	}

	@Override
	public void pathTrackerUpdatedData(PathData data) {
		
		latitude = data.latitude;
		longitude = data.longitude;
		speed = data.speed;
		
		// Path data is logged and the inactivity timer runs only while recording. The first update
		// creates the timer, and each later update above speed 5 restarts its ten-second
		// countdown.
		if (recording == true) {
			dataLogger.addPathData(data);
			if (timer == null) {
				timer = new Timer();
				beginTask();
			} else if (speed > 5) {
				resetTimer();
			}
		}
	}
	
	@Override
	public void pathTrackerMinSpeedDetected(double speed) {
		// TODO Not implemented now
		
	}
	
	@Override
	public void noPositionChangeIsDetected() {
		// TODO Not implemented now
		
	}
	
	/**
	 * The task fires once after ten seconds. If the app is active it reschedules itself, so the
	 * check repeats. If the app is inactive it posts the notification and does not reschedule, so
	 * only a later speed above 5 restarts it.
	 */
	private void beginTask() {

		TimerTask task;
		task = new TimerTask() {
			@Override
			public void run() {
				
				if (!MainActivity.isApplicationActive) {
					
					Context context = Application.getContext();
					
					UtilsNotification.sendNotification(context, NOTIFICATION_ID, R.string.app_name, 
							context.getResources().getString(R.string.session_inactive_alert_body), -1);
				}
				else {
					resetTimer();
				}
			}
		};

		timer.schedule(task, (WAIT_SECONDS * 1000));
	}
	
	/**
	 * A cancelled Timer cannot accept new tasks, so a fresh Timer replaces it before rescheduling.
	 */
	private void resetTimer() {
		timer.cancel();
		timer.purge();
		timer = new Timer();
		beginTask();
	}
	
	public enum WarningType {
		
		WarningTypeNone,
		WarningTypeAcceleration,
		WarningTypeBrake,
		WarningTypeTurn;
	}
	
	public enum WarningLevel {
		
		WarningLevelNone,
		WarningLevelLow,
		WarningLevelMedium,
		WarningLevelHigh;
	}
	
	public enum LocationStrength {
		
		LocationStrengthOff,
		LocationStrengthWeak,
		LocationStrengthStrong;
	}
	
	public enum RecorderStatus {
		
		RecorderStatusOff,
		RecorderStatusPrepared,
		RecorderStatusCalibrating,
		RecorderStatusRecording,
		RecorderStatusPaused;
	}
}
