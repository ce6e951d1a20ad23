/*
 * Process-wide singleton that tracks library settings and device state: log level and outputs, a
 * shared random generator, location availability and battery level. It also receives system
 * battery broadcasts and local internet notifications, turning them into TCPredefinedVariables
 * updates or further local notifications. setApplicationContext or registerBroadcastReceiver
 * stores the context that every broadcasting method uses, so one of them must run first. Location
 * and battery status are kept in fields so a notification goes out only when the state changes.
 */
package com.zentatix.lib;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zentatix.lib.enums.ETCLogOutput;

import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

/**
 * TCState - Class that saves the state of the library and the environment
 *
 * Use a Singleton design pattern
 */
public class TCState extends BroadcastReceiver implements ITCEventListener {
	/**
	 * Seeded with the clock at creation; TCSampling reseeds it, and a fixed seed makes the
	 * sequence repeatable.
	 */
	private final Random randomizer = new Random(System.currentTimeMillis());
	private volatile Context applicationContext;
	private TCLifeCycleCallbacks lifeCycleCallbacks;
	private TCLocation locationDelegate;
	/**
	 * Starts false, so the first setLongitudeLatitude call broadcasts LocationAvailable.
	 */
	private Boolean locationAvailable = false;
	private int logLevel = 0;

	private Set<ETCLogOutput> logOutputs = EnumSet.of(ETCLogOutput.NO_OUTPUT);
	/**
	 * Remembers which battery notification was sent last; starting as available means the first
	 * reading at or below 15 sends Low Battery.
	 */
	private String batteryState = "TCNotification: Battery Available";

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static TCState INSTANCE = null;

	/**
	 * Testing mode.
	 */
	Boolean testMode = false;

	/**
	 *  When TRUE, HTTP hit operations are blocked.
	 */
	Boolean blockHTTPHitOperations = false;

	private TCState() {
	}


	/**
	 * Acts only while no context is stored. The callbacks must exist before
	 * registerBroadcastReceiver runs, since it registers them only when non-null; below API 14
	 * none are created.
	 */
	@TargetApi(14)
	public void setApplicationContext(Context cDelegate) {
		if (this.applicationContext == null ) {
			if (Build.VERSION.SDK_INT >= 14) {
				lifeCycleCallbacks = new TCLifeCycleCallbacks(cDelegate);
			}

			registerBroadcastReceiver(cDelegate);
		}
	}

	/**
	 * getInstance - returns the single instance of TCState
	 * @return the instance of TCState
	 */
	public static TCState getInstance() {
		// The outer check skips locking once an instance exists; the inner one stops two threads
		// that both saw null from each creating one.
		if (INSTANCE == null) {
			synchronized(TCState.class) {
				if (INSTANCE == null) {
					INSTANCE = new TCState();
				}
			}
		}
		return INSTANCE;
	}

	//--------------------------------------------------------------------------

	/**
	 * @return true if the Internet is reachable (connected)
	 */
	public Boolean isInternetReachable() {
		// Reads the last reachability value recorded by the network manager's receiver.
		return TCNetworkManager.getInstance().getNetworkReceiver().oldReachability;
	}

	/**
	 * Keeps the caller's set itself, so later changes to it show in getLogOutputs.
	 */
	public void setDebugLevelAndOutput(int logLevel, Set<ETCLogOutput> logOutputs) {
		this.logLevel = logLevel;
		this.logOutputs = logOutputs;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public Set<ETCLogOutput> getLogOutputs() {
		return logOutputs;
	}



	// -------------------------------------------------------------------------

	/**
	 * Seeds the randomizer in TCState
	 * @param seed
	 *            the seed for the randomizer
	 */
    public void seedRandom(long seed) {
        randomizer.setSeed(seed);
    }

	/**
	 * Accesses the pseudo-random number generator stored in TCState
	 * Uses an abs() to avoid negative values
	 *
	 * @return an int pseudo-random number
	 */
    public int getRandomUnsignedInt() {
        return Math.abs(randomizer.nextInt());
    }

	/**
	 * Marks the location as unavailable and broadcasts a notification if it was available before.
	 */
    public void locationUnavailable() {
        if (locationAvailable) {
            locationAvailable = false;
            Intent notification = new Intent("TCNotification: LocationUnavailable");
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notification);
        }
    }

