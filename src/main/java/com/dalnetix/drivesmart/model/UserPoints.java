/*
 * Serializable holder of a user's experience state: a points total and the long count still needed
 * for the next level, the current level number and name, the next level's name, a distance, a
 * session count and a best score. Every field is 0 or null until set, and the class computes
 * nothing from them.
 */
package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Experience points and level of a user. nextLevel holds the points still needed for the next
 * level; distance is in metres.
 */
public class UserPoints implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both point values are long, so large totals do not overflow an int.
	 */
	private long points;
	private long nextLevel;
	private String nextLevelName;
	/**
	 * A float, so very large distances lose precision in the last digits.
	 */
	private float distance;
	private int sessions;
	private int level;
	private String levelName;
	private int bestScore;

	public long getPoints() {
		return points;
	}
	public void setPoints(long points) {
		this.points = points;
	}
	public long getNextLevel() {
		return nextLevel;
	}
	public void setNextLevel(long nextLevel) {
		this.nextLevel = nextLevel;
	}
	public String getNextLevelName() {
		return nextLevelName;
	}
	public void setNextLevelName(String nextLevelName) {
		this.nextLevelName = nextLevelName;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getSessions() {
		return sessions;
	}
	public void setSessions(int sessions) {
		this.sessions = sessions;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public int getBestScore() {
		return bestScore;
	}
	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}
}
