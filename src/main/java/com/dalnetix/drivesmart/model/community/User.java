/*
 * Serializable reference to a user inside an event. The person id is fixed by the constructor with
 * no setter, while name and photo URL are set later and may stay null.
 */
package com.dalnetix.drivesmart.model.community;

import java.io.Serializable;

/**
 * Light reference to a user inside a timeline event.
 */
public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String idPerson;
	private String name;
	private String photoURL;

	public User(String idPerson) {
		this.idPerson = idPerson;
	}

	public String getIdPerson() {
		return idPerson;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhotoURL() {
		return photoURL;
	}
	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
}
