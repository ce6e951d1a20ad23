/*
 * Decides at random whether to send a sampling hit and, when it does, broadcasts a local
 * notification that carries a formatted request URL. Random numbers come from the shared generator
 * in TCState, which the constructor seeds with the current time and setSeed can reseed. sample
 * draws one number for the decision, and formatURL draws another for the URL's rand parameter.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Locale;

public class TCSampling {
	private String containerVersion = "Unknown";
	private final Context applicationContext;
	private final int siteID;
	private final int containerID;
	public int frequency = 1000;
	/**
	 * Stays 0 unless setSeed is called; any nonzero seed stops the broadcast in
	 * sendHTTPRequestNotification.
	 */
	private long seed;
	
	public TCSampling(Context applicationContext, int siteID, int containerID) {
		this.applicationContext = applicationContext;
		this.seed = 0;
		TCState.getInstance().seedRandom(TCPredefinedVariables.getInstance().getNow());
		this.siteID = siteID;
		this.containerID = containerID;
	}
	
	public void setSeed(long seed) {
		this.seed = seed;
		TCState.getInstance().seedRandom(seed);
	}
	
	public void setContainerVersion(String version) {
		containerVersion = version;
	}
	
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	
	void sendHTTPRequestNotification() {
		if (seed == 0) {
			Intent notification = new Intent("TCNotification: HTTP Request");
			notification.putExtra("url", formatURL());
			LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
					notification);
			TCLogger.getInstance().logMessage("Sending a sampling tag to Sample Vendor's servers", Log.INFO);
		}
	}
	
	public String formatURL() {
		int rand = getRandomNumber();
		return String.format(Locale.US, "http://redirect%d.hitvendor.example/utils/hit.php?id=%d&version=%s&frequency=%d&site=%d&rand=%d",
			siteID, containerID, containerVersion+"-2.5.2015-05-26", frequency, siteID, rand);
	}
	
	private int getRandomNumber() {
		return TCState.getInstance().getRandomUnsignedInt();
	}

	/**
	 * Needs frequency above 1 and positive IDs; with frequency 1000, a draw of 5000 leaves
	 * remainder 0 and sends.
	 */
	public Boolean sample() {
		if (frequency > 1 && siteID > 0 && containerID > 0) {
			int rand = getRandomNumber();
			int value = rand % frequency;
			if (value == 0) {
				sendHTTPRequestNotification();
				return true;
			}
		}
		return false;
	}
}
