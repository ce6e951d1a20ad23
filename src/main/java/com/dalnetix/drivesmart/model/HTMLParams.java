package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Arguments of an HTML page: its url and the string resource of its title.
 */
public class HTMLParams implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * This is a string resource id, not text, so it is resolved with getString before display.
	 */
	private int titleId;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getTitleId() {
		return titleId;
	}
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}
}