	/**
	 * Stores the position in the predefined variables and broadcasts a notification if the location was unavailable before.
	 */
    public void setLongitudeLatitude(double longitude, double latitude) {
        TCPredefinedVariables.getInstance().setLongitudeLatitude(longitude, latitude);
        if (!locationAvailable) {
            locationAvailable = true;
            Intent notification = new Intent("TCNotification: LocationAvailable");
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notification);
        }
    }

	public Boolean isLocationAvailable() {
        return locationAvailable;
    }

	/**
	 * The first call only creates the TCLocation delegate and returns 0.0. Later calls parse
	 * #TC_LONGITUDE#, giving 0.0 while it is missing or empty; non-numeric text makes
	 * Double.valueOf throw NumberFormatException.
	 */
	public double getLongitude() {
		double longitude = 0.0;
		String longitudeS;
		if (locationDelegate == null) {
			locationDelegate = new TCLocation(applicationContext);
		} else {
			longitudeS = TCPredefinedVariables.getInstance().get("#TC_LONGITUDE#");
			if (longitudeS != null && !longitudeS.isEmpty()) {
				longitude = Double.valueOf(longitudeS);
			}
		}
		return longitude;
	}

	/**
	 * Shares the delegate with getLongitude, so whichever of the two runs first creates it and
	 * returns 0.0.
	 */
	public double getLatitude() {
		double latitude = 0.0;
		String latitudeS;
		if (locationDelegate == null) {
			locationDelegate = new TCLocation(applicationContext);
		} else {
			latitudeS = TCPredefinedVariables.getInstance().get("#TC_LATITUDE#");
			if (latitudeS != null && !latitudeS.isEmpty()) {
				latitude = Double.valueOf(latitudeS);
			}
		}
		return latitude;
	}

	//-------------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action besides the three internet notifications takes the battery branch; the only
		// other action registered is ACTION_BATTERY_CHANGED.
		String intentName = intent.getAction();
		if (intentName != null) {
			if (intentName.equals("TCNotification: Internet Changed")) {
				TCPredefinedVariables.getInstance().setLocalConnexion();
			} else if (intentName.equals("TCNotification: Internet Up")) {
				TCPredefinedVariables.getInstance().initIP();
			} else if (intentName.equals("TCNotification: Internet Down")) {
				Intent notification = new Intent("TCNotification: IP Unavailable");
				LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notification);
			} else {
				// batteryState changes only after the broadcast and delegate call, so an exception
				// there, logged at ERROR, leaves it unchanged and the transition can fire again.
				try {

					// Get the battery level
					int level = intent.getIntExtra(
							BatteryManager.EXTRA_LEVEL, 0);

					// Hysteresis: low at 15 or below, available only again at 30 or above.
					// Readings 15, 20, 30 send Low Battery once, then Battery Available once; a
					// missing level extra reads as 0 and counts as low.
					if (level <= 15 && batteryState.equals("TCNotification: Battery Available")) {
						// La batterie est faible (15 ou moins)
						Intent notification = new Intent("TCNotification: Low Battery");
						LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notification);
						if (locationDelegate != null) {
							locationDelegate.onLowBattery();
						}
						batteryState = "TCNotification: Low Battery";
					} else if (level >= 30 && batteryState.equals("TCNotification: Low Battery")) {
						// La batterie n'est plus faible (30 ou plus)
						Intent notification = new Intent("TCNotification: Battery Available");
						LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(notification);
						if (locationDelegate != null) {
							locationDelegate.onBatteryAvailable();
						}
						batteryState = "TCNotification: Battery Available";
					}
				} catch (Exception e) {
					TCLogger.getInstance().logMessage(
							"Battery Info Error: " + e.getMessage(), Log.ERROR);
				}
			}
		}
	}

	/**
	 * Storing the context first makes every later call do nothing. Lifecycle callbacks are
	 * registered only when the application context is an Application and callbacks already exist,
	 * and the three local filters feed the internet branches of onReceive.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void registerBroadcastReceiver(Context c) {
		if (applicationContext == null) {
			applicationContext = c;

			c.registerReceiver(this, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));

			if (c.getApplicationContext() instanceof Application) {
				if (lifeCycleCallbacks != null) {
					((Application) c.getApplicationContext())
							.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
				}
			} else {
				TCLogger.getInstance().logMessage("NOT instanceof Application",
						Log.DEBUG);
			}

			LocalBroadcastManager
					.getInstance(c)
					.registerReceiver(
							this,
							new IntentFilter(
									"TCNotification: Internet Up"));
			LocalBroadcastManager
					.getInstance(c)
					.registerReceiver(
							this,
							new IntentFilter(
									"TCNotification: Internet Down"));
			LocalBroadcastManager
					.getInstance(c)
					.registerReceiver(
							this,
							new IntentFilter(
									"TCNotification: Internet Changed"));
		}
	}

}
