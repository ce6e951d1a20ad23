package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;

/**
 * Weibo network. No SDK of Weibo is available, so it is a plain stand-in that behaves as if the
 * Weibo app were not installed: each sign-in, invite or share says so and answers cancelled.
 */
class WeiboNetwork extends SocialNetwork {

	private static WeiboNetwork instance;

	private Activity activity;

	private WeiboNetwork() {
	}

	/**
	 * A single shared instance is kept; the activity is replaced on every call.
	 */
	public static WeiboNetwork getInstance(Activity activity) {
		if (instance == null) {
			instance = new WeiboNetwork();
		}
		instance.activity = activity;
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}

	@Override
	public String getDisplayName() {
		return "Weibo";
	}

	@Override
	public void clearAccessToken() {
		// No token is ever kept.
	}

	@Override
	public void getAccessToken(AccessTokenCallback callback) {
		showNotInstalled();
		callback.onAccessTokenCancelled();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void inviteFriendToApp(String socialID, InviteFriendToAppCallback callback) {
		showNotInstalled();
		callback.onInviteCancelled();
	}

	@Override
	public void shareScore(Trip trip, Bitmap image, ShareCallback callback) {
		showNotInstalled();
		callback.onShareCancelled();
	}

	@Override
	public void shareBadge(Badge badge, ShareCallback callback) {
		showNotInstalled();
		callback.onShareCancelled();
	}

	@Override
	public void shareRecord(Record record, ShareCallback callback) {
		showNotInstalled();
		callback.onShareCancelled();
	}

	@Override
	public void shareApp(ShareCallback callback) {
		showNotInstalled();
		callback.onShareCancelled();
	}

	@Override
	public int getConnectingMessage() {
		return R.string.message_connecting_weibo;
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	/**
	 * Tells the user the app is missing; there is no screen to tell when no activity is bound.
	 */
	private void showNotInstalled() {
		if (activity != null) {
			Toast.makeText(activity, R.string.weibo_app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}
}
