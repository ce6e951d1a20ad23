/*
 * Gives the signed change between two compass headings in degrees, correcting jumps across 0/360.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

public class HeadingUtil {

	public static Double getDifferenceHeading (Double prevHeading, Double actualHeading) {
		Double result = 0.0;
		result = actualHeading - prevHeading;
		// A raw change beyond ±300 is treated as a wrap: previous 10, actual 350 gives -10-10 =
		// -20.
		if (result > 300) {
			result = -(360-actualHeading)-prevHeading;
		} else if (result < -300) {
			result = 360 - prevHeading + actualHeading;
		}
		return result;
	}

}
