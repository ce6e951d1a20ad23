/*
 * Detects turn, braking and acceleration episodes in a stream of motion samples, reports each
 * scored episode to a listener, and turns the accumulated penalties into 0 to 100 subscores. Each
 * sample goes through addMotionData into watchAccel once per axis, and each axis keeps its own
 * Record. A Record tracks the peak value while the signal stays above the first warning threshold.
 * When the episode ends, the peak is scored and added to P1 or P2. calcGlobalScore then reads
 * either those Record totals or a list of DriveEvents and applies a distance factor.
 */
package com.dalnetix.drivesmart.recorder;

import android.util.Log;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.model.Score;
import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEvent;
import com.dalnetix.drivesmart.recorder.eventRefinement.Scores;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;

import java.util.ArrayList;

class EventTracker implements Constants {
    private static final String TAG = EventTracker.class.getSimpleName();

    /**
     * Speed floor below which threshold crossings are dropped, unless Config.DISABLE_MIN_SPEED is
     * set; it is compared directly with the speed given to addMotionData.
     */
    private static final float MINIMUM_SPEED = Config.MIN_SPEED;

    /**
     * watchAccel calls this without a null check whenever a scored episode closes, so it must be
     * set before motion data arrives.
     */
    private ScoreWatcherListener listener;
	
	private Record recordTurn = new Record(DriveRecorder.WarningType.WarningTypeTurn); 
	private Record recordBrake = new Record(DriveRecorder.WarningType.WarningTypeBrake);
	private Record recordAccel = new Record(DriveRecorder.WarningType.WarningTypeAcceleration);
	
	public EventTracker() {}
	
	public void setListener(ScoreWatcherListener l) {
    	listener = l;
    }
	
    /**
     * Per-axis episode state: watching says whether the previous sample was inside an episode and
     * maxValue holds that episode's peak. P1 sums scores below the top warning level and P2 sums
     * top-level scores; only watchAccel changes them, and only by adding.
     */
    public class Record {
		private DriveRecorder.WarningType type;
		
		private boolean watching;
		private float maxValue;
		private float P1;
		private float P2;
		
		private Record (DriveRecorder.WarningType t) {
			type = t;
		}
	}

	/**
	 * The three records are updated independently from the same sample. The turn magnitude is
	 * unsigned and its direction travels as the sign flag, while brake and acceleration always
	 * count as positive.
	 */
	public void addMotionData(DriveData data, double speed, double distance) {
		watchAccel(Math.abs(data.scaledTurn), speed, distance, recordTurn, data.scaledTurnSigned > 0);
		watchAccel(data.scaledBrake,speed, distance, recordBrake, true);
		watchAccel(data.scaledAccel,speed, distance, recordAccel, true);
	}
	
	/**
	 * An episode is a run of consecutive samples at or above the first warning threshold at an
	 * allowed speed. The first sample that fails closes it, and only then is the peak scored and
	 * reported, so an event is emitted one sample after the driving ends.
	 */
	private void watchAccel(double accel, double speed, double distance, Record record, boolean sign) {
		final boolean level0 = accel >= WARNING_LEVEL_THRESHOLD_ARRAY[0];
		// A low-speed sample counts as a non-event, so it also closes any open episode.
		final boolean toosmall = !Config.DISABLE_MIN_SPEED && (speed < MINIMUM_SPEED);
		final boolean event = level0 && !toosmall;
		
		if (level0 && toosmall) Log.d(TAG, String.format("Event at %f m/s ignored", speed));
		
		if (event) {
			record.maxValue = (float) Math.max(record.maxValue, accel);
		} else {
			// Closing edge: the previous sample was in an episode and this one is not.
			if (record.watching) {
				final float score = scoreForAcceleration(record.maxValue);
				// A non-positive level score is only logged, but the peak is still reset below.
				if (score > 0) {
					// update scores
					if (score == WARNING_LEVEL_SCORE_ARRAY[WARNING_LEVEL_SCORE_ARRAY.length - 1]) {
						record.P2 += score;
					} else {
						record.P1 += score;
					}
					
					EventData data = new EventData();
					data.time = System.currentTimeMillis();
					data.eventLevel = UtilsAlgorithm.checkLevelForAcceleration(record.maxValue, null); 
					// The sign comes from the closing sample, so for turns maxValueLevel is
					// negative when that sample's signed turn is not positive.
					if (sign) {
						data.maxValueLevel = record.maxValue;
					} else
					{
						data.maxValueLevel = (0-record.maxValue);
					}


					data.eventType = record.type;
					data.acceleration = record.maxValue;
					data.score = score;
					data.distance = distance;
					
					Log.d(TAG, String.format("dataExceededThreshold: level=%s, type=%s, accel=%f, score=%f", 
							data.eventLevel, data.eventType, data.acceleration, data.score));
				
					listener.dataExceededThreshold(data);
				} else {
					Log.d(TAG, "Low level event ignored");
				}
				
				// Reset only when an episode closes, so the next episode's peak starts from zero.
				record.maxValue = 0f;
			}
		}
		
		// Remembered for the next sample so that the closing edge can be detected.
		record.watching = event;
	}
	
