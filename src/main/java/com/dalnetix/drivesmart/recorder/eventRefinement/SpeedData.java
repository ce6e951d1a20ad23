package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * One speed sample for an event window. The speed is never null after construction.
 */
public class SpeedData {

	Double speed;
	Double increment;
	/**
	 * Create an speed measurement for an event calculation window.
	 * Error checking: a null speed is stored as 0
	 * @param speed the measured speed, may be null
	 */
	public SpeedData(Double speed) {
		if(speed == null) {
			this.setSpeed(0.0);
		} else {
			this.setSpeed(speed);
		}
		// The increment starts at 0 so later arithmetic on it never unboxes a null.
		this.setIncrement(0.0);
	}
	public Double getSpeed() {
		return speed;
	}
	public void setSpeed(Double speed) {
		this.speed = speed;
	}
	public Double getIncrement() {
		return increment;
	}
	public void setIncrement(Double increment) {
		this.increment = increment;
	}

}
