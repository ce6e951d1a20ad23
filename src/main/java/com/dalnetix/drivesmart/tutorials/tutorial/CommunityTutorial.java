/*
 * Supplies PagedTutorial with its nine community page layouts through one lazily created shared
 * instance, which is bound to whichever activity last asked for it.
 */
package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;

import com.dalnetix.drivesmart.cn.R;

/**
 * Tutorial of the community features: nine pages.
 */
public class CommunityTutorial extends PagedTutorial {

	/**
	 * The array order is the page order: PagedTutorial inflates PAGES[position] and reports the
	 * length, 9, as the page count.
	 */
	private static final int[] PAGES = {
			R.layout.fragment_community_tutorial_1,
			R.layout.fragment_community_tutorial_2,
			R.layout.fragment_community_tutorial_3,
			R.layout.fragment_community_tutorial_4,
			R.layout.fragment_community_tutorial_5,
			R.layout.fragment_community_tutorial_6,
			R.layout.fragment_community_tutorial_7,
			R.layout.fragment_community_tutorial_8,
			R.layout.fragment_community_tutorial_9
	};

	private static CommunityTutorial instance;

	private CommunityTutorial() {
		super(PAGES);
	}

	/**
	 * A single shared instance is kept.
	 */
	public static CommunityTutorial getInstance(Activity activity) {
		if (instance == null) {
			instance = new CommunityTutorial();
		}
		// The activity is rebound on every call, so pages inflate into the latest caller and their
		// close buttons finish it.
		instance.activity = activity;
		return instance;
	}
}
