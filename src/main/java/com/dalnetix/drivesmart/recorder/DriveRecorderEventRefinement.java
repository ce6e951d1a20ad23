/*
 * Records a drive. It waits for the path tracker to report movement or for an explicit start,
 * spends about two seconds calibrating, then feeds accelerometer magnitude, compass heading and
 * GPS speed into a DataSeries that a repeating timer samples. On each tick, the turn and speed
 * detectors run small start/finish state machines over time-delayed heading and speed increments,
 * score each finished DriveEvent and log the ones with a positive score. State is shared through
 * one singleton and the static DrivingService.isRecording flag, which gates sensor and path
 * processing. Calls are expected in the order prepare, startDriving, then stop or stopDriving;
 * cancel clears timers, sensors and flags so a later start re-prepares from scratch.
 */
package com.dalnetix.drivesmart.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.galvizo.square.api.CustomEvent;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.galviZo.GalviZoManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.eventRefinement.DataSeries;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEvent;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEventList;
import com.dalnetix.drivesmart.recorder.eventRefinement.HeadingData;
import com.dalnetix.drivesmart.recorder.eventRefinement.RefinementConfiguration;
import com.dalnetix.drivesmart.recorder.eventRefinement.ScoreThresholds;
import com.dalnetix.drivesmart.recorder.eventRefinement.Scores;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.util.UtilsView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registered as the listener for both the sensor manager and the path tracker, so sensor readings
 * and location callbacks all arrive on this one shared instance.
 */
public class DriveRecorderEventRefinement implements SensorEventListener, PathTracker.PathTrackerListener {

    private final static String TAG = "DriveRecorder";

    /**
     * Lazily created by getInstance and then reused, so every caller shares the same recording
     * state.
     */
    private static DriveRecorderEventRefinement instance;

    /**
     * prepared is set by prepare and cleared by cancel; calibrating covers the two-second window
     * before recording; paused freezes getTime and blocks event checks.
     */
    private boolean prepared;
    private boolean calibrating, paused;
    private PathTracker pathTracker;
    /**
     * Both listeners may be null, and every call made through them here is null-checked first.
     */
    private DriveRecorder.DriveRecorderListener listener;

    private BeginDriveListener beginDrive_listener;

    /**
     * These are rebuilt by startRecording and are null until the first recording starts, so
     * methods such as setTripIdDIL must only run after it.
     */
    private Trip trip;
    private ArrayList<DriveEvent> events;
    private Scores scores;
    private ScoreThresholds scoreThresholds;
    private EventTracker eventTraker;
    private DataLogger dataLogger;

    /**
     * resume shifts startMillis forward by each pause length, so current time minus startMillis
     * gives active time only.
     */
    private long pauseMillis, startMillis;

    private float mAccel = 0.0f; // acceleration apart from gravity
    private float mAccelCurrent = 9.80665f; // current acceleration including gravity
    private float mAccelLast = 9.80665f; // last acceleration including gravity

    /**
     * speed holds the last GPS speed converted to km/h while recording; latitude and longitude are
     * updated on every path callback, recording or not.
     */
    private double speed;
    private Location _location;
    private double latitude, longitude;

    /**
     * These hold the turn and speed events under construction. Each stays non-null from the tick
     * its flag is raised until its finish condition is met, and the matching max force tracks the
     * largest windowed force seen meanwhile.
     */
    private DriveEvent driveTurningEvent = null;
    private DriveEvent driveSpeedEvent = null;
    private Boolean flagTurn = false;
    private Boolean flagSpeed = false;
    private Double maxTurnForce, maxSpeedForce;

    private DecimalFormat df = new DecimalFormat("#");

    private DataSeries dataSeries = null;
    private DriveEventList driveEventList = null;

    /**
     * Cumulative distance in meters; it is replaced, not summed, by every
     * pathTrackerUpdatedDistance call and is reset to zero when recording starts.
     */
    private float _distance = 0;
    private Handler timerHandler;
    private Handler calibrationHandler;

    /**
     * Computed when the class loads, from a resource string scaled by standard gravity, so the
     * Application context must already be available then and the string must parse as a float.
     */
    private static final float ACCELERATION_LIMIT_T = 9.80665F * Float.parseFloat(Application.getContext().getResources().getString(R.string.acceleration_limit_t));
    private static final float ACCELERATION_LIMIT_A = 5.8839903F;
    private static final float ACCELERATION_LIMIT_B = 7.3549876F;

