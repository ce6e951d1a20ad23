/*
 * Holds the label of a subscription event, next to the inherited JSON text.
 */
package com.dorvarix.model;

public class S4MSubscriptionDataObject extends S4MDataObject {
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
