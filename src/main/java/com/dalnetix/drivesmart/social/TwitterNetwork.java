package com.dalnetix.drivesmart.social;

import android.app.Activity;

import com.dalnetix.drivesmart.cn.R;

/**
 * Twitter network. No SDK of Twitter is available, so it is a plain stand-in: each sign-in,
 * invite or share answers cancelled, as when the user backs out.
 */
class TwitterNetwork extends AppNotInstalledNetwork {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static TwitterNetwork instance;

	private TwitterNetwork() {
		// No activity is bound, so nothing is shown before the cancelled answer.
		super("Twitter", R.string.message_connecting_twitter, 0);
	}

	/**
	 * A single shared instance is kept; it needs no activity.
	 */
	public static TwitterNetwork getInstance(Activity activity) {
		// The activity argument is ignored. activity stays null, so no toast is ever shown before
		// the cancelled answer.
		if (instance == null) {
			instance = new TwitterNetwork();
		}
		return instance;
	}
}
