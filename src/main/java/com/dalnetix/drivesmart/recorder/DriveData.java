/*
 * Holds one motion sample: a timestamp plus raw, cleaned, filtered, scaled and raw turn, brake and
 * acceleration values. DataLogger.addMotionData writes most of these fields as one CSV row.
 */
package com.dalnetix.drivesmart.recorder;

@SuppressWarnings("unused")
class DriveData {
	
	public long time;
	
	public float rawX;
	public float rawY;
	public float rawZ;
	
	public float cleanX;
	public float cleanY;
	public float cleanZ;
	
	public float filteredX;
	public float filteredY;
	public float filteredZ;

	public float scaledTurn;
	public float scaledTurnSigned;
	public float scaledBrake;
	public float scaledAccel;
	
	public float rawTurn;
	public float rawBrake;
	public float rawAccel;
	
}
