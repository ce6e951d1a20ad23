package com.dalnetix.drivesmart.social;

import android.app.Activity;

import com.dalnetix.drivesmart.cn.R;

/**
 * Weibo network. No SDK of Weibo is available, so it is a plain stand-in that behaves as if the
 * Weibo app were not installed.
 */
class WeiboNetwork extends AppNotInstalledNetwork {

	private static WeiboNetwork instance;

	private WeiboNetwork() {
		super("Weibo", R.string.message_connecting_weibo, R.string.weibo_app_not_installed);
	}

	/**
	 * A single shared instance is kept; the activity is replaced on every call.
	 */
	public static WeiboNetwork getInstance(Activity activity) {
		if (instance == null) {
			instance = new WeiboNetwork();
		}
		// Rebinding on every call makes the toast use the latest activity instead of an older one
		// that may be finished.
		instance.activity = activity;
		return instance;
	}
}
