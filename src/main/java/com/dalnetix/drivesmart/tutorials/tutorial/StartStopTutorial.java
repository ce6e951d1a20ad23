package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;

import com.dalnetix.drivesmart.cn.R;

/**
 * Tutorial of automatic start and stop: three pages.
 */
public class StartStopTutorial extends PagedTutorial {

	/**
	 * The array order is the paging order, and its length is the page count.
	 */
	private static final int[] PAGES = {
			R.layout.fragment_start_stop_tutorial_a,
			R.layout.fragment_start_stop_tutorial_b,
			R.layout.fragment_start_stop_tutorial_c
	};

	private static StartStopTutorial instance;

	private StartStopTutorial() {
		super(PAGES);
	}

	/**
	 * A single shared instance is kept.
	 */
	public static StartStopTutorial getInstance(Activity activity) {
		if (instance == null) {
			instance = new StartStopTutorial();
		}
		// Rebound on every call, because pages inflate with this activity and closing finishes it.
		instance.activity = activity;
		return instance;
	}
}
