/*
 * Mutable, Serializable holder of a person: user id, first and last name, email and phone, a
 * postal address in four strings, vehicle version and combustion code, and nested UserPoints.
 * Beyond the accessors, it derives a display name from the two name parts and checks whether a
 * given name string is empty apart from "null" words. UserProfile extends it, so fields added here
 * also change the profile's serialized form.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Person data shared by the user profile, friends and links.
 */
public class Person implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String userId;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String addressCity;
	private String addressNumber;
	private String addressPostcode;
	private String addressStreet;
	private String vehicleVersion;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int vehicleCombustion;
	/**
	 * May be null; getUserPoints() returns the same object that was set, not a copy.
	 */
	private UserPoints userPoints;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * First and last name joined by a space; a null part is left out.
	 */
	public String getFullName() {
		String first = firstName == null ? "" : firstName;
		String last = lastName == null ? "" : lastName;
		// For example, "Ana" with a null last name gives "Ana " and trim makes it "Ana"; if both
		// are null the result is "".
		return (first + " " + last).trim();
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
	public String getAddressCity() {
		return addressCity;
	}
	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}
	public String getAddressNumber() {
		return addressNumber;
	}
	public void setAddressNumber(String addressNumber) {
		this.addressNumber = addressNumber;
	}
	public String getAddressPostcode() {
		return addressPostcode;
	}
	public void setAddressPostcode(String addressPostcode) {
		this.addressPostcode = addressPostcode;
	}
	public String getAddressStreet() {
		return addressStreet;
	}
	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}
	public String getVehicleVersion() {
		return vehicleVersion;
	}
	public void setVehicleVersion(String vehicleVersion) {
		this.vehicleVersion = vehicleVersion;
	}
	public int getVehicleCombustion() {
		return vehicleCombustion;
	}
	public void setVehicleCombustion(int vehicleCombustion) {
		this.vehicleCombustion = vehicleCombustion;
	}
	public UserPoints getUserPoints() {
		return userPoints;
	}
	public void setUserPoints(UserPoints userPoints) {
		this.userPoints = userPoints;
	}
	/**
	 * True when the name is null, blank or made only of "null" words.
	 */
	public boolean checkIfNameIsNull(String name) {
		// Checks the argument, not this object's fields. For example, "null null" becomes " " and
		// then empty, so the result is true. "Nullah" is unchanged because replace is
		// case-sensitive, so the result is false.
		return name == null || name.replace("null", "").trim().isEmpty();
	}
}
