/*
 * Mutable holder of four int scores for a trip: turns, braking, acceleration and global. All are 0
 * until set, and nothing here derives global from the other three.
 */
package com.dalnetix.drivesmart.model;

/**
 * Scores of a trip by the first recording algorithm.
 */
public class Score
{
	private int turns;
	private int braking;
	private int acceleration;
	private int global;

	public int getTurns() {
		return turns;
	}
	public void setTurns(int turns) {
		this.turns = turns;
	}
	public int getBraking() {
		return braking;
	}
	public void setBraking(int braking) {
		this.braking = braking;
	}
	public int getAcceleration() {
		return acceleration;
	}
	public void setAcceleration(int acceleration) {
		this.acceleration = acceleration;
	}
	public int getGlobal() {
		return global;
	}
	public void setGlobal(int global) {
		this.global = global;
	}
}
