/*
 * Serializable tip made of a string id and four int resource ids for title, thumbnail, content and
 * image. The ints stay 0 and the id null until set.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;

public class Tip implements Serializable{
	
	/**
	 * The fixed serialVersionUID keeps serialized tips readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -4343430744351067202L;
	
	private String id;
	private int titleResourceId;
	private int thumbResourceId;
	private int contentResourceId;
	private int imageResourceId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTitleResourceId() {
		return titleResourceId;
	}
	public void setTitleResourceId(int titleResourceId) {
		this.titleResourceId = titleResourceId;
	}
	
	public int getThumbResourceId() {
		return thumbResourceId;
	}
	public void setThumbResourceId(int thumbResourceId) {
		this.thumbResourceId = thumbResourceId;
	}
	public int getContentResourceId() {
		return contentResourceId;
	}
	public void setContentResourceId(int contentResourceId) {
		this.contentResourceId = contentResourceId;
	}
	public int getImageResourceId() {
		return imageResourceId;
	}
	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
}
