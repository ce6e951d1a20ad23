package com.dalnetix.drivesmart.recorder.eventRefinement;

/**
 * One heading sample (degrees) for an event window. The heading is never null after construction.
 */
public class HeadingData {

	Double heading;
	Double increment;
	/**
	 * Create a heading measurement for an event calculation window.
	 * Error checking: a null heading is stored as 0
	 * @param heading the measured heading, may be null
	 */
	public HeadingData(Double heading) {
		// A null heading becomes 0.0, which cannot be told apart from a real reading of 0 degrees.
		this.heading = heading == null ? 0.0 : heading;
		// Starts at 0.0, not null, so callers can unbox it.
		this.setIncrement(0.0);
	}
	public Double getHeading() {
		return heading;
	}
	public Double getIncrement() {
		return increment;
	}
	public void setIncrement(Double increment) {
		this.increment = increment;
	}

}
