package com.dalnetix.drivesmart.model;

public class Notifications {

	/** Entero que almacena el numero de nuevas solicitudes de amistad disponibles para el usuario. */
	private int newFriendRequests;

	/** Entero que almacena el total de amigos del usuario. */
	private int totalFriends = 0;

	public int getNewFriendRequests() {
		return newFriendRequests;
	}
	public void setNewFriendRequests(int newFriendRequests) {
		this.newFriendRequests = newFriendRequests;
	}
	public int getTotalFriends() {
		return totalFriends;
	}
	/**
	 * Negative counts are clamped to zero, so -3 is stored as 0; zero and above are stored as
	 * given.
	 */
	public void setTotalFriends(int totalFriends) {
		if (totalFriends >= 0) {
			this.totalFriends = totalFriends; 
		}else{
			this.totalFriends = 0;
		}
	}
}
