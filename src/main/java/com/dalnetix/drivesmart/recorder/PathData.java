/*
 * Plain holder for one position fix: coordinates, time, accuracy, speed, heading.
 */
package com.dalnetix.drivesmart.recorder;

class PathData {
	public double latitude;
	public double longitude;
	public long time;
	public double accuracy;
	public double speed;
	public double heading;
}
