/*
 * Holds the seven intensity bands that DriveEvent.calculateScore uses. Each band has a lower force
 * bound and the points it awards, and both rise from the "20" band to the "80" band. The lowest
 * and highest bounds default to RefinementConfiguration's FORCE_THRESHOLD and
 * FREE_MOVEMENT_THRESHOLD. recalculateScoreThresholds replaces those two ends and spaces the five
 * inner bounds evenly between them. calculateScore tests the bounds from highest to lowest and
 * takes the first one reached, so the bounds must ascend.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import android.util.Log;

public class ScoreThresholds {

	/**
	 * Points awarded per band. In calculateScore the "80" value goes to p2 and the rest to p1.
	 * recalculateScoreThresholds never changes these.
	 */
	Double threshold20Points = 1.0D;
	Double threshold30Points = 2.0D;
	Double threshold40Points = 3.0D;
	Double threshold50Points = 6.0D;
	Double threshold60Points = 10.0D;
	Double threshold70Points = 15.0D;
	Double threshold80Points = 20.0D;

	/**
	 * Lower force bound of each band, compared with a DriveEvent intensity. The defaults run 100,
	 * 140, 180, 220, 260, 300 in steps of 40, then 400 for the top. Recalculating with the same
	 * ends would instead give 150, 200, 250, 300, 350.
	 */
	Double threshold20ForceValue = (double)RefinementConfiguration.FORCE_THRESHOLD;
	Double threshold30ForceValue = 140.0D;
	Double threshold40ForceValue = 180.0D;
	Double threshold50ForceValue = 220.0D;
	Double threshold60ForceValue = 260.0D;
	Double threshold70ForceValue = 300.0D;
	Double threshold80ForceValue = (double)RefinementConfiguration.FREE_MOVEMENT_THRESHOLD;



	/**
	 * No setter checks ordering; keeping the bounds ascending is up to the caller.
	 */
	public Double getThreshold20ForceValue() {
		return threshold20ForceValue;
	}

	public void setThreshold20ForceValue(Double threshold20ForceValue) {
		this.threshold20ForceValue = threshold20ForceValue;
	}

	public Double getThreshold30ForceValue() {
		return threshold30ForceValue;
	}

	public void setThreshold30ForceValue(Double threshold30ForceValue) {
		this.threshold30ForceValue = threshold30ForceValue;
	}

	public Double getThreshold40ForceValue() {
		return threshold40ForceValue;
	}

	public void setThreshold40ForceValue(Double threshold40ForceValue) {
		this.threshold40ForceValue = threshold40ForceValue;
	}

	public Double getThreshold50ForceValue() {
		return threshold50ForceValue;
	}

	public void setThreshold50ForceValue(Double threshold50ForceValue) {
		this.threshold50ForceValue = threshold50ForceValue;
	}

	public Double getThreshold60ForceValue() {
		return threshold60ForceValue;
	}

	public void setThreshold60ForceValue(Double threshold60ForceValue) {
		this.threshold60ForceValue = threshold60ForceValue;
	}

	public Double getThreshold70ForceValue() {
		return threshold70ForceValue;
	}

	public void setThreshold70ForceValue(Double threshold70ForceValue) {
		this.threshold70ForceValue = threshold70ForceValue;
	}

	public Double getThreshold80ForceValue() {
		return threshold80ForceValue;
	}

	public void setThreshold80ForceValue(Double threshold80ForceValue) {
		this.threshold80ForceValue = threshold80ForceValue;
	}

	public Double getThreshold20Points() {
		return threshold20Points;
	}

	public void setThreshold20Points(Double threshold20Points) {
		this.threshold20Points = threshold20Points;
	}

	public Double getThreshold30Points() {
		return threshold30Points;
	}

	public void setThreshold30Points(Double threshold30Points) {
		this.threshold30Points = threshold30Points;
	}

	public Double getThreshold40Points() {
		return threshold40Points;
	}

	public void setThreshold40Points(Double threshold40Points) {
		this.threshold40Points = threshold40Points;
	}

	public Double getThreshold50Points() {
		return threshold50Points;
	}

	public void setThreshold50Points(Double threshold50Points) {
		this.threshold50Points = threshold50Points;
	}

	public Double getThreshold60Points() {
		return threshold60Points;
	}

	public void setThreshold60Points(Double threshold60Points) {
		this.threshold60Points = threshold60Points;
	}

	public Double getThreshold70Points() {
		return threshold70Points;
	}

	public void setThreshold70Points(Double threshold70Points) {
		this.threshold70Points = threshold70Points;
	}

	public Double getThreshold80Points() {
		return threshold80Points;
	}

	public void setThreshold80Points(Double threshold80Points) {
		this.threshold80Points = threshold80Points;
	}

	/**
	 * Recalculate the score thresholds
	 * @param forceThreshold, the minim force to get points greater than 0
	 * @param movThreshold, the maximum value of the graph
	 */
	public void recalculateScoreThresholds (Double forceThreshold, Double movThreshold) {
		// The two ends are set first because the step below is read back from them.
		this.setThreshold20ForceValue(forceThreshold);
		this.setThreshold80ForceValue(movThreshold);

		// One sixth of the span, so the two ends plus five inner bounds form evenly spaced bands:
		// 100 and 400 give a step of 50, hence 150, 200, 250, 300, 350. If movThreshold is below
		// forceThreshold, the step is negative, the bounds descend, and no intensity passes
		// calculateScore's range check. Null arguments throw on unboxing.
		double parcial = (this.getThreshold80ForceValue() - this.getThreshold20ForceValue()) / 6;

		Log.d("Nils", "parcial --> " + parcial);

		// Only force bounds change here; the points per band keep their current values.
		this.setThreshold30ForceValue(this.getThreshold20ForceValue() + (parcial));
		this.setThreshold40ForceValue(this.getThreshold20ForceValue() + (2*parcial));
		this.setThreshold50ForceValue(this.getThreshold20ForceValue() + (3*parcial));
		this.setThreshold60ForceValue(this.getThreshold20ForceValue() + (4*parcial));
		this.setThreshold70ForceValue(this.getThreshold20ForceValue() + (5*parcial));

		// Debug dump of the resulting bounds from lowest to highest.
		Log.d("Nils", "*************");
		Log.d("Nils", "Min -> "+ this.getThreshold20ForceValue() );
		Log.d("Nils", "" + this.getThreshold30ForceValue());
		Log.d("Nils", "" + this.getThreshold40ForceValue());
		Log.d("Nils", "" + this.getThreshold50ForceValue());
		Log.d("Nils", "" + this.getThreshold60ForceValue());
		Log.d("Nils", "" + this.getThreshold70ForceValue());
		Log.d("Nils", "Max -> "+ this.getThreshold80ForceValue() );

	}

}
