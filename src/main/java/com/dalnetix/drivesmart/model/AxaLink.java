/*
 * Holds a link entry whose image URL, name, id, iOS id and link type are set once in the
 * constructor and only read through getters. A static helper turns a backend type name into the
 * enum.
 */
package com.dalnetix.drivesmart.model;

public class AxaLink extends Person
{
	private String imageURL;
	private String name;
	private String bundleId;
	private final AxaLinkTypes type;
	private String iosId2;

	public AxaLink(String imageURL, String name ,String id, AxaLinkTypes type, String iosId2) {
		super();
		this.imageURL = imageURL;
		this.name = name;
		this.bundleId = id;
		this.type = type;
		this.iosId2 = iosId2;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getName() {
		return name;
	}

	public String getBundleId() {
		return bundleId;
	}

	public AxaLinkTypes getType() {
		return type;
	}

	public String getIosId2() {
		return iosId2;
	}

	/**
	 * Matches case-insensitively, so "App" or "app" gives LinkTypeApp. Any other name gives
	 * LinkTypeLink, and null throws NullPointerException.
	 */
	public static AxaLinkTypes getAxaLinkTypeFromBackendname (String backTypeName) {

		if (backTypeName.equalsIgnoreCase("App")) {

			return AxaLinkTypes.LinkTypeApp;

		} // endif

		return AxaLinkTypes.LinkTypeLink;
	}

	public enum AxaLinkTypes {
		LinkTypeApp,
		LinkTypeLink,
	}
}