	private final Context context = Application.getContext();

    /**
     * getDefaultSensor returns null when the device has no sensor of that type.
     */
    private SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private Sensor mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    private Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    /**
     * Lets manageEvent skip the log line only for the first event whose score is not positive; it
     * is reset at each recording start.
     */
    private boolean firstEvent = true;

    //AUTOMATIC BEGIN
    private boolean beginAutomatic = false;

    public static DriveRecorderEventRefinement getInstance() {
        if (instance == null) {
            instance = new DriveRecorderEventRefinement();
        }
        return instance;
    }

    /**
     * Copied from RefinementConfiguration when the instance is created. timeThreshold sets both
     * the window passed to DataSeries and the timer rate. forceMultiplier keeps only the integer
     * part of the configured multiplier, so 2.5 would become 2.0.
     */
    private int timeThreshold = RefinementConfiguration.EVENT_TIME_THRESHOLD;
    private float forceMultiplier = RefinementConfiguration.EVENT_FORCE_MULTIPLIER.intValue();
    private int turningThreshold = RefinementConfiguration.TURNING_DEGREE_THRESHOLD;
    private int speedThreshold = RefinementConfiguration.SPEED_DIFFERENCE_THRESHOLD;
    private int movThreshold = RefinementConfiguration.FREE_MOVEMENT_THRESHOLD;

    /*
     * **In case we had limitations for the use of sensors or access to location services
     * it returns the status of the function
     */
    public boolean prepare() {
        // Clears the pause and calibration flags before checking location services. If services
        // are off, prepared stays false and the listener is asked to enable them, so lookForSpeed
        // and startDriving go no further.
        paused = false;
        calibrating = false;

        prepared = UtilsAlgorithm.checkLocationServicesEnabled();

        if (prepared) {
            // PathTracker is fetched only after the location check passes, so pause, resume and
            // startDetectingSpeeds, which use pathTracker without a null check, depend on a
            // successful prepare first.
            pathTracker = PathTracker.getInstance();

        } else if (listener != null) {
            listener.drivingRecorderRequestsEnableLocationServices();
        }
        return prepared;
    }

    /**
     * **In case we are not in conduction and we need to start track the speed
     */
    public void lookForSpeed() {
        Log.d(TAG, "DriveRecorder started detecting speeds");

        // Skips prepare when already prepared; if prepare returns false, speed detection stays
        // off.
        if (prepared || prepare()) {
            startDetectingSpeeds();
        }
    }

    /**
     * **Start speed tracker
     */
    private void startDetectingSpeeds() {
        // Registers this object as the PathTrackerListener, so a detected minimum speed can later
        // reach pathTrackerMinSpeedDetected and start a drive automatically.
        pathTracker.start(this, true);
    }

    /**
     * **Start recording
     */
    public void startDriving() {
        Log.d(TAG, "DriveRecorder started");

        if (prepared || prepare()) {
            // Calibration is scheduled before location restarts. The tracker is started only if
            // lookForSpeed has not already started it, which avoids a second start.
            startCalibrating();
            restartLocation();

            if (!pathTracker.isStarted()) {
                pathTracker.start(this, true);
            }
        }
    }

