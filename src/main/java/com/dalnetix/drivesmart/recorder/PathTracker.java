/*
 * Turns Android location fixes (or simulated ones when Config.SIMULATE_GPS is set) into trip data
 * for one PathTrackerListener, and watches for a stalled recording session. One shared instance is
 * driven by start, beginDrive, stopDriving and stop. After start and beginDrive, accurate fixes
 * are filtered by isBetterLocation, added up into a travelled distance and passed on as PathData.
 * Outside a drive, fixes only count how often the speed goes over a threshold. Each fix also
 * starts or may restart a two-minute inactivity timer, whose task can notify the user and, a
 * minute later, report that the position no longer changes; these tasks run on Timer threads and
 * read the same speed and pause fields that fixes write.
 */
package com.dalnetix.drivesmart.recorder;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.eventRefinement.RefinementConfiguration;
import com.dalnetix.drivesmart.util.UtilsNotification;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class PathTracker implements LocationListener, Constants {
	private static final String TAG = PathTracker.class.getSimpleName();
	
	/**
	 * Callbacks go to the last listener passed to start. Strength callbacks also come from
	 * provider enable and disable events, and noPositionChangeIsDetected comes from a Timer thread
	 * rather than from the location callback.
	 */
	public interface PathTrackerListener {
		public void pathTrackerUpdatedLocationStrength(DriveRecorder.LocationStrength strength);
		public void pathTrackerUpdatedDistance(double distance);
		public void pathTrackerUpdatedData(PathData data);
		public void noPositionChangeIsDetected();
        public void pathTrackerMinSpeedDetected(double speed);
	}

    private Timer timer = null;
    private Timer stop_driving_timer = null;

    private final Context context = Application.getContext();

	/**
	 * Used in milliseconds: fixes whose timestamps differ by more than 5000 ms are judged on time
	 * alone in isBetterLocation.
	 */
	private static final int LOCATION_MAX_SECS = 5 * 1000;
	/**
	 * Fixes with a reported accuracy of 20 m or less count as Strong, and only Strong fixes reach
	 * the distance and path updates.
	 */
	private static final double REQUIRED_ACCURACY = 20.0;
    /**
     * Counts fixes above RefinementConfiguration.DETECTS_MIN_SPEED seen in speed-detection mode.
     * Only start and stopDriving reset it, so the counted fixes need not be consecutive.
     */
    private int speed_times;
	
	private boolean _started;
	/**
	 * True selects speed detection in onLocationChanged and false selects path tracking;
	 * beginDrive clears it, while stopDriving and stop set it.
	 */
	private boolean _started_speeds;
	private boolean _paused;
	private float _distance;
	/**
	 * Last accepted fix; distance is measured from it and isBetterLocation compares against it.
	 */
	private Location _location;
	/**
	 * Last fix sent as PathData; points closer than 5 m to it are not sent.
	 */
	private Location _pathLocation;
	private LocationManager _locManager;
	private LocationSimulator _locSimulator;
    /**
     * Speed of the most recent fix of any accuracy, read by the timer tasks.
     */
    private float current_speed = 0F;
	private DriveRecorder.LocationStrength _strength;
	private PathTrackerListener _listener;
	private static PathTracker _instance;
	
	
	private PathTracker() {
		// Exactly one of the simulator and the LocationManager is set, and startLocation and
		// stopLocation choose the source by testing _locManager for null.
		if (Config.SIMULATE_GPS) {
			_locSimulator = LocationSimulator.getInstance();
		} else {
			_locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		}
	}
	
	public static PathTracker getInstance() {
		if (_instance == null) {
			_instance = new PathTracker();
		}
		return _instance;
	}

	// Para la detección de velocidades
	public void start(PathTrackerListener listener, boolean started_speeds) {
		// The listener is replaced even when already started, so a second call only redirects
		// callbacks and neither resets counters nor registers for updates again.
		_listener = listener;
		if (!_started) {
			Log.d(TAG, "PathTracker started");
			_started = true;
			_started_speeds = started_speeds;
            speed_times = 0;
			_paused = false;
			_location = null;
			_pathLocation = null;
			_distance = 0;
            // A cancelled Timer cannot schedule again, so dropping the old one makes the first fix
            // after a restart build a fresh Timer in resetOrStartTimer.
            timer = null;

			// Strength starts as Weak until an accurate fix arrives, and the listener is told at
			// once.
			_strength = DriveRecorder.LocationStrength.LocationStrengthWeak;
			_listener.pathTrackerUpdatedLocationStrength(_strength);
			startLocation();
		}
	}

    public void beginDrive() {
        _started_speeds = false;
    }

    // Solo se detectan velocidades mientras se está parado.
    public void stopDriving() {
        // With the counter reset, pathTrackerMinSpeedDetected fires only after more than
        // MIN_SPEED_TIMES fast fixes seen since this call.
        _started_speeds = true;
        speed_times = 0;
    }


    public void startLocation() {
    	if (_locManager != null) {
            // GPS is asked for fixes every 1000 ms with no minimum distance. The network provider
            // is added only if the device lists it, and both feed this same listener, which is why
            // isBetterLocation weighs fixes from different providers.
            _locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    		List<String> providers = _locManager.getAllProviders();
    		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
    			_locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
    		}
    	} else {
    		_locSimulator.requestLocationUpdates(this);
    	}
    }

    public void stopLocation() {
        if (_locManager != null) {
        	_locManager.removeUpdates(this);
        } else {
        	_locSimulator.removeUpdates(this);
        }
    }

	public void stop() {
		Log.d(TAG, "PathTracker stopped");
		stopLocation();

        // The main timer is cancelled but stays non-null; start sets it to null so the next fix
        // builds a new one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (stop_driving_timer != null) {
            stop_driving_timer.cancel();
            stop_driving_timer.purge();
            stop_driving_timer = null;
        }

        _started = false;
        // After stop, fixes are handled in speed-detection mode until beginDrive is called.
        _started_speeds = true;
	}

	public void pause() {
        Log.d(TAG, "PathTracker paused");
		// While paused, fixes still arrive and strength still updates, but distance and path
		// updates are skipped and each fix restarts the inactivity countdown through
		// checkConditions.
		_paused = true;
	}

	public void resume() {
        Log.d(TAG, "PathTracker resumed");
		_paused = false;
	}

    @Override
	public void onLocationChanged(Location location) {

        // Stored before any filtering, so the timer tasks see the speed of every fix, accurate or
        // not.
        current_speed = location.getSpeed();

        // Every fix, in either mode, starts the inactivity timer on first use or may restart its
        // countdown.
        resetOrStartTimer();

        // Path tracking needs drive mode and a listener; otherwise the fix only feeds speed
        // detection.
        if (!_started_speeds && _listener != null) {
		    // Compute strength and update listener
		    DriveRecorder.LocationStrength newStrength;
		    if (location.getAccuracy() <= REQUIRED_ACCURACY) {
			    newStrength = DriveRecorder.LocationStrength.LocationStrengthStrong;
		    } else {
			    newStrength = DriveRecorder.LocationStrength.LocationStrengthWeak;
            }
            // The listener hears only changes, so a run of accurate fixes gives a single Strong
            // callback.
            if (_strength != newStrength) {
                _strength = newStrength;
                _listener.pathTrackerUpdatedLocationStrength(_strength);
            }

            if (!_paused) {
                if (_strength != DriveRecorder.LocationStrength.LocationStrengthStrong) {
                    // Accuracy too low
                    Log.d(TAG, "Accuracy too low: " + location.getAccuracy());
                } else if (!isBetterLocation(location, _location)) {
                    // New location is worst (ignore)
                    Log.d(TAG, "New location is worst: " + location.getProvider());
                } else {
                    // New location is better
                    float distance = (_location == null ? 0 : location.distanceTo(
                            _location));
                    _location = location;
                    // The first accepted fix has nothing to measure from, so it gives 0 and no
                    // distance callback. Later fixes add the straight-line metres between accepted
                    // fixes: for example, 12.5 m and then 8 m make a total of 20.5.
                    if (distance > 0) {
                        _distance += distance;
                        _listener.pathTrackerUpdatedDistance(_distance);
                    }

                    // Update listener
                    if (_pathLocation == null || !(location.distanceTo(_pathLocation) < 5)) {
                        // Path points are thinned: a fix is sent only if it lies at least 5 m from
                        // the last sent point, so slow creeping adds distance but no new points.
                        _pathLocation = location;
                        PathData data = new PathData();
                        // The timestamp is the device clock when the fix is handled, not the fix's
                        // own time.
                        data.time = System.currentTimeMillis();
                        data.latitude = location.getLatitude();
                        data.longitude = location.getLongitude();
                        data.accuracy = location.getAccuracy();
                        data.heading = location.getBearing();
                        data.speed = location.getSpeed();
                        _listener.pathTrackerUpdatedData(data);
                    }
                }
            }



        } else if (location.getSpeed() > RefinementConfiguration.DETECTS_MIN_SPEED && LoginManager.isUserLogged()){
            // Each fix over the threshold counts once while a user is logged in. Once more than
            // MIN_SPEED_TIMES such fixes have been seen, every further one calls
            // pathTrackerMinSpeedDetected.
            speed_times++;
            Log.d("speed_management", "speed_times --> " + speed_times);
            if (speed_times > RefinementConfiguration.MIN_SPEED_TIMES) {
                _listener.pathTrackerMinSpeedDetected(location.getSpeed());
            }
        }
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Disabling either provider reports Off, even if the other provider is still delivering
		// fixes.
		_strength = DriveRecorder.LocationStrength.LocationStrengthOff;
		_listener.pathTrackerUpdatedLocationStrength(_strength);
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Enabling reports Weak; Strong returns only after an accurate fix in drive mode.
		_strength = DriveRecorder.LocationStrength.LocationStrengthWeak;
		_listener.pathTrackerUpdatedLocationStrength(_strength);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
        // Provider status is only logged and does not change the strength.
        String stat;
		switch (status) {
		case LocationProvider.AVAILABLE: stat = "AVAILABLE"; break;
		case LocationProvider.OUT_OF_SERVICE: stat = "OUT_OF_SERVICE"; break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE: stat = "TEMPORARILY_UNAVAILABLE"; break;
		default: stat = "?"; break;
		}

		Log.d(TAG, "onStatusChanged(" + provider + ", " + stat + ", " + extras + ")");
	}

	/**
	 * Decides whether a new fix replaces currentBestLocation. A fix more than 5 s newer wins and
	 * one more than 5 s older loses, whatever the accuracy. Within that window, a more accurate
	 * fix wins, a newer fix that is no less accurate wins, and a newer, slightly less accurate fix
	 * wins only from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }
	    else {
	    	// Check whether the new location fix is newer or older
	    	long timeDelta = location.getTime() - currentBestLocation.getTime();
	    	boolean isSignificantlyNewer = timeDelta > LOCATION_MAX_SECS;
	    	boolean isSignificantlyOlder = timeDelta < -LOCATION_MAX_SECS;
	    	boolean isNewer = timeDelta > 0;
	
	    	// If it's been more than LOCATION_MAX_SECS milliseconds since the current location, use the new location
	    	// because the user has likely moved
	    	if (isSignificantlyNewer) {
	    		return true;
	    	}
	    	else if (isSignificantlyOlder) {
	    		// If the new location is more than LOCATION_MAX_SECS milliseconds older, it must be worse
	    		return false;
	    	}


	    	// Check whether the new location fix is more or less accurate
	    	int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    	// The accuracy difference is truncated to whole metres, so 8.9 m against 8.2 m gives 0
	    	// and counts as equal. For example, a fix 2 s newer at 15 m against 8 m gives 7: it is
	    	// accepted from the same provider and rejected from a different one.
	    	boolean isLessAccurate = accuracyDelta > 0;
	    	boolean isMoreAccurate = accuracyDelta < 0;
	    	boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    	// Check if the old and new location are from the same provider
	    	boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	
	    	// Determine location quality using a combination of timeliness and accuracy
	    	if (isMoreAccurate) {
	    		return true;
	    	}
	    	else if (isNewer && !isLessAccurate) {
	    		return true;
	    	}
	    	else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	    		return true;
	    	}

	    	return false;
	    }
	}

	private boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

    public Location getLocation() { return _location; }
    public boolean isStarted() { return _started; }

    /**
     * The first fix creates the timer and schedules the 120 s task; later fixes restart it only
     * when checkConditions asks for it.
     */
    private void resetOrStartTimer() {
        if (timer == null) {
            timer = new Timer();
            beginTask();
        } else {
            checkConditions();
        }
    }

    private void checkConditions () {
        // Any fix above MIN_SPEED_BACKGROUND, or any fix while paused, restarts the 120 s
        // countdown, so the task fires only after two minutes without such a fix.
        if (current_speed > MIN_SPEED_BACKGROUND || _paused) {
            Log.d("beginTask", "VELOCIDAD SUPERIOR!");
            resetTimer();
        }
    }

    private void beginTask() {
        try {
            // Runs once, 120 s after scheduling, on the timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("beginTask", "beginTask - run ====> " + DrivingService.isRecording + " ; IS ACTIVE --> " + MainActivity.isApplicationActive);
                    // Only a recording session that is in the background and not paused gets the
                    // alert. If not recording, both timers are cancelled; in any other case the
                    // countdown restarts.
                    if (DrivingService.isRecording && !MainActivity.isApplicationActive && !_paused) {
                        // send notification (1st)
                        UtilsNotification.sendNotification(context, 3, R.string.app_name, context.getResources().getString(R.string.session_inactive_alert_body), -1);

                        Log.d("stop_automatic", "***** NUEVA CUENTA ATRÁS *****");

                        // Created lazily here, because stop sets it to null.
                        initFinishTimer();

                        // create second timer
                        TimerTask secondTask = new TimerTask() {
                            @Override
                            public void run() {
                                Log.d("stop_automatic", "secondTask ==> DrivingService Recording: " + DrivingService.isRecording + "; Application active: " + MainActivity.isApplicationActive + "speed --> " + current_speed + "paused --> " + _paused);

                                // After the extra 60 s, the session is reported idle only if
                                // nothing changed: still recording, still in the background, not
                                // paused, and the last fix slower than DETECTS_MIN_SPEED. Any
                                // change restarts both countdowns instead.
                                if (DrivingService.isRecording && !MainActivity.isApplicationActive && current_speed < RefinementConfiguration.DETECTS_MIN_SPEED && !_paused) {
                                    Log.d("stop_automatic", "*** _listener.noPositionChangeIsDetected() ***");
                                    _listener.noPositionChangeIsDetected();
                                } else {
                                    Log.d("stop_automatic", "***** CANCELAMOS EL TIMER *****");
                                    resetFinishSessionTimer();
                                    resetTimer();
                                }
                            }
                        };

                        // schedule second task
                        if (DrivingServicePreferences.getInstance(context).mustServiceStop() && LoginManager.isUserLogged()) {
                            // The second stage is scheduled only when the service preferences ask
                            // for stopping and a user is logged in; otherwise the notification is
                            // all that happens.
                            Log.d("stop_automatic", "--- Programamos SECOND TIMER!! ---");
                            stop_driving_timer.schedule(secondTask, 60000L);
                        }
                    } else if (!DrivingService.isRecording) {
                        // Both timers are cancelled but stay referenced, so the next fast or
                        // paused fix makes resetTimer build a new main timer.
                        finishTimers();
                    } else {
                        resetTimer();
                    }
                }

            }, 120000L);
        } catch (Exception e) {
            // schedule throws IllegalStateException on a cancelled Timer; the error is only
            // printed.
            e.printStackTrace();
        }

    }

    private void finishTimers() {
        if (timer != null){
            timer.cancel();
            timer.purge();
        }

        if (stop_driving_timer != null) {
            stop_driving_timer.cancel();
            stop_driving_timer.purge();
        }
    }

    private void initFinishTimer() {
        if (stop_driving_timer == null) {
            stop_driving_timer = new Timer();
        }
    }

    /**
     * A cancelled Timer cannot be reused, so a new one is built, the task is rescheduled and any
     * pending second stage is discarded. Before the first fix has created the timer, nothing
     * happens.
     */
    private void resetTimer() {
        if (timer != null){
            timer.cancel();
            timer.purge();
            
            resetFinishSessionTimer();

            timer = new Timer();
            beginTask();
        }

    }

    private void resetFinishSessionTimer() {
        // The finish timer is replaced only while recording; otherwise a pending second stage is
        // left in place.
        if (stop_driving_timer != null && DrivingService.isRecording) {
            stop_driving_timer.cancel();
            stop_driving_timer.purge();
            stop_driving_timer = new Timer();
        }
    }
}
