/*
 * Pairs a badge id with the Date it was unlocked; they start as 0 and null.
 */
package com.dalnetix.drivesmart.model;

import java.util.Date;

public class UserBadge {

	private int id;
	private Date unlocked;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getUnlocked() {
		return unlocked;
	}
	public void setUnlocked(Date unlocked) {
		this.unlocked = unlocked;
	}
}
