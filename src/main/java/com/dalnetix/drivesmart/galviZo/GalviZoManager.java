/*
 * Singleton that sends registration, login and custom events, each stamped with the current time,
 * to the GalviZo Square SDK. initialize must run first. It reads the SDK id resource, and only
 * when that id is non-empty does it enable reporting, load the stored user id, subscribe to login
 * changes, start the SDK with a fixed channel and install a crash-reporting uncaught-exception
 * handler. Until then, or with an empty id, each event method does nothing. Every login refreshes
 * the cached user id before the login event is sent.
 */
package com.dalnetix.drivesmart.galviZo;

import android.content.Context;
import android.util.Log;

import com.galvizo.square.api.SquareSdk;
import com.galvizo.square.api.CustomEvent;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Person;
import com.dalnetix.drivesmart.persistence.Persistence;

public class GalviZoManager implements LoginManager.LoginListener {
	
	private final String TAG = "GalviZoManager";
	private static GalviZoManager instance = null;
	
	private boolean isGalviZoActivated = false;
	private Context context = null;
	private final SquareSdk sdk = new SquareSdk();
    /**
     * Cached id sent with login events; it stays empty until updateUserId runs.
     */
    private String userId = "";

	/**
	 * Channel keys for SDK initialization; initialize passes CHANEL_360_SEARCH.
	 */
	private static final String CHANEL_BAIDU_SEARCH = "1613bd7z1c87b1";
	private static final String CHANEL_360_SEARCH = "172258bz333cj";
	private static final String CHANNEL_YING_YONG_BAO = "131614bczaec73";
	private static final String CHANNEL_91_ASSISTANT = "23185jgz6a9gd";
	private static final String CHANEL_SONGOU_SEARCH = "16194c0z5cb2c";
	private static final String CHANEL_SNS = "11171776z8df71";
	private static final String CHANNEL_BAIDU_ASSISTANT = "11162301zaeca5";
	private static final String CHANNEL_WAN_DOU_JIA = "1115236aze21e5";

	/**
	 * Each call subscribes this instance to login changes again and wraps whatever default
	 * exception handler is installed at that moment.
	 */
	public void initialize() {
        context = Application.getContext();

		// An empty or missing SDK id leaves every event method a no-op, since each one checks
		// isGalviZoActivated first.
		final String galvizoSdkId = context.getResources().getString(R.string.galvizo_sdk_id);
		if(galvizoSdkId != null && !galvizoSdkId.isEmpty())
		{
			isGalviZoActivated = true;

            updateUserId();
			LoginManager.addListener(this);
			
			// Runs after the user id is loaded and the listener is added, so a login event can
			// fire as soon as the SDK has started.
			sdk.initWithUserKey(context, galvizoSdkId, CHANEL_360_SEARCH);
			Log.d(TAG, "** GalviZo initialyzed**");
			// Uncaught exceptions are reported, then handed on to the handler installed earlier.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					sdk.reportError(ex);
					// Chaining to the earlier handler keeps the platform's default crash handling
					// after the report is sent.
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			});
			sdk.setDebugMode(true);
		}
		else {
			isGalviZoActivated = false;
		}
	}
	
	public static GalviZoManager getInstance() {
		if(instance == null) {
			instance = new GalviZoManager();
		}
		return instance;
	}
	
	/**
	 * Reports the id passed in rather than the cached field, so it does not depend on updateUserId
	 * having run.
	 */
	public void registerEvent(String userId) { 
		if(isGalviZoActivated) {
			sdk.reportRegister(userId, getCurrentTime());
			Log.d(TAG, "Galvizo RegisterEvent user --> " + userId);
		}
	}
	
	public void loginEvent() {
		if(isGalviZoActivated) {
			// Uses the cached userId, which onLoginChanged refreshes just before calling this.
			sdk.reportLogin(userId, getCurrentTime());
			Log.d(TAG, "Galvizo LoginEvent user --> " + userId);
		}
	}
	
	public void customEvent(CustomEvent event) {
		if(isGalviZoActivated) {
			sdk.reportEvent(event, getCurrentTime());
			Log.d(TAG, "Galvizo customEvent event --> " + event.toString());
		}
	}
	
	public void orderEvent() {
		if(isGalviZoActivated) {
		}
	}

	public void removeGalviZo() {
		if(isGalviZoActivated) {
			sdk.collectGarbage();
		}
	}

	@Override
	public void onLoginChanged(boolean isUserLogged) {
		// Only logins trigger a refresh and an event; on logout the old id stays cached.
		if(isUserLogged) {
            updateUserId();
			loginEvent();
		}
	}

    /**
     * Returns wall-clock milliseconds since the epoch, falling back to 0 if reading the clock
     * throws.
     */
    public long getCurrentTime() {
        long time = 0;
        try {
            time =  System.currentTimeMillis();
            Log.d(TAG, "current time: " + time);
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
            Log.d(TAG, "error geting time --> time: " + time);
        }
        return time;
    }

    public void updateUserId() {
        // Expects a stored profile, since its user id is read with no null check.
        Person user = Persistence.getUserProfile();
        userId = user.getUserId();
        Log.d(TAG, "userId updated: " + userId );
    }
}
