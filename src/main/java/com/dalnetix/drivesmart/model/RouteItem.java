/*
 * One point on a recorded route drawn with Google Maps: its LatLng, the DriveRecorder warning
 * level and type, a distance, and the Marker placed for it. There is no constructor, so every
 * field is null or 0.0 until its setter runs. The Marker is kept by reference alongside its point.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class RouteItem {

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
