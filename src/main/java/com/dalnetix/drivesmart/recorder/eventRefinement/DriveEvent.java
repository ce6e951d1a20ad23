/*
 * Holds one detected driving event (its time span, start and finish positions, heading and
 * intensity measures, and a type code) and scores it. The constructor stamps the start time.
 * getDuration and toString also need a finish time from setFinishTime. calculateScore compares the
 * intensity with the force bands of a ScoreThresholds and adds that band's points to p1 or p2,
 * which getTotalP sums. The type code drives the four is* predicates and getTypeName, and toString
 * formats duration, increments, intensity and points as one debug line.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import android.location.Location;
import android.util.Log;

import com.dalnetix.drivesmart.Constants;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class DriveEvent implements Serializable {

	Double startMeasure; //Heading measure with which an event start. Used to check sequence of turns.
	Double endMeasure; //Heading measure with which an event end. User to check sequence of turns.
	Double Increment; //The increment of whichever of the measures (accel or heading) that produced the event.
	Double Intensity; //The max value of the measure that produced the event.
	Double maxIncrement; //The max ABSOLUTE value of the sample.
	/**
	 * Turn event Type.
	 * 0.- Default
	 * 1.- accelerating
	 * 2.- turning left
	 * 3.- turning right
	 * 4.- Breaking
	 */
	Integer type = 0;
	Long startTime; //Milliseconds
	Long finishTime; //Milliseconds
	/**
	 * Points added by calculateScore for every band below the top one; each call adds to the
	 * running value rather than replacing it.
	 */
	Double p1 = 0.0;
	/**
	 * Points added for the top intensity band; getTotalP adds it to p1.
	 */
	Double p2 = 0.0;
	Double totalP = 0.0;
	/**
	 * Coordinates in degrees as read from a Location; they stay 0.0 until a location or coordinate
	 * setter runs.
	 */
	double startLatitude;
	double startLongitude;
	double finishLatitude;
	double finishLongitude;

	/**
	 * Start time is the current wall-clock time in milliseconds since the epoch; finishTime stays
	 * null until setFinishTime is called.
	 */
	public DriveEvent() {
		setStartTime(new Date().getTime());
	}

	public Double getTotalP() {
		return p1+p2;
	}

	public Double getP1(){
		return this.p1;
	}

	public Double getP2(){
		return this.p2;
	}

	public void setTotalP(Double p) {
		this.totalP = p;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Long stopTime) {
		this.finishTime = stopTime;
	}

	/**
	 * Copies latitude and longitude from the fix. A null location stores fixed preset coordinates
	 * instead, so this call never leaves the start position at 0.0.
	 */
	public void setStartLocation(Location location) {
		if (location != null) {
			this.setStartLatitude(location.getLatitude());
			this.setStartLongitude(location.getLongitude());
			Log.d("Nils", "manageMagneticCompassChange - Longitude --> " + this.getStartLongitude());
			Log.d("Nils", "manageMagneticCompassChange - latitude --> " + this.getStartLatitude());
		} else {
			this.setStartLatitude(41.350627);
			this.setStartLongitude(2.082402);
			Log.d("Nils", "manageMagneticCompassChange - Longitude --> " + this.getStartLongitude());
			Log.d("Nils", "manageMagneticCompassChange - latitude --> " + this.getStartLatitude());
		}
	}

	/**
	 * Mirrors setStartLocation for the finish position, with its own preset coordinates for a null
	 * location.
	 */
	public void setFinishLocation(Location location) {
        if (location != null) {
            this.setFinishLongitude(location.getLongitude());
        	this.setFinishLatitude(location.getLatitude());
			Log.d("Nils", "manageMagneticCompassChange - Longitude --> " + this.getFinishLongitude());
			Log.d("Nils", "manageMagneticCompassChange - latitude --> " + this.getFinishLatitude());
		} else {
			this.setFinishLatitude(41.349928);
			this.setFinishLongitude(2.083778);
			Log.d("Nils", "manageMagneticCompassChange - Longitude --> " + this.getFinishLongitude());
			Log.d("Nils", "manageMagneticCompassChange - latitude --> " + this.getFinishLatitude());
		}
    }

	/**
	 * Maps the type code to a short label, returning "-" for 0 or for any code that matches none
	 * of the four event constants.
	 */
	public String getTypeName() {
		String typeName = "-";
		if(isTurningLeft()) typeName = "T.LEFT";
		if(isTurningRight()) typeName = "T.RIGHT";
		if(isAcceleration()) typeName = "ACCEL";
		if(isBraking()) 	 typeName = "BRAKE";
		return typeName;
	}

	public Double getMaxIncrement() {
		return maxIncrement;
	}

	public void setMaxIncrement(Double maxIncrement) {
		this.maxIncrement = maxIncrement;
	}

	public Double getStartMeasure() {
		return startMeasure;
	}

	public void setStartMeasure(Double startMeasure) {
		this.startMeasure = startMeasure;
	}

	public Double getEndMeasure() {
		return endMeasure;
	}

	public void setEndMeasure(Double endMeasure) {
		this.endMeasure = endMeasure;
	}

	/**
	 * Gives finish minus start in milliseconds. setFinishTime must run first, because unboxing a
	 * null finishTime throws NullPointerException.
	 */
	public Long getDuration() {
		return this.getFinishTime() - this.getStartTime();
	}

	public Double getIncrement() {
		return Increment;
	}

	public void setIncrement(Double increment) {
		Increment = increment;
	}

	public Double getIntensity() {
		return Intensity;
	}

	public void setIntensity(Double intensity) {
		Intensity = intensity;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}


	public boolean isTurningLeft() {
		return this.type  == Constants.EVENT_TYPE_TURNING_LEFT;
	}

	public boolean isTurningRight() {
		return this.type  == Constants.EVENT_TYPE_TURNING_RIGHT;
	}

	public boolean isAcceleration() {
		return this.type  == Constants.EVENT_TYPE_ACCELERATION;
	}

	public boolean isBraking() {
		return this.type  == Constants.EVENT_TYPE_BRAKING;
	}

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitud) {
        this.startLatitude = startLatitud;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitud) {
        this.startLongitude = startLongitud;
    }

    public double getFinishLatitude() {
        return finishLatitude;
    }

    public void setFinishLatitude(double finishLatitude) {
        this.finishLatitude = finishLatitude;
    }

    public double getFinishLongitude() {
        return finishLongitude;
    }

    public void setFinishLongitude(double finishLongitude) {
        this.finishLongitude = finishLongitude;
    }

	/**
	 * Intensity must lie strictly between the lowest and highest force bounds; otherwise nothing
	 * is added and only a log line is written. Inside that range the bands are tested from high to
	 * low, and the first bound reached decides the points. With default thresholds, an intensity
	 * of 250 fails 300 and 260, reaches 220, and adds 6 to p1. Repeated calls keep adding. A null
	 * intensity throws on unboxing.
	 */
	public void calculateScore(ScoreThresholds scoreThresholds) {
		if ((this.getIntensity() < scoreThresholds.getThreshold80ForceValue()) &&
				(this.getIntensity() > scoreThresholds.getThreshold20ForceValue())
				) {
			if (this.getIntensity() >= scoreThresholds.getThreshold80ForceValue()){
				this.p2 = this.p2 + scoreThresholds.getThreshold80Points();
			} else if (this.getIntensity() >= scoreThresholds.getThreshold70ForceValue()){
				this.p1 = this.p1 + scoreThresholds.getThreshold70Points();
			} else if (this.getIntensity() >= scoreThresholds.getThreshold60ForceValue()){
				this.p1 = this.p1 + scoreThresholds.getThreshold60Points();
			} else if (this.getIntensity() >= scoreThresholds.getThreshold50ForceValue()){
				this.p1 = this.p1 + scoreThresholds.getThreshold50Points();
			} else if (this.getIntensity() >= scoreThresholds.getThreshold40ForceValue()){
				this.p1 = this.p1 + scoreThresholds.getThreshold40Points();
			} else if (this.getIntensity() >= scoreThresholds.getThreshold30ForceValue()){
				this.p1 = this.p1 + scoreThresholds.getThreshold30Points();
			} else if (this.getIntensity() >= scoreThresholds.getThreshold20ForceValue()){
				this.p1 = this.p1 + scoreThresholds.getThreshold20Points();
			}
		} else {
			Log.d("Nils", "NO LLEGA O PASA DEL LIMITE");
		}

		// These lines log the intensity and the running point totals on every call, whether or not
		// points were added.
		Log.d("Nils", "-----------------------");
		Log.d("Nils", "intensity --> "+	this.getIntensity());
		Log.d("Nils", "p1 --> "+	this.p1);
		Log.d("Nils", "p2 --> "+	this.p2);

	}

	/**
	 * Creation to provide the string for print the debug data for an event
	 * Format:
	 * "duration|increment(max)|intensity|totalP"
	 */
	@Override
	public String toString() {
		// "#.#" prints at most one decimal place and drops a trailing ".0".
		DecimalFormat df = new DecimalFormat("#.#");
		// getDuration()/1000 is long division, so seconds are truncated before formatting.
		// Example: 2500 ms, increment 12.34, max 15.0, intensity 250.0 and p1 6 give
		// "2|12.3(15)|250|6". Increment, max increment and intensity must all be set.
		StringBuffer result = new StringBuffer (df.format(getDuration()/1000)+"|");
		result.append(df.format(this.getIncrement()));
		result.append("("+df.format(this.getMaxIncrement())+")|");
		result.append(df.format(this.getIntensity()) +"|");
		result.append(df.format(this.getTotalP()));
		return result.toString();
	}
}
