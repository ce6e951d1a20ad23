/*
 * Mutable holder of sign-up values: user name, password, language, social id and token, name,
 * surname and a newsletter choice. It is not Serializable, unlike Person. The strings start null
 * and the flag false, and nothing here validates or combines them.
 */
package com.dalnetix.drivesmart.model;

/**
 * Sign-up data sent with a new account request.
 */
public class NewAccount
{
	private String userName;
	private String password;
	private String language;
	private String socialId;
	private String socialToken;
	private String name;
	private String surname;
	/**
	 * Stays false unless setNewsletter(true) is called.
	 */
	private boolean newsletter;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getSocialId() {
		return socialId;
	}
	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}
	public String getSocialToken() {
		return socialToken;
	}
	public void setSocialToken(String socialToken) {
		this.socialToken = socialToken;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public boolean isNewsletter() {
		return newsletter;
	}
	public void setNewsletter(boolean newsletter) {
		this.newsletter = newsletter;
	}
}
