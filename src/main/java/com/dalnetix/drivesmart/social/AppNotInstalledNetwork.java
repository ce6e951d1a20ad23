package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;

/**
 * A network whose SDK is not available here (Twitter, Weibo, WeChat): a plain stand-in where each
 * sign-in, invite or share answers cancelled. With an activity bound (Weibo, WeChat) it first says
 * that the network's app is not installed.
 */
abstract class AppNotInstalledNetwork extends SocialNetwork {

	private final String displayName;
	private final int connectingMessage;
	private final int notInstalledMessage;

	/**
	 * Set by the getInstance of a subclass that binds an activity. Where it stays null,
	 * showNotInstalled shows nothing.
	 */
	Activity activity;

	AppNotInstalledNetwork(String displayName, int connectingMessage, int notInstalledMessage) {
		this.displayName = displayName;
		this.connectingMessage = connectingMessage;
		this.notInstalledMessage = notInstalledMessage;
	}

	/**
	 * There is nothing to set up, because no SDK is used and no token is kept.
	 */
	@Override
	public void initialize(Context context) {
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void clearAccessToken() {
		// No token is ever kept.
	}

	/**
	 * Every entry point answers cancelled before it returns, so callers get their callback
	 * synchronously.
	 */
	@Override
	public void getAccessToken(AccessTokenCallback callback) {
		showNotInstalled();
		callback.onAccessTokenCancelled();
	}

	/**
	 * No request is ever started here, so no result for this network arrives.
	 */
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
		return connectingMessage;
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
			// notInstalledMessage is a string resource id. It is read only when an activity is
			// bound.
			Toast.makeText(activity, notInstalledMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
