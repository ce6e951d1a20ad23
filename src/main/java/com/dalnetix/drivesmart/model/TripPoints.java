/*
 * Mutable holder of a trip's experience result: a list of Rule lines, int arrays of badges and
 * records, the trip's points, the user's points and a points-record flag.
 */
package com.dalnetix.drivesmart.model;

import java.util.List;

/**
 * Experience result of a trip: rules, new badges and records, trip and user points.
 */
public class TripPoints
{
	/**
	 * Setters store the given list and arrays themselves, so later changes by the caller show
	 * through the getters.
	 */
	private List<Rule> rules;
	private int[] badges;
	private int[] records;
	private int tripPoints;
	private int userPoints;
	private boolean pointExperienceRecord;

	public List<Rule> getRules() {
		return rules;
	}
	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}
	public int[] getBadges() {
		return badges;
	}
	public void setBadges(int[] badges) {
		this.badges = badges;
	}
	public int[] getRecords() {
		return records;
	}
	public void setRecords(int[] records) {
		this.records = records;
	}
	public int getTripPoints() {
		return tripPoints;
	}
	public void seTripPoints(int tripPoints) {
		this.tripPoints = tripPoints;
	}
	/**
	 * Only a setter exists for userPoints here.
	 */
	public void setUserPoints(int userPoints) {
		this.userPoints = userPoints;
	}
	public boolean isPointExperienceRecord() {
		return pointExperienceRecord;
	}
	public void setPointExperienceRecord(boolean pointExperienceRecord) {
		this.pointExperienceRecord = pointExperienceRecord;
	}
}
