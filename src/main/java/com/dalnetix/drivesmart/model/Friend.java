/*
 * Mutable bean for another user as seen from the current one: image URL, social id, and five flags
 * for request sent, request received, connected, using the app and being my friend. Each flag is
 * stored on its own, so setting one leaves the others unchanged, and all start false.
 */
package com.dalnetix.drivesmart.model;

public class Friend extends Person
{
	private String imageURL;
	private String socialID;
	private boolean connectRequestSent;
	private boolean connectRequestReceived;
	private boolean connected;
	private boolean usingApp;
	/**
	 * The explicit false matches Java's default for the other flags.
	 */
	private boolean isMyFriend = false;

	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getSocialID() {
		return socialID;
	}
	public void setSocialID(String socialID) {
		this.socialID = socialID;
	}
	public boolean isConnectRequestSent() {
		return connectRequestSent;
	}
	public void setConnectRequestSent(boolean connectRequestSent) {
		this.connectRequestSent = connectRequestSent;
	}
	public boolean isConnectRequestReceived() {
		return connectRequestReceived;
	}
	public void setConnectRequestReceived(boolean connectRequestReceived) {
		this.connectRequestReceived = connectRequestReceived;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public boolean isUsingApp() {
		return usingApp;
	}
	public void setUsingApp(boolean usingApp) {
		this.usingApp = usingApp;
	}
	public boolean isMyFriend() {
		return isMyFriend;
	}
	public void setMyFriend(boolean myFriend) {
		isMyFriend = myFriend;
	}
}
