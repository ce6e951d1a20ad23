package com.dorvarix.model;

public class S4MUserDataObject extends S4MDataObject {
	/**
	 * Sent through String.valueOf as "us".
	 */
	public enum Genre {
		male, female
	}

	private Genre genre;
	private Boolean isOptin;
	private String userId;
	private String facebookUserId;
	private String googleUserId;
	private String twitterUserId;
	private String email;
	private String phone;
	private String firstname;
	private String lastname;
	private String birthday;
	private String thematics;
	private String country;
	private String city;
	private String region;
	private String language;

	public String getUserId() {
		return userId;
	}

	public String getFacebookUserId() {
		return facebookUserId;
	}

	public String getGoogleUserId() {
		return googleUserId;
	}

	public String getTwitterUserId() {
		return twitterUserId;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getThematics() {
		return thematics;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getLanguage() {
		return language;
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
}
