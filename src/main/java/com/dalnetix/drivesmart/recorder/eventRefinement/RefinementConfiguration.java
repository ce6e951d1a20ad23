package com.dalnetix.drivesmart.recorder.eventRefinement;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;

public class RefinementConfiguration {

	/**
	 * The units of these thresholds are given by their own comments; the values are compared
	 * elsewhere.
	 */
	public static final Integer TURNING_DEGREE_THRESHOLD = 10; //The minimum degree difference between different reads to consider the event as a possible turn.
	public static final Integer SPEED_DIFFERENCE_THRESHOLD = 8; //The minimum speed difference between different reads to consider the event as a possible acceleration.

	public static final Integer BRAKING_DIFFERENCE_THRESHOLD = 10;

	/**
	 * This is also the default lowest scoring force in ScoreThresholds.
	 */
	public static final Integer FORCE_THRESHOLD = 100;//Considered the min value of a full acceleration ^ 2!!

	/**
	 * This is also the default highest scoring force in ScoreThresholds.
	 */
	public static final Integer FREE_MOVEMENT_THRESHOLD = 400;

	public static final Integer EVENT_FORCE_MULTIPLIER = 250;

	public static final Integer EVENT_TIME_THRESHOLD = 15; //seconds!!

	/**
	 * Read from app resources when the class is loaded, so the application context must already be
	 * available.
	 */
	public static final Integer DETECTS_MIN_SPEED = Application.getContext().getResources().getInteger(R.integer.min_autostart_speed_ms); //Min speed (m/s) from the app resources.

	public static final Integer MIN_SPEED_TIMES = 3; //Min speed times.


}
