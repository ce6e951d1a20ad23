package com.dalnetix.drivesmart.model;

/**
 * One option of a community setting and whether it is on.
 */
public class SettingsValues
{
	private int id;
	private boolean value;

	/**
	 * Both values are fixed here, and there are no setters.
	 */
	public SettingsValues(int id, boolean value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}
}
