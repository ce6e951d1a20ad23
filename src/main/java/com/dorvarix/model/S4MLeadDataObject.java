package com.dorvarix.model;

public class S4MLeadDataObject extends S4MDataObject {
	private String leadLabel;
	private String leadUri;

	public String getLeadLabel() {
		return leadLabel;
	}

	public String getLeadUri() {
		return leadUri;
	}
}
