/*
 * Holds integer scores for turns, acceleration, braking and a total, each starting at 0 and read
 * and written through plain getters and setters. Nothing here derives the total from the other
 * three.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

public class Scores {

	Integer turns = 0;
	Integer acceleration = 0;
	Integer braking = 0;
	Integer total = 0;

	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public Integer getTurns() {
		return turns;
	}
	public void setTurns(Integer turns) {
		this.turns = turns;
	}
	public Integer getAcceleration() {
		return acceleration;
	}
	public void setAcceleration(Integer acceleration) {
		this.acceleration = acceleration;
	}
	public Integer getBraking() {
		return braking;
	}
	public void setBraking(Integer braking) {
		this.braking = braking;
	}


}
