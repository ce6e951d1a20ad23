/*
 * Lists the tutorials in order, each holding a title string resource that toString resolves
 * through the application context; TutorialManagement treats the last constant as the newest.
 */
package com.dalnetix.drivesmart.tutorials;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;

import java.io.Serializable;

/**
 * Defines which tutorials there are, by their type.
 * 
 */
public enum TutorialType implements Serializable{
	main(R.string.tutorials_title_main),  
	startStop(R.string.tutorials_title_features22),
	community(R.string.tutorials_title_features23);

	private final int tutorialTitleRes;

	TutorialType(int title){
		tutorialTitleRes = title;
		}

	@Override
	public String toString() {
		return Application.getContext().getResources().getString(tutorialTitleRes);
		}
	}
