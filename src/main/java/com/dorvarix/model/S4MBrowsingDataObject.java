package com.dorvarix.model;

public class S4MBrowsingDataObject extends S4MDataObject {
	private String viewTitle;
	private String viewURI;

	public String getViewTitle() {
		return viewTitle;
	}

	public String getViewURI() {
		return viewURI;
	}
}
