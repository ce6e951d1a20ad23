/*
 * Holds the query text of a search event, next to the inherited JSON text.
 */
package com.dorvarix.model;

public class S4MSearchDataObject extends S4MDataObject {
	private String searchQuery;

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}
}
