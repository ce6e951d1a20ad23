/*
 * Plain mutable holder for one catalogue badge: an int id, texts for its name, description, the
 * all-badges list and a popup title and comments, and URLs of a small and a large image. Every
 * field is null or 0 until its setter runs, and nothing here checks the values.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Badge of the catalogue, as stored in the Badges table.
 */
public class Badge implements Serializable
{
	/**
	 * Keeping this fixed at 1 lets serialized badges be read back after compatible field changes
	 * without an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private String allBadgesText;
	private String popupTitle;
	private String popupComments;
	private String smallImageURL;
	private String largeImageURL;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAllBadgesText() {
		return allBadgesText;
	}
	public void setAllBadgesText(String allBadgesText) {
		this.allBadgesText = allBadgesText;
	}
	public String getPopupTitle() {
		return popupTitle;
	}
	public void setPopupTitle(String popupTitle) {
		this.popupTitle = popupTitle;
	}
	public String getPopupComments() {
		return popupComments;
	}
	public void setPopupComments(String popupComments) {
		this.popupComments = popupComments;
	}
	public String getSmallImageURL() {
		return smallImageURL;
	}
	public void setSmallImageURL(String smallImageURL) {
		this.smallImageURL = smallImageURL;
	}
	public String getLargeImageURL() {
		return largeImageURL;
	}
	public void setLargeImageURL(String largeImageURL) {
		this.largeImageURL = largeImageURL;
	}
}
