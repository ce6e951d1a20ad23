/*
 * Serializable trip holding a long id and a string idDIL, start and end dates, total distance, and
 * experience points kept as a raw JSON string. It also holds global, turn, acceleration and
 * braking scores and a pending flag. Everything is plain get/set with no checks, so, for example,
 * an end date before the start is stored as given.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementacion de un bean (modelo).
 */
public class Trip implements Serializable{
	
	private static final long serialVersionUID = -5681208846969544988L;
	/**
	 * Stays 0 until setId is called; idDIL stays null separately.
	 */
	private long id;
	private String idDIL;
	private Date startDate;
	private Date endDate;
	private double totalDistance;
	/**
	 * Kept as text; nothing here parses or checks the JSON.
	 */
	private String experiencePointsJSON;
	private double scoreGlobal;
	private double scoreTurns;
	private double scoreAcceleration;
	private double scoreBraking;
	/**
	 * A new Trip is pending until setPending(false) is called.
	 */
	private boolean pending = true;

	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * Returns the stored Date itself, so changing it alters this trip.
	 */
	public Date getStartDate() {
		return startDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}
	public double getTotalDistance() {
		return totalDistance;
	}
	public double getScoreGlobal() {
		return scoreGlobal;
	}
	public void setScoreGlobal(double scoreGlobal) {
		this.scoreGlobal = scoreGlobal;
	}
	public double getScoreTurns() {
		return scoreTurns;
	}
	public void setScoreTurns(double scoreTurns) {
		this.scoreTurns = scoreTurns;
	}
	public double getScoreBraking() {
		return scoreBraking;
	}
	public void setScoreBraking(double scoreBraking) {
		this.scoreBraking = scoreBraking;
	}
	public double getScoreAcceleration() {
		return scoreAcceleration;
	}
	public void setScoreAcceleration(double scoreAcceleration) {
		this.scoreAcceleration = scoreAcceleration;
	}
	public boolean isPending() {
		return pending;
	}
	public void setPending(boolean pending) {
		this.pending = pending;
	}

    public String getExperiencePointsJSON() {
        return experiencePointsJSON;
    }

    public void setExperiencePointsJSON(String experiencePointsJSON) {
        this.experiencePointsJSON = experiencePointsJSON;
    }

	public String getIdDIL() {
		return idDIL;
	}

	public void setIdDIL(String idDIL) {
		this.idDIL = idDIL;
	}
}
