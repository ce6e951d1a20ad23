/*
 * Wraps the DIL tracking SDK in a lazily created singleton. When a resource flag enables it and an
 * entity name is configured, it gets the SDK's data handler, gives it the logged-in user's email
 * as user id and updates that id on every login. startTracking and stopTracking bracket a trip,
 * and the id the SDK returns is stored on both the trip and the manager. The listener and
 * detection methods forward to the SDK's auto mode service. Each SDK call is skipped while the
 * static data handler is null, which is the case whenever DIL is disabled.
 */
package com.dalnetix.drivesmart.dil;

import android.content.Context;
import android.widget.Toast;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.automode.AutoMode;
import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;

import java.util.Timer;

public class DilManager {

	private static final String TAG = "DIL";
	private static final String TYPE_STATUS = "status";
	private static final String VALUE_TRIP_TOO_SHORT = "trip_too_short";
	private static final String VALUE_TRIP_OK = "ok";
	private static final String VALUE_TRIP_INVALID = "trip_invalid";
	private static final String VALUE_TRIP_NOT_FOUND = "trip_not_found";
	
	private static DilManager instance;
	/**
	 * Static and null while DIL is disabled; every SDK call below checks it first.
	 */
	private static DataHandler mDataHandler = null;
	private boolean isDilEnabled = false;
	private String currentTripIdDIL = null;
	private final Context context;
	/**
	 * 60000 ms times 1, one minute.
	 */
	private long INTERVAL = 60000 * 1;
	public int time = -1;
	public int last_time_fetch = 0;
	private Timer timer;
	
	//DIL Tracking
	private boolean isRunning;
	private Trip currentTrip;
	
	private static final int MINUTES_INTERVAL_1 = 6;
	private static final int MINUTES_BETWEEN_INTERVAL_1 = 10;
	private static final int MINUTES_INTERVAL_2 = 40;	
	private static final int MINUTES_BETWEEN_INTERVAL_2 = 30;
	
	public DilManager(Context context) {
		this.context = context;

        final String entityName = context.getResources().getString(R.string.dil_entity_name);
		// Both the resource flag and a non-empty entity name are needed; otherwise mDataHandler
		// stays null.
		if(context.getResources().getBoolean(R.bool.is_dil_enabled) && !entityName.isEmpty()) {
			isDilEnabled = true;
			mDataHandler = DataHandler.getService(context);
			// The user id is set before the app name and delegate, so it holds an empty string
			// when nobody is logged in.
			setUserId(getUserId());
            mDataHandler.setAppName(entityName);
			mDataHandler.setDelegate(new DataHandler.DataHandlerDelegate() {

				@Override
				public void onTracking(boolean isTracking) {
				}

				@Override
				public void onEventDetected(Event event) {
					Toast.makeText(context, "DIL Detected event: " + event.name(), Toast.LENGTH_SHORT).show();
					
				}
			});
			// Each login hands the new user to the handler; logging out resets it in LoginManager.
			LoginManager.addListener(new LoginManager.LoginListener() {
				@Override
				public void onLoginChanged(boolean userIsLogged) {
					if (userIsLogged) {
						setUserId(getUserId());
					}
				}
			});
		}
        else if(entityName.isEmpty()) {
				Toast.makeText(context, "DIL Disabled: App name is null", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setUserId(String userId) {
		if(mDataHandler != null) {
			mDataHandler.setUserId(userId);
		}
	}
	
	/**
	 * Only the context from the first call is used, because later calls return the existing
	 * instance.
	 */
	public static DilManager getDilManager(Context context) {
		if(instance == null) {
			instance = new DilManager(context);
		}
		return instance;
	}
	
	public void startTracking(Trip trip) {
		if(mDataHandler != null) {
			isRunning = true;
			setCurrentTrip(trip);
			// The id the SDK returns for this trip is written to the trip and kept as the current
			// DIL id until the next start.
			final String currentTripIdDil = mDataHandler.startTracking();
			trip.setIdDIL(currentTripIdDil);
			setCurrentTripIdDil(currentTripIdDil);
		}
	}
	
	public String getCurrentDilID() {
		return currentTripIdDIL;
	}
	
	public void setCurrentTripIdDil(String id) {
		this.currentTripIdDIL = id;
	}
	
	/**
	 * Returns an empty string when no user is logged in or the stored profile has no email, so the
	 * handler always receives a non-null id.
	 */
	private String getUserId() {
		String userId = "";
		if(LoginManager.isUserLogged()) {

            final UserProfile user = Persistence.getUserProfile();
            if(user != null && user.getEmail() != null) {
			    userId = user.getEmail();
		    }
        }
		return userId;
	}

	public void stopTracking(long time, double distance) {
		// Cleared even when DIL is disabled, unlike the SDK call below it.
		isRunning = false;

		if(mDataHandler != null) {
			mDataHandler.stopTracking();
		}
	}

	public void setCurrentTrip(Trip currentTrip) {
		this.currentTrip = currentTrip;
	}

	public void registerListener(AutoMode.TrackingListener startlistener) {
		if(mDataHandler!=null) {
			// Uses the application context rather than the one given to the constructor, and is
			// still guarded by the data handler.
			AutoMode.getService(Application.getContext()).addTrackingListener(startlistener);
		}
	}
	
	public void unRegisterListener(AutoMode.TrackingListener startlistener) {
		if(mDataHandler!=null) {
			AutoMode.getService(Application.getContext()).removeTrackingListener(startlistener);
		}
	}

	//Autodetection DIL
	public void startDetection() {
		if(mDataHandler!=null) {
			// Each call adds a new status listener that shows every auto mode status change as a
			// toast.
			AutoMode.getService(Application.getContext()).addServiceStatusListener(new AutoMode.ServiceStatusListener() {
				@Override
				public void autoModeServiceStatus(AutoMode.ServiceStatus status) {
					Toast.makeText(Application.getContext(), "-- STATUS: " + status + " --", Toast.LENGTH_SHORT).show();
				}
			});
			// Starts the sticky form of auto mode; stopDetection is what ends it.
			AutoMode.getService(Application.getContext()).startAutoModeSticky();
			
		}
	}

	public void stopDetection() {
		if(mDataHandler!=null) {
			AutoMode.getService(Application.getContext()).stopAutoMode();
		}
	}

}
