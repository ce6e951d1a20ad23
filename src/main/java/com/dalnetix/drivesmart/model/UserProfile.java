/*
 * Extends Person with the account's language, newsletter choice, vehicle brand and country. Names,
 * contact details, address, vehicle version and points are all inherited.
 */
package com.dalnetix.drivesmart.model;

/**
 * Profile of the logged user.
 */
public class UserProfile extends Person
{
	private static final long serialVersionUID = 1L;

	private String language;
	private boolean newsLetterUpdates;
	private String vehicleBrand;
	private String country;

	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * A boolean getter named with "get" instead of "is", so bean tools that look for "is" may miss
	 * it.
	 */
	public boolean getNewsLetterUpdates() {
		return newsLetterUpdates;
	}
	public void setNewsLetterUpdates(boolean newsLetterUpdates) {
		this.newsLetterUpdates = newsLetterUpdates;
	}
	public String getVehicleBrand() {
		return vehicleBrand;
	}
	public void setVehicleBrand(String vehicleBrand) {
		this.vehicleBrand = vehicleBrand;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
