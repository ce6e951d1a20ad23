package com.dalnetix.drivesmart.social;

import android.app.Activity;

import com.dalnetix.drivesmart.cn.R;

/**
 * WeChat network. No SDK of WeChat is available, so it is a plain stand-in that behaves as if the
 * WeChat app were not installed.
 */
class WechatNetwork extends AppNotInstalledNetwork {

	private static WechatNetwork instance;

	private WechatNetwork() {
		super("WeChat", R.string.message_connecting_wechat, R.string.wechat_app_not_installed);
	}

	/**
	 * A single shared instance is kept; the activity is replaced on every call.
	 */
	public static WechatNetwork getInstance(Activity activity) {
		if (instance == null) {
			instance = new WechatNetwork();
		}
		// Rebinding on every call makes the toast use the latest activity instead of an older one
		// that may be finished.
		instance.activity = activity;
		return instance;
	}
}
