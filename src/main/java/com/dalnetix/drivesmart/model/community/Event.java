/*
 * Serializable holder of one timeline event. Id, type and owner are fixed by the constructor and
 * have no setters; counts, flags, time, title and three user references are set later and start as
 * 0, false or null. The three User fields hold the event's user, a related user and the user who
 * shared it.
 */
package com.dalnetix.drivesmart.model.community;

import java.io.Serializable;

/**
 * Timeline event. Event types: 1 badge, 2 friend, 3 record, 4 trip; id_event_type is the badge
 * or record id. The time is formatted yyyyMMddHHmmss.
 */
public class Event implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private int event_type;
	private String ownerId;
	/**
	 * Its meaning depends on event_type, so it must be read together with that field.
	 */
	private int id_event_type;
	/**
	 * Nothing here keeps the counts and the liked/shared flags in step; for example,
	 * setLiked(true) leaves likes unchanged.
	 */
	private int likes;
	private int shares;
	private boolean liked;
	private boolean shared;
	/**
	 * Stored as text; any parsing into a date is left to callers.
	 */
	private String time;
	private String title;
	private User user;
	private User relatedUser;
	private User shareByUser;

	/**
	 * The eventType parameter is stored in event_type.
	 */
	public Event(int id, int eventType, String ownerId) {
		this.id = id;
		this.event_type = eventType;
		this.ownerId = ownerId;
	}

	public int getId() {
		return id;
	}
	public int getEvent_type() {
		return event_type;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public int getId_event_type() {
		return id_event_type;
	}
	public void setId_event_type(int id_event_type) {
		this.id_event_type = id_event_type;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getShares() {
		return shares;
	}
	public void setShares(int shares) {
		this.shares = shares;
	}
	public boolean isLiked() {
		return liked;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	public boolean isShared() {
		return shared;
	}
	public void setShared(boolean shared) {
		this.shared = shared;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public User getRelatedUser() {
		return relatedUser;
	}
	public void setRelatedUser(User relatedUser) {
		this.relatedUser = relatedUser;
	}
	public User getShareByUser() {
		return shareByUser;
	}
	public void setShareByUser(User shareByUser) {
		this.shareByUser = shareByUser;
	}
}
