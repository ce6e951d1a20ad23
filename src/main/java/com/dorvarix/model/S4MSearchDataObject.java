package com.dorvarix.model;

public class S4MSearchDataObject extends S4MDataObject {
	private String searchQuery;

	public String getSearchQuery() {
		return searchQuery;
	}
}