    private void startCalibrating() {
        Log.d("begin_listener", "startCalibrating ---> true");

        // isRecording is forced off so that onSensorChanged and pathTrackerUpdatedData ignore
        // input until startRecording has created the data series they write into.
        calibrating = true;
        DrivingService.isRecording = false;

        if (listener != null) {
            listener.drivingRecorderStartedCalibrating();
        }

        // Register the sensors after one second
        if (calibrationHandler == null) calibrationHandler = new Handler();
        // Both delayed posts go to the same handler, so cancel can drop them together with
        // removeCallbacksAndMessages. The no-argument Handler binds to the looper of the thread
        // that first calls startCalibrating.
        calibrationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sensors start one second before recording, but readings in that gap are dropped
                // because isRecording is still false.
                mSensorManager.registerListener(DriveRecorderEventRefinement.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                mSensorManager.registerListener(DriveRecorderEventRefinement.this, mCompass, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }, 1000);


        // Start recording after two seconds
        calibrationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        }, 2000);
    }

    /**
     * Starts a fresh recording by recreating every per-trip collection and helper, so nothing from
     * an earlier trip enters the new scores.
     */
    private void startRecording() {
        calibrating = false;
        DrivingService.isRecording = true;
        firstEvent = true;
        trip = new Trip();
        trip.setStartDate(new Date());
        // DIL tracking starts with the new trip; stop ends it with the elapsed time and distance.
        DilManager.getDilManager(context).startTracking(trip);
        //ADR
        GalviZoManager.getInstance().customEvent(CustomEvent.ADCUSTOM1);

        events = new ArrayList<DriveEvent>();
        scores = new Scores();
        scoreThresholds = new ScoreThresholds();

        startMillis = System.currentTimeMillis();

        eventTraker = new EventTracker();
        dataLogger = new DataLogger(trip);

        dataSeries = new DataSeries();
        driveEventList = new DriveEventList();

        pathTracker.beginDrive();
        timerHandler = new Handler();

        // Posted with no delay, so the first heading and speed sample runs on the next pass of the
        // handler's loop and then repeats at the rate set by timeThreshold.
        timerHandler.postDelayed(historyRunnable, 0);

        _distance = 0;
        speed = 0;


        if (listener != null) {
            listener.drivingRecorderStartedRecording();
        }

    }

    /**
     * Valid only after startRecording has created trip; before that, trip is null.
     */
    public void setTripIdDIL(String idDIL) {
        trip.setIdDIL(idDIL);
    }

    /**
     * Ends the drive in a fixed order: path tracker driving mode first, then stop to compute
     * scores, then an optional save that runs only when canSave is set and the app is not in the
     * foreground.
     */
    public void stopDriving(boolean canSave, boolean fromNotification) {
        Log.d("score_fragment", "stopDriving ALGORITHM");

        if (pathTracker != null) {
            pathTracker.stopDriving();
        }
        stop(fromNotification);

        if (!MainActivity.isApplicationActive && canSave) {
            actionSave();
        }
        // After an automatic start, the first such stop shows a notification offering to disable
        // automatic start; clearing the preference makes this happen only once.
        if (beginAutomatic && DrivingServicePreferences.getInstance(context).isFirstTimeAutomaticStart()) {
            UtilsNotification.sendButtonsNotification(context, 4, R.string.app_name, context.getResources().getString(R.string.alert_want_disable_start_automatic));
            beginAutomatic = false;
            DrivingServicePreferences.getInstance(context).setFirstTimeAutomaticStart(false);
        }

    }

    public void pauseLocation() {
        // Both location helpers do nothing before the first successful prepare, because
        // pathTracker is still null.
        if (pathTracker != null) pathTracker.stopLocation();
    }

    public void restartLocation() {
        if (pathTracker != null) pathTracker.startLocation();
    }

    /**
     * Stop recording
     */
    public void stop(boolean fromNotification) {
        Log.d("score_fragment", "STOP ALGORITHM");
        // cancel runs first so sensors and timers stop before the final scores are read. It also
        // clears prepared, so the next start calls prepare again.
        cancel();


        try {
            Log.d("sumatorio", "real distance --> " + _distance);

            // Covers stop being called before any recording; then only the listener is notified,
            // with whatever trip is stored, or null if none has started.
            if (eventTraker != null && trip != null) {
                // Distance is passed in kilometers; for example, 12500 m becomes 12.5.
                scores = eventTraker.calcGlobalScore(_distance / 1000, events);

                trip.setTotalDistance(_distance);
                trip.setEndDate(new Date());
                trip.setScoreTurns(scores.getTurns().intValue());
                trip.setScoreBraking(scores.getBraking().intValue());
                trip.setScoreAcceleration(scores.getAcceleration().intValue());
                trip.setScoreGlobal(scores.getTotal().intValue());
                // Elapsed time excludes paused periods because resume moved startMillis forward.
                DilManager.getDilManager(context).stopTracking(System.currentTimeMillis() - startMillis, _distance);
            }

            // Skipped when the stop came from a notification action.
            if (listener != null && !fromNotification) {
                listener.drivingRecorderFinishedRecording(trip);
            }

        } catch (Exception e) {
            // Exceptions raised while scoring are printed and swallowed rather than passed to the
            // caller.
            e.printStackTrace();
        }

    }

    /**
     * Pause recording
     */
    public void pause() {
        Log.d(TAG, "DriveRecorder paused");

        // pauseMillis is read by getTime while paused and by resume to shift startMillis.
        pauseMillis = System.currentTimeMillis();
        paused = true;
        pathTracker.pause();

        if (listener != null) {
            listener.drivingRecorderPausedRecording();
        }
    }

    /**
     * Cancel/stop recording
     */
    public void cancel() {
        try {
            Log.d(TAG, "DriveRecorder stopped");

            // Removes this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(this);

            if (pathTracker != null) {
                pathTracker.stop();
            }
            paused = false;
            // Clearing prepared makes the next lookForSpeed or startDriving check location
            // services again.
            prepared = false;
            DrivingService.isRecording = false;
            calibrating = false;

            if (timerHandler != null) timerHandler.removeCallbacks(historyRunnable);
            // Removes both pending calibration posts, so a cancel during calibration stops the
            // sensors from being registered and recording from starting.
            if (calibrationHandler != null) calibrationHandler.removeCallbacksAndMessages(null);

            if (listener != null) {
                listener.drivingRecorderCancelledRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resume recording
     */
    public void resume() {
        Log.d(TAG, "DriveRecorder resumed");

        // Example: started at 0 ms, paused at 10000 and resumed at 15000, startMillis becomes
        // 5000, so at 20000 getTime returns 15000, the active time.
        startMillis += (System.currentTimeMillis() - pauseMillis);
        paused = false;
        pathTracker.resume();

        if (listener != null) {
            listener.drivingRecorderResumedRecording();
        }
    }

    /**
     * Distance covered by recording (in meters).
     */
    public double getDistance() {
        return _distance;
    }

    /**
     * The checks run in priority order. A paused recording reports paused even though isRecording
     * stays true, and calibration reports calibrating because isRecording is false then.
     */
    public DriveRecorder.RecorderStatus getStatus() {
        if (paused) {
            return DriveRecorder.RecorderStatus.RecorderStatusPaused;
        } else if (DrivingService.isRecording) {
            return DriveRecorder.RecorderStatus.RecorderStatusRecording;
        } else if (calibrating) {
            return DriveRecorder.RecorderStatus.RecorderStatusCalibrating;
        } else if (prepared) {
            return DriveRecorder.RecorderStatus.RecorderStatusPrepared;
        } else {
            return DriveRecorder.RecorderStatus.RecorderStatusOff;
        }
    }

    /**
     * Time in milliseconds covered by recording.
     */
    public long getTime() {
        // While paused, the time stays frozen at the moment of pausing.
        if (paused)
            return pauseMillis - startMillis;
        else
            return System.currentTimeMillis() - startMillis;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored unless recording, which also keeps them away from dataSeries before
        // startRecording creates it.
        if (DrivingService.isRecording) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                manageAccelerometerChange(event);
            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                manageMagneticCompassChange(event);
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            }
        }
    }

    private void manageGyroscope(SensorEvent event) {
        float gyroX = event.values[0];
        float gyroY = event.values[1];
        float gyroZ = event.values[2];
    }

    /**
     * Turns raw readings into a gravity-free signal. The magnitude change between readings is
     * added to a running value that decays by 0.9 per reading, so a steady magnitude such as
     * resting gravity fades toward zero while sudden changes show up. Example: from rest at
     * 9.80665 with mAccel 0, a reading of 13.80665 gives delta 4 and mAccel 4, which passes the
     * threshold of 3; an unchanged next reading leaves mAccel at 3.6.
     */
    public void manageAccelerometerChange(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        mAccelLast = mAccelCurrent;

        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);

        float delta = mAccelCurrent - mAccelLast;

        mAccel = mAccel * 0.9f + delta;

        float total_force = mAccel * forceMultiplier;

        // Every reading's absolute scaled force goes into the series, which the event detectors
        // later read through getMaxTimeDelayedForce.
        dataSeries.addNewAcc(Math.abs(total_force));

        if (Math.abs(mAccel)>3){

            manageCircles(event, mAccel);
        }
    }

    private void manageCircles(SensorEvent event, float force) {
        if (listener != null) {
            listener.drivingRecorderUpdatedMotionData(getWarningTypeFromEvent(event), force);
        }
    }

    /****
     * @param event
     * @return WarningType
     */
    private DriveRecorder.WarningType getWarningTypeFromEvent(SensorEvent event) {

        float a1;
        float a2;
        float t;
        boolean onFront;
        float a;
        float B;
        float A;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Each rotation picks which raw axis becomes t, the component used for turning, and which
        // becomes a1; a2 is always z, and its sign decides front or back. Unknown rotations use
        // the portrait mapping.
        switch (UtilsView.getCurrentRotation(context)) {
            case ORIENTATION_PORTRAIT:
                t = x;
                a1 = y;
                a2 = z;
                onFront = a2 >= 0;
                break;

            case ORIENTATION_LANDSCAPE:
                t = -y;
                a1 = -x;
                a2 = z;
                onFront = a2 >= 0;
                break;

            case ORIENTATION_REVERSE_PORTRAIT:
                t = -x;
                a1 = -y;
                a2 = z;
                onFront = a2 >= 0;
                break;

            case ORIENTATION_REVERSE_LANDSCAPE:
                t = y;
                a1 = x;
                a2 = z;
                onFront = a2 >= 0;
                break;

            default:
                t = x;
                a1 = y;
                a2 = z;
                onFront = a2 >= 0;
                break;
        }


        // The combined magnitude of a1 and a2 goes wholly to acceleration when z is non-negative
        // and wholly to braking otherwise, so one of A and B is always zero.
        a = (float) Math.sqrt(Math.pow(a1, 2) + Math.pow(a2, 2));
        t = Math.abs(t);
        B = onFront ? 0 : a;
        A = onFront ? a : 0;

        // Each component is divided by its own limit so the three become comparable fractions of
        // their limits.
        t /= ACCELERATION_LIMIT_T;
        B /= ACCELERATION_LIMIT_B;
        A /= ACCELERATION_LIMIT_A;

        float T = Math.abs(t);

        // Turning wins whenever its normalized value reaches 0.23. Otherwise, the non-zero one of
        // braking or acceleration is chosen if it is at least T, with braking winning ties. Null
        // is returned when it is below T; for example, T 0.2 with A 0.1 gives null.
        if (T >= 0.23) {
            return DriveRecorder.WarningType.WarningTypeTurn;
        } else if (B >= T && B >= A) {
            return DriveRecorder.WarningType.WarningTypeBrake;
        } else if (A >= T && A >= B) {
            return DriveRecorder.WarningType.WarningTypeAcceleration;
        } else {
            return null;
        }
    }

    /**
     * values[0] of the orientation sensor is the azimuth in degrees; it is rounded to whole
     * degrees before being stored as the latest heading.
     */
    public void manageMagneticCompassChange(SensorEvent event) {

        Double azimuth = new Double(Math.round(event.values[0]));
        Log.d("DD2", "azimuth " + azimuth);
        dataSeries.addNewHeading(azimuth);
    }

    public void checkEvents() {

        // Turn and speed detection are independent, so one tick can open or close one event of
        // each kind.
        if (DrivingService.isRecording && !paused) {
            //check turning
            checkTurnEvent();
            //check speeding
            checkSpeedEvent();
        }
    }

    /**
     * Runs once per timer tick as a state machine. It stays idle until the heading change over the
     * timeThreshold window reaches turningThreshold. It then opens a DriveEvent that sums each
     * tick's latest increment and tracks the largest increment and force. It closes the event when
     * the windowed change drops below a third of the threshold.
     */
    public void checkTurnEvent() {

        // headIncr is the change over the window and decides opening and closing; lastIncrement is
        // the latest single-step change and is summed into the event's total.
        Double headIncr = dataSeries.getLastTimeDelayedHeadingIncrement(timeThreshold);
        Double currentMaxForce = dataSeries.getMaxTimeDelayedForce(timeThreshold);
        Double lastIncrement = dataSeries.getLastTimeDelayedHeadingIncrement();

        // CHECK starting event
        if (driveTurningEvent == null && !flagTurn) {

            // Check for new Event trigger
            if (Math.abs(headIncr) >= turningThreshold) {

                // Set the turning flag
                flagTurn = true;
            }
        }

        // The event is built on the same tick the flag is raised and is then updated at once by
        // the block below.
        if (flagTurn && driveTurningEvent == null) {

            // Create the new event
            driveTurningEvent = new DriveEvent();

            // Create max Force
            maxTurnForce = currentMaxForce;

            HeadingData startHeading = dataSeries.getLastTimeDelayedHeading();

            driveTurningEvent.setStartMeasure(startHeading.getHeading());
            driveTurningEvent.setMaxIncrement(headIncr);
            driveTurningEvent.setIncrement(lastIncrement);

            Log.d("DD2", "---> turning from " + startHeading.getHeading());

            Location location = pathTracker.getLocation();
            driveTurningEvent.setStartLocation(location);
        }

        if (driveTurningEvent != null) {

            driveTurningEvent.setIncrement(driveTurningEvent.getIncrement() + lastIncrement);

            // Any new max increment? in any time delayed data serie
            if (Math.abs(lastIncrement) > Math.abs(driveTurningEvent.getMaxIncrement())) {
                driveTurningEvent.setMaxIncrement(lastIncrement);
            }

            // Any new max force in the timeframe
            if (currentMaxForce > maxTurnForce) {
                maxTurnForce = currentMaxForce;
            }

            // Check for event finishing only if it has started
            if (flagTurn) {

                // Check for finishing turn trigger (a third of the threshold so it doesn't
                // get triggered several times in a corner)
                if (Math.abs(headIncr) < turningThreshold / 3) {

                    // Reached once the windowed change drops under turningThreshold / 3, which
                    // uses integer division, so a threshold of 20 gives 6, not 6.67.
                    Location location = pathTracker.getLocation();
                    driveTurningEvent.setFinishLocation(location);
                    driveTurningEvent.setFinishTime(new Date().getTime());
                    // Intensity is the largest windowed force seen from start to finish, not the
                    // force at the end.
                    driveTurningEvent.setIntensity(maxTurnForce);
                    driveTurningEvent.setEndMeasure(dataSeries.getLastTimeDelayedHeading().getHeading());
                    Log.d("DD2", "---> turning to " + dataSeries.getLastTimeDelayedHeading().getHeading());
                    Log.d("DD2", "---> turning increment " + driveTurningEvent.getIncrement());

                    // Positive direction is turning Right
                    if (driveTurningEvent.getIncrement() > 0.0) {
                        driveTurningEvent.setType(Constants.EVENT_TYPE_TURNING_RIGHT);
                        Log.d("DD2", "---> RIGHT");
                    } else {
                        // A total increment of exactly zero is classed as a left turn.
                        driveTurningEvent.setType(Constants.EVENT_TYPE_TURNING_LEFT);
                        Log.d("DD2", "---> LEFT");
                    }

                    // manageEvent may still discard the event; the state is reset either way so a
                    // new turn can start on the next tick.
                    manageEvent(driveTurningEvent);

                    driveTurningEvent = null;
                    flagTurn = false;
                }
            }
        }
    }

    /**
     * Applies the same state machine as checkTurnEvent to speed in km/h. It opens when the
     * windowed speed change reaches speedThreshold and closes when the change falls below
     * speedThreshold / 3, also with integer division.
     */
    public void checkSpeedEvent() {

        Double speedIncr = dataSeries.getLastTimeDelayedSpeedIncrement(timeThreshold);
        Double currentMaxForce = dataSeries.getMaxTimeDelayedForce(timeThreshold);
        Double lastIncrement = dataSeries.getLastTimeDelayedSpeedIncrement();

        // Check if there is a new event in course
        if (driveSpeedEvent == null && !flagSpeed) {

            // Check for new Event trigger
            if (Math.abs(speedIncr) >= speedThreshold) {
                flagSpeed = true;
            }
        }

        if (flagSpeed && driveSpeedEvent == null) {

            // Create the new event
            driveSpeedEvent = new DriveEvent();

            // Create the max force
            maxSpeedForce = currentMaxForce;

            driveSpeedEvent.setStartMeasure(dataSeries.getLastTimeDelayedSpeed().getSpeed());
            driveSpeedEvent.setMaxIncrement(speedIncr);
            driveSpeedEvent.setIncrement(lastIncrement);

            Location location = pathTracker.getLocation();

            driveSpeedEvent.setStartLocation(location);
        }

        if (driveSpeedEvent != null) {

            // Update data for the DRIVE EVENT
            driveSpeedEvent.setIncrement(driveSpeedEvent.getIncrement() + lastIncrement);

            // Max Increment
            if (Math.abs(lastIncrement) > Math.abs(driveSpeedEvent.getMaxIncrement())) {
                driveSpeedEvent.setMaxIncrement(lastIncrement);
            }

            // Max Force
            if (currentMaxForce > maxSpeedForce) {
                maxSpeedForce = currentMaxForce;
            }

            // Finish Driving if flag is on
            if (flagSpeed) {

                // Check for finishing speed trigger (a third of the threshold so it doesn't
                // get triggered several times in a change of speed)
                if (Math.abs(speedIncr) < speedThreshold / 3) {

                    // Finishing location and time
                    driveSpeedEvent.setFinishLocation(pathTracker.getLocation());
                    driveSpeedEvent.setFinishTime(new Date().getTime());
                    driveSpeedEvent.setIntensity(maxSpeedForce);
                    driveSpeedEvent.setEndMeasure(dataSeries.getLastTimeDelayedSpeed().getSpeed());

                    // A zero total change counts as acceleration; braking needs a strictly
                    // negative total.
                    if (driveSpeedEvent.getIncrement() < 0.0) {
                        driveSpeedEvent.setType(1); // braking
                    } else {
                        driveSpeedEvent.setType(4); // acceleration
                    }
                    manageEvent(driveSpeedEvent);
                    driveSpeedEvent = null;
                    flagSpeed = false;
                }
            }
        }
    }



    /*
    * Check Time Filter & Score
    */
    public void manageEvent(DriveEvent driveEvent) {

        driveEvent.getIntensity();

        if (driveEvent.getIntensity() > movThreshold) {
        }

        // Lets check the event Score against previously stored events in driveEventList
        if (this.driveEventList.getEventTimeDifference(driveEvent) >= 0 || this.driveEventList.size() == 0) {

            // Reached only when driveEventList's time-difference check returns zero or more for
            // this event, or when the list is still empty; other events are dropped unscored.
            driveEvent.calculateScore(scoreThresholds);

            // Events are kept only with a positive score.
            if (driveEvent.getTotalP().intValue() > 0) {
                Log.d("Joan", "**********************");
                // Kept events go to both lists: driveEventList serves the time check for later
                // events, and events feeds the trip scores computed in stop.
                this.driveEventList.add(driveEvent);
                this.events.add(driveEvent);
                EventData eventdata = new EventData();
                // The logged time is when the event is processed, not the event's own finish time.
                eventdata.time = System.currentTimeMillis();
                eventdata.latitude = driveEvent.getStartLatitude();
                eventdata.longitude = driveEvent.getStartLongitude();
                eventdata.eventLevel = UtilsAlgorithm.checkLevelForAcceleration(driveEvent.getTotalP(), scoreThresholds);
                eventdata.eventType = UtilsAlgorithm.getWarningTypeByNewAlgorithm(driveEvent.getType());
                // Recomputed over all kept events, including this one since it was just added,
                // using distance in kilometers.
                eventdata.score = eventTraker.calcGlobalScore(_distance / 1000, events).getTotal().intValue();
                eventdata.distance = _distance;
                Log.d("Joan", "New Event data --> " + eventdata.eventType.toString());
                dataLogger.addEventData(eventdata);
            } else {
                // Only the first non-positive event is skipped without a log line; later ones are
                // logged.
                if (firstEvent) {
                    firstEvent = false;
                } else {
                    Log.d("Joan", "driveEvent.getTotalP().intValue() < 0  ---> No puntos para el evento, no se a\u00f1ade");
                }
            }
        }
    }

    /**
     * Timer loop that samples the newest heading and speed, using 0.0 when none has arrived yet.
     * It pushes them into the time-delayed series and then runs the event checks.
     */
    Runnable historyRunnable = new Runnable() {
        @Override
        public void run() {

            Double newHeading = (dataSeries.getLastHeading() == null) ? 0.0 : dataSeries.getLastHeading().getHeading().doubleValue();
            Double newSpeed = (dataSeries.getLastSpeed() == null) ? 0.0 : dataSeries.getLastSpeed().getSpeed().doubleValue();

            dataSeries.updateTimeDelayedDataSeries(newHeading, newSpeed);
            checkEvents();

            // Runs timeThreshold times per second; for example, 4 gives a 250 ms delay. Integer
            // division makes values above 1000 give zero delay, and 0 falls back to once per
            // second to avoid dividing by zero.
            if (timeThreshold == 0)
                timerHandler.postDelayed(this, 1000);
            else
                timerHandler.postDelayed(this, 1000 / timeThreshold);
        }
    };

    @Override
    public void pathTrackerUpdatedLocationStrength(DriveRecorder.LocationStrength strength) {
        if (listener != null) {
            listener.drivingRecorderUpdatedLocationStrength(strength);
        }
    }

    /*
     * Update Distance values when we have a new measure
     */
    @Override
    public void pathTrackerUpdatedDistance(double distance) {

        // The tracker reports total distance, so the value replaces the field; it is narrowed to
        // float meters.
        _distance = (float) distance;

        if (listener != null) {
            listener.drivingRecorderUpdatedDistance(distance);
        }
    }

    @Override
    public void pathTrackerUpdatedData(PathData data) {

        // Position is kept even when not recording.
        latitude = data.latitude;
        longitude = data.longitude;

        if (DrivingService.isRecording) {

            // Example: 10 m/s becomes 36 km/h.
            speed = data.speed * 3600.0 / 1000.0; //  m/s to Km/h

            dataSeries.addNewSpeed(speed);

            // dataLogger exists only after startRecording, which also sets isRecording, so this
            // guard covers it.
            dataLogger.addPathData(data);
        }
    }

    /***
     * Listener from pathtracker
     */
    @Override
    public void pathTrackerMinSpeedDetected(double speed) {

        Log.d("begin_listener", "- isRecording --> " + DrivingService.isRecording
                + " ; calibrating --> " + calibrating
                + " ; applicationActive --> " + MainActivity.isApplicationActive);

        // Starts automatically only when nothing is recording or calibrating and the app is not in
        // the foreground; the calibrating check stops repeated speed reports from restarting
        // calibration.
        if (!DrivingService.isRecording && !calibrating && !MainActivity.isApplicationActive) {

            Log.d("begin_listener","***** ARRANCAMOS! ******");
            UtilsNotification.sendNotification
                    (context, Constants.NOTIFICATION_START_DRIVING,
                            R.string.app_name, context.getResources().getString(R.string.session_started_alert_body), -1);

            // Marks the drive as automatic so stopDriving can offer to disable automatic start.
            beginAutomatic = true;

            // If the path tracker is already started, startDriving leaves it running and only
            // restarts calibration and location.
            startDriving();

            if (beginDrive_listener != null) {
                Log.d("begin_listener", "BEGIN DRIVE --> DriveRecorderRefinement");
                beginDrive_listener.beginDrive();
            }
        }
    }

    @Override
    public void noPositionChangeIsDetected() {

        Log.d("stop_automatic", "** noPositionChangeIsDetected **");

        // isRecording is cleared before stopping so sensor and path callbacks stop feeding data
        // while the trip is finalized.
        DrivingService.isRecording = false;
        Log.d("stop_automatic","***** FINALIZAMOS CONDUCCI\u00d3N Y LA GUARDAMOS *****");
        UtilsNotification.sendNotification
                (context, Constants.NOTIFICATION_STOP_DRIVING, 
                	R.string.app_name, context.getResources().getString(R.string.session_stopped_alert_body), -1);

        // canSave is true, so the trip is saved when the app is not in the foreground;
        // fromNotification false lets the listener receive the finished trip.
        stopDriving(true, false);
    }

    public void setListener(DriveRecorder.DriveRecorderListener listener) {
        this.listener = listener;
    }

    public void setBeginDriveListener(BeginDriveListener beginDrive_listener) {
        this.beginDrive_listener = beginDrive_listener;
    }

    /**
     * Within this class, beginDrive is called on automatic start and saveTrip from actionSave.
     */
    public interface BeginDriveListener {

        void stopDrive();

        void beginDrive();

        void saveTrip(Trip trip);
    }

    /**
     * The trip is handed to beginDrive_listener only from the onLogged callback, so it reaches the
     * listener only once LoginManager calls onLogged; the trip field is read at that moment.
     */
    private void actionSave() {
        LoginManager.checkLogin(new LoginManager.LoginCallback() {
            @Override
            public void onLogged() {
                // Save trip
                if (beginDrive_listener != null) {
                    beginDrive_listener.saveTrip(trip);
                }
            }
        });
    }


}
