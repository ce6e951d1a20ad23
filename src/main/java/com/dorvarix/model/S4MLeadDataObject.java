/*
 * Holds the data of a lead event, a label and a URI, next to the JSON text kept by S4MDataObject.
 */
package com.dorvarix.model;

public class S4MLeadDataObject extends S4MDataObject {
	private String leadLabel;
	private String leadUri;

	public String getLeadLabel() {
		return leadLabel;
	}

	public void setLeadLabel(String leadLabel) {
		this.leadLabel = leadLabel;
	}

	public String getLeadUri() {
		return leadUri;
	}

	public void setLeadUri(String leadUri) {
		this.leadUri = leadUri;
	}
}
