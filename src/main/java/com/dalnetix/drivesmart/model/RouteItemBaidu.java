/*
 * Same shape as RouteItem but using the Baidu map SDK's LatLng and Marker, so the two classes
 * aren't interchangeable even though both use DriveRecorder's warning level and type. Fields stay
 * null or 0.0 until set.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

public class RouteItemBaidu {

	private LatLng coordinates;
	private DriveRecorder.WarningLevel warningLevel;
	private DriveRecorder.WarningType warningType;
	private double distance;
	private Marker marker;
	
	public DriveRecorder.WarningLevel getWarningLevel() {
		return warningLevel;
	}
	public void setWarningLevel(DriveRecorder.WarningLevel warningLevel) {
		this.warningLevel = warningLevel;
	}
	public DriveRecorder.WarningType getWarningType() {
		return warningType;
	}
	public void setWarningType(DriveRecorder.WarningType warningType) {
		this.warningType = warningType;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public LatLng getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(LatLng coordinates) {
		this.coordinates = coordinates;
	}
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
