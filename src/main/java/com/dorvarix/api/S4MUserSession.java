/*
 * Keeps the current user's profile strings, a session id and a last-use time stamp in one private
 * SharedPreferences file, and decides from them whether a session is still live. Every write goes
 * through the single Editor made in the constructor and is committed right away. isValidSession
 * reads the id and time stamp that the setters, storeUserSession and resetUserSession write.
 */
package com.dorvarix.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarix.utils.Utils;

/**
 * The Editor is opened in the constructor but committed later by each writer, which is the pattern
 * this lint warning flags.
 */
@SuppressLint("CommitPrefEdits")
public class S4MUserSession {
	// Shared preferences
	private SharedPreferences sharedPref;
	/**
	 * Shared by all writers and reused across commits, so pending puts from one method are
	 * committed together with the next commit.
	 */
	private SharedPreferences.Editor editor;

	// Sharedpref file name
	private static final String SHARED = "S4M_User_Preferences";

	public static final String USER_ID = "IdUser";
	public static final String USER_NAME = "NameUser";
	public static final String USER_EMAIL = "emailUser";
	public static final String USER_IMAGE_URL = "imageUser";
	public static final String USER_ALERT_STATE = "alertUser";
	public static final String USER_FB_ID = "fbIdUser";
	public static final String USER_TWITTER_ID = "twitterIdUser";

	public static final String USER_SESSION_TIME_STAMP = "session_time_stamp";
	public static final String USER_SESSION_ID = "session_id";

	/**
	 * Five minutes in milliseconds (300000), used when isValidSession is given zero or a negative
	 * life time.
	 */
	public static final int SESSION_LIFE_TIME = 5 * 60 * 1000;

	// Constructor
	public S4MUserSession(Context context) {
		sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}

	/**
	 * Store information about the user
	 * */
	public void storeUserSession(String user_id, String user_name,
			String user_social_id, String user_photo_url,
			String user_alert_status, String fb_user_id, String tweeter_user_id) {
		// Storing values in Editor
		editor.putString(USER_SESSION_ID, user_id);
		// The other arguments are written under their own user keys.
		editor.putString(USER_NAME, user_name);
		editor.putString(USER_EMAIL, user_social_id);
		editor.putString(USER_IMAGE_URL, user_photo_url);
		editor.putString(USER_ALERT_STATE, user_alert_status);
		editor.putString(USER_FB_ID, fb_user_id);
		editor.putString(USER_TWITTER_ID, tweeter_user_id);
		editor.commit();
	}

	/**
	 * Cleans the user information
	 * */
	public void resetUserSession() {
		// Clearing both values makes isValidSession return false until a new id and time stamp are
		// stored.
		editor.putString(USER_SESSION_ID, null);
		editor.putLong(USER_SESSION_TIME_STAMP, -1L);
		editor.commit();
	}

	public String getUserSessionId() {
		return sharedPref.getString(USER_SESSION_ID, null);
	}
	
	public long getLastUsedSession() {
		return sharedPref.getLong(USER_SESSION_TIME_STAMP, -1L);
	}
	
	public void setLastUsedSession(long aSpecificSessionTimeStamp) {
		if (editor != null) {
			editor.putLong(USER_SESSION_TIME_STAMP, aSpecificSessionTimeStamp);
			editor.commit();
		}
	}
	
	public void setUserSessionId(String aSpecificId) {
		if (editor != null) {
			// Storing values in Editor
			editor.putString(USER_SESSION_ID, aSpecificId);
			editor.commit();
		}
	}

	/**
	 * With a 300000 ms life and a last use at 1000, a check at 200000 gives 199000, which is below
	 * the limit, so the session is valid. At 301000 the interval equals the limit and the session
	 * is invalid.
	 */
	public boolean isValidSession(int sessionLifeRef) {
		boolean returnVal = true;

		String userOldSession = getUserSessionId();
		
		if(sessionLifeRef <= 0){
			sessionLifeRef = SESSION_LIFE_TIME;
		}
		
		if (userOldSession == null || userOldSession.length() < 1) {
			returnVal = false;
		} else {
			long timeOfLastUse = getLastUsedSession();
			// -1 is the default that getLastUsedSession returns when no time was stored, and
			// resetUserSession writes it too.
			if (timeOfLastUse == -1) {
				returnVal = false;
			} else {
				long currentTime = System.currentTimeMillis();
				long timeIntervalFromLastSessionUse = 0;
				timeIntervalFromLastSessionUse = currentTime - timeOfLastUse;
				if (timeIntervalFromLastSessionUse < sessionLifeRef) {
					returnVal = true;
				} else {
					returnVal = false;
				}
			}
		}

		return returnVal;
	}
	
	public void initUserSession(){
		String user_id = Utils.SHA1FromEmpty();
		// Nothing is written when Utils.SHA1FromEmpty returns null, so any earlier id is kept.
		if(user_id != null){
			setUserSessionId(user_id);
		}	
	}
}
