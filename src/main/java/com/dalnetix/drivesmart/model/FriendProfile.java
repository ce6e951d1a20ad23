/*
 * Serializable profile of a friend: image URL, friend count, badge ids, trips, a relationship code
 * and a public flag, all set through plain accessors.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendProfile extends Person implements Serializable{

	public static final int PRIVACITY_PUBLIC = 0;
	public static final int PRIVACITY_PRIVATE = 1;

	/**
	 * The fixed serialVersionUID keeps saved instances readable while the field layout stays
	 * compatible. Trip is itself Serializable, so the trips list can be written.
	 */
	private static final long serialVersionUID = 1966042782795660976L;

	private String imageURL;
	private int friends;
	private int[] badges;
	private ArrayList<Trip> trips;
	private int relationship;
	private boolean isPublic;

	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public int getFriends() {
		return friends;
	}
	public void setFriends(int friends) {
		this.friends = friends;
	}
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this profile.
	 */
	public int[] getBadges() {
		return badges;
	}
	public void setBadges(int[] badges) {
		this.badges = badges;
	}
	public ArrayList<Trip> getTrips() {
		return trips;
	}
	public void setTrips(ArrayList<Trip> trips) {
		this.trips = trips;
	}
	public int getRelationship() {
		return relationship;
	}
	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}
	public boolean isPublic() {
		return isPublic;
	}
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
}
