/*
 * Holds the profile of the current user as plain mutable fields, next to the JSON text kept by
 * S4MDataObject. Every field starts as null and stays null until its setter is called, so a caller
 * can tell a value never given from one given. No setter checks or converts its input: ids,
 * contact details, birthday, place and language are kept exactly as passed in.
 */
package com.dorvarix.model;

public class S4MUserDataObject extends S4MDataObject {
	/**
	 * Sent through String.valueOf as "us".
	 */
	public enum Genre {
		male, female
	}

	/**
	 * Null until set; only the two constants of Genre can be stored here.
	 */
	private Genre genre;
	/**
	 * A Boolean object rather than a boolean, so it has three states: null while consent was never
	 * given or refused, then true or false.
	 */
	private Boolean isOptin;
	/**
	 * The app's own id for the user, kept apart from the ids of the three social sign-ins below,
	 * so any of these four may be set alone.
	 */
	private String userId;
	private String facebookUserId;
	private String googleUserId;
	private String twitterUserId;
	private String email;
	private String phone;
	private String firstname;
	private String lastname;
	/**
	 * A plain string with no date parsing, so its format is whatever the caller passes.
	 */
	private String birthday;
	/**
	 * Also a single string; if it holds several themes, joining them is up to the caller.
	 */
	private String thematics;
	private String country;
	private String city;
	private String region;
	private String language;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFacebookUserId() {
		return facebookUserId;
	}

	public void setFacebookUserId(String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	public String getGoogleUserId() {
		return googleUserId;
	}

	public void setGoogleUserId(String googleUserId) {
		this.googleUserId = googleUserId;
	}

	public String getTwitterUserId() {
		return twitterUserId;
	}

	public void setTwitterUserId(String twitterUserId) {
		this.twitterUserId = twitterUserId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getThematics() {
		return thematics;
	}

	public void setThematics(String thematics) {
		this.thematics = thematics;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Genre getGenre() {
		return genre;
	}

	public void setGenre(Genre genre) {
		this.genre = genre;
	}

	public Boolean getIsOptin() {
		return isOptin;
	}

	public void setIsOptin(Boolean isOptin) {
		this.isOptin = isOptin;
	}
}
