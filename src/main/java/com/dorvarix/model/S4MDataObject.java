package com.dorvarix.model;

/**
 * Base of the event data objects: carries the free-form JSON text sent as "uz".
 */
public class S4MDataObject {
	/**
	 * Null until set; subclasses add their own fields beside it.
	 */
	private String jsonData;

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
