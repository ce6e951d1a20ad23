package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * One line of the experience breakdown of a trip. Id 0 means the line is a badge.
 */
public class Rule implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Any id other than 0 is a rule row.
	 */
	private int id;
	private String text;
	private int points;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
}
