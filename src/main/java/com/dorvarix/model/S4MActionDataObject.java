/*
 * Holds the data of an action event, a label and a URI, next to the JSON text kept by
 * S4MDataObject.
 */
package com.dorvarix.model;

public class S4MActionDataObject extends S4MDataObject {
	private String actionLabel;
	private String uri;

	public String getActionLabel() {
		return actionLabel;
	}

	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