    /**
     * Walks the levels from highest to lowest and returns the score of the highest threshold
     * reached, or 0 below the lowest. For example, with illustrative thresholds {1, 2, 3}, a peak
     * of 2.5 fails index 2 and returns the score at index 1. The threshold array is indexed by the
     * score array's length, so it needs at least as many entries.
     */
    private float scoreForAcceleration(double accel) {
    	for (int i = WARNING_LEVEL_SCORE_ARRAY.length - 1; i >= 0; i--) {
    		if (accel >= WARNING_LEVEL_THRESHOLD_ARRAY[i]) {
    			return WARNING_LEVEL_SCORE_ARRAY[i];
    		}
    	}
    	
    	return 0;
    }
    
    public Score calcGlobalScore(double distance) {
        Log.d(TAG, String.format("distance=%f", distance));
        // Distance factor: under 10 it is 1, otherwise 10/distance. For example, a distance of 50
        // gives 0.2, so P1 penalties shrink over longer trips.
        final double d = distance < 10 ? 1 : (10 / distance);
        Log.d(TAG, String.format("d=%f", d));
        final int turn = (int) globalScoreForRecord(recordTurn.P1, recordTurn.P2, d);
        final int brake = (int) globalScoreForRecord(recordBrake.P1, recordBrake.P2, d);
        final int accel = (int) globalScoreForRecord(recordAccel.P1, recordAccel.P2, d);
        // Each part is clamped to 0..100, so the sum ranges from 0 to 300.
        final int global = turn + brake + accel;
        
        Score s = new Score();
        s.setTurns(turn);
        s.setBraking(brake);
        s.setAcceleration(accel);
        s.setGlobal(global);
        
        Log.d(TAG, String.format("turn=%d, brake=%d, accel=%d, global=%d", turn, brake, accel, global));
        
        return s;
    }

    /**
     * Same formula as the overload above, but the P1/P2 totals come from the given events instead
     * of this tracker's Records, which are neither read nor changed.
     */
    public Scores calcGlobalScore(double distance, ArrayList<DriveEvent> eventsList) {
        Log.d(TAG, String.format("distance=%f", distance));
        final double d = distance < 10 ? 1 : (10 / distance);
        Log.d(TAG, String.format("d=%f", d));
        float p1_turns = 0;
        float p2_turns = 0;
        float p1_accel = 0;
        float p2_accel = 0;
        float p1_brake = 0;
        float p2_brake = 0;
        DriveEvent event;
        for(int i = 0; i< eventsList.size();i++){
            event = eventsList.get(i);
            Log.d("sumatorio","------------------------");

            switch (event.getType()){
                case EVENT_TYPE_ACCELERATION:
                    p1_accel = (float)(p1_accel + event.getP1());
                    p2_accel = (float)(p2_accel + event.getP2());
                    Log.d("sumatorio","parcial: "+event.getP1()+" - "+event.getP2());
                    Log.d("sumatorio","sumatorio accel: "+p1_accel+" - "+p2_accel);
                    break;

                case EVENT_TYPE_BRAKING:
                    p1_brake = (float)(p1_brake + event.getP1());
                    p2_brake = (float)(p2_brake + event.getP2());
                    Log.d("sumatorio","parcial: "+event.getP1()+" - "+event.getP2());
                    Log.d("sumatorio","sumatorio brake: "+p1_brake+" - "+p2_brake);
                    break;

                // Left and right turns feed the same turn totals; event types without a case here
                // are skipped.
                case EVENT_TYPE_TURNING_LEFT:
                    p1_turns = (float)(p1_turns + event.getP1());
                    p2_turns = (float)(p2_turns + event.getP2());
                    Log.d("sumatorio","parcial: "+event.getP1()+" - "+event.getP2());
                    Log.d("sumatorio","sumatorio turns: "+p1_turns+" - "+p2_turns);
                    break;

                case EVENT_TYPE_TURNING_RIGHT:
                    p1_turns = (float)(p1_turns + event.getP1());
                    p2_turns = (float)(p2_turns + event.getP2());
                    Log.d("sumatorio","parcial: "+event.getP1()+" - "+event.getP2());
                    Log.d("sumatorio","sumatorio turns: "+p1_turns+" - "+p2_turns);
                    break;
            }
        }

        Log.d("sumatorio", "**************************");

        // The int cast truncates, so 88.6 becomes 88.
        final int turn = (int) globalScoreForRecord(p1_turns, p2_turns, d);
        Log.d("sumatorio","TOTAL turns: "+turn);
        final int brake = (int) globalScoreForRecord(p1_brake, p2_brake, d);
        Log.d("sumatorio","TOTAL brake: "+brake);
        final int accel = (int) globalScoreForRecord(p1_accel, p2_accel, d);
        Log.d("sumatorio","TOTAL accel: "+accel);

        final int global = turn + brake + accel;
        Log.d("sumatorio","TOTAL: "+global);

        Scores s = new Scores();

        s.setTurns(turn);
        s.setBraking(brake);
        s.setAcceleration(accel);
        s.setTotal(global);

        return s;
    }

    /**
     * Only the P1 total is scaled by d. For example, P1 = 30, P2 = 5 and d = 0.2 give n = 11 and a
     * result of 89, and any n above 100 gives 0.
     */
    private double globalScoreForRecord(float maxScoreAccumulator, float severeScoreAccumulator, double d) {
        Log.d("sumatorio", "-- APLICAMOS DISTANCIA --> "+d );

        double n = maxScoreAccumulator * d + severeScoreAccumulator;

        Log.d(TAG, String.format("n=%f", n));

        return Math.max(0, 100.0 - n);
    }
    /**
     * Receives one EventData per closed episode whose score is positive.
     */
    public interface ScoreWatcherListener {
        void dataExceededThreshold(EventData data);
    }

}
