package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;

/**
 * Twitter network. No SDK of Twitter is available, so it is a plain stand-in: each sign-in,
 * invite or share answers cancelled, as when the user backs out.
 */
class TwitterNetwork extends SocialNetwork {

	private static TwitterNetwork instance;

	private TwitterNetwork() {
	}

	/**
	 * A single shared instance is kept; it needs no activity.
	 */
	public static TwitterNetwork getInstance(Activity activity) {
		if (instance == null) {
			instance = new TwitterNetwork();
		}
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}

	@Override
	public String getDisplayName() {
		return "Twitter";
	}

	@Override
	public void clearAccessToken() {
		// No token is ever kept.
	}

	@Override
	public void getAccessToken(AccessTokenCallback callback) {
		callback.onAccessTokenCancelled();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void inviteFriendToApp(String socialID, InviteFriendToAppCallback callback) {
		callback.onInviteCancelled();
	}

	@Override
	public void shareScore(Trip trip, Bitmap image, ShareCallback callback) {
		callback.onShareCancelled();
	}

	@Override
	public void shareBadge(Badge badge, ShareCallback callback) {
		callback.onShareCancelled();
	}

	@Override
	public void shareRecord(Record record, ShareCallback callback) {
		callback.onShareCancelled();
	}

	@Override
	public void shareApp(ShareCallback callback) {
		callback.onShareCancelled();
	}

	@Override
	public int getConnectingMessage() {
		return R.string.message_connecting_twitter;
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}
}
