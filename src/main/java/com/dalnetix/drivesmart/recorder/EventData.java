/*
 * Plain record of one reported event: its score, values, type, level, time, distance and position.
 */
package com.dalnetix.drivesmart.recorder;

class EventData {
	
	public float score;
	public float acceleration;
	public float maxValueLevel;
	public DriveRecorder.WarningType eventType;
	public DriveRecorder.WarningLevel eventLevel;
	
	public long time;
	public double distance;
	public double latitude;
	public double longitude;
}
