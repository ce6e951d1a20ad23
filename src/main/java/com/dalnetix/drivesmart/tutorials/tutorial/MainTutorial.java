package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;

import com.dalnetix.drivesmart.cn.R;

/**
 * The main tutorial, shown on first launch: three pages.
 */
public class MainTutorial extends PagedTutorial {

	/**
	 * The array order is the paging order, and its length is the page count.
	 */
	private static final int[] PAGES = {
			R.layout.fragment_tutorial_a,
			R.layout.fragment_tutorial_b,
			R.layout.fragment_tutorial_c
	};

	private static MainTutorial instance;

	private MainTutorial() {
		super(PAGES);
	}

	/**
	 * A single shared instance is kept.
	 */
	public static MainTutorial getInstance(Activity activity) {
		if (instance == null) {
			instance = new MainTutorial();
		}
		// Rebound on every call, because pages inflate with this activity and closing finishes it.
		instance.activity = activity;
		return instance;
	}
}
