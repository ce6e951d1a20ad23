/*
 * Decides at start whether to open a tutorial, using shared preferences. On the first launch ever
 * it records the app version and opens the main tutorial. Later, when the resource flag enables
 * dynamic tutorials and the stored version differs from the running one, it stores the new version
 * and opens the last declared TutorialType. getTutorials lists all types newest first, and each
 * getInstance call replaces the stored context used for reading the version and starting the
 * activity.
 */
package com.dalnetix.drivesmart.tutorials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.util.UtilsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages when to show the tutorial depending on first time user and updates of
 * the program
 * 
 */
public class TutorialManagement {

	private static Context context = null;
	private static TutorialManagement instance = null;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;

	private final static String KEY_CURRENT_VERSION = "currentVersion";
	public final static String KEY_FIRST_LAUNCH = "firstLaunchEver";
	public final static String KEY_IS_MAIN_TUTORIAL = "isMainTutorial";

	private TutorialManagement() {
		prefs = Application.getSharedPreferences();
		editor = prefs.edit();
	}

	/**
	 * 
	 * @param _context
	 * @return the unique instance of this class
	 */
	public static TutorialManagement getInstance(Context _context) {
		context = _context;
		if(instance == null) instance = new TutorialManagement();
		return instance;
	}

	/**
	 * Decides whether to show first tutorial (first time in application) or
	 * dynamic tutorial if application has been updated
	 */
	public void launchTutotialIfNecessary() {
		try {
			String current_version = UtilsApplication.getAppOnlyVersion(context); 
			// The empty default makes any real version count as changed when none has been stored.
			String old_version =  prefs.getString(KEY_CURRENT_VERSION, "");
			Log.d("tutorials", "current version --> " + current_version);
			Log.d("tutorials", "old version --> " + old_version);

			if (prefs.getBoolean(KEY_FIRST_LAUNCH, true)) {
				// Flag and version are committed before launching, so the tutorial is not offered
				// again on the next start.
				prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).commit();
				prefs.edit().putString(KEY_CURRENT_VERSION, current_version).commit();
				showTutorial(TutorialType.main);
			} else if (context.getResources().getBoolean(R.bool.is_dynamic_tutorials_enabled) && !old_version.equals(current_version)) {
				prefs.edit().putString(KEY_CURRENT_VERSION, current_version).commit();
				Log.d("tutorials", "Actualizamos current version a --> " + current_version);
				
				// Show the newest tutorial
				showTutorial(TutorialType.values()[TutorialType.values().length-1]);
				}
			} 
		
		catch (Exception e) {
			e.printStackTrace();
			}
		}

	
	
	public List<TutorialType> getTutorials()
	{
		List<TutorialType> tutorials = new ArrayList<TutorialType>();		
		
		// Walks the enum backwards, so main, startStop, community gives the list community,
		// startStop, main.
		for(int i =  TutorialType.values().length-1; i>=0 ;i--)
			tutorials.add(TutorialType.values()[i]);
		
		return tutorials;
	}
	
	

	/**
	 * Start Tutorial
	 * @param tutorialTYPE
	 */
	private void showTutorial(TutorialType tutorialTYPE) {
		Intent ti = new Intent(context, TutorialActivity.class);
		ti.putExtra(KEY_IS_MAIN_TUTORIAL, tutorialTYPE);
		context.startActivity(ti);
		}


	}
