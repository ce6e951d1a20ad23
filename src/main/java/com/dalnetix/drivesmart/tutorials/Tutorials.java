/*
 * Maps a TutorialType to its Tutorial singleton, built for the given activity; each constant has
 * its own case, and the default falls back to the main tutorial.
 */
package com.dalnetix.drivesmart.tutorials;

import android.app.Activity;

import com.dalnetix.drivesmart.tutorials.tutorial.CommunityTutorial;
import com.dalnetix.drivesmart.tutorials.tutorial.MainTutorial;
import com.dalnetix.drivesmart.tutorials.tutorial.StartStopTutorial;

/**
 * Static class to get a Tutorial, given its type.
 * 
 */
public abstract class Tutorials {

	public static Tutorial getTutorial(Activity activity, TutorialType tutorialTYPE){
		// A null type throws here, because switching on a null enum raises NullPointerException.
		switch(tutorialTYPE)
		{
			case main:
				return MainTutorial.getInstance(activity);

			case startStop:
				return StartStopTutorial.getInstance(activity);	
			
			case community:
			return CommunityTutorial.getInstance(activity);	

			default:
				return MainTutorial.getInstance(activity);
		}
	}

	
}
