package com.dorvarix.model;

public class S4MActionDataObject extends S4MDataObject {
	private String actionLabel;
	private String uri;

	public String getActionLabel() {
		return actionLabel;
	}

	public String getUri() {
		return uri;
	}
}
