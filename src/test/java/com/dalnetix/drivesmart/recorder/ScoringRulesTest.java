/*
 * Checks the scoring rules on DriveEvent and EventTracker. Intensity bands give points, levels are
 * read from points, and each category starts at 100 and loses its events' points, with losses
 * scaled down on trips longer than 10 km. The event helper sets each intensity in turn and scores
 * it with fresh default ScoreThresholds, so several intensities add up on one event.
 */
package com.dalnetix.drivesmart.recorder;

import static org.junit.Assert.assertEquals;

import com.dalnetix.drivesmart.recorder.eventRefinement.DriveEvent;
import com.dalnetix.drivesmart.recorder.eventRefinement.ScoreThresholds;
import com.dalnetix.drivesmart.recorder.eventRefinement.Scores;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

    /**
     * Each intensity is scored as it is set: intensities 120 and 270 give 1 + 10 points.
     */
    private static DriveEvent event(int type, double... intensities) {
        DriveEvent e = new DriveEvent();
        e.setType(type);
        for (double intensity : intensities) {
            e.setIntensity(intensity);
            e.calculateScore(new ScoreThresholds());
        }
        return e;
    }

    @Test
    public void forceBandsGivePointsOnlyBetweenTheLowestAndTheFreeMovementForce() {
        assertEquals(0, event(1, 100).getTotalP(), 0);
        assertEquals(2, event(1, 150).getTotalP(), 0);
        assertEquals(6, event(1, 230).getTotalP(), 0);
        assertEquals(15, event(1, 399).getTotalP(), 0);
        // At 400 the force counts as free movement and gives no points.
        assertEquals(0, event(1, 400).getTotalP(), 0);
        assertEquals(1 + 10, event(1, 120, 270).getP1(), 0);

        ScoreThresholds thresholds = new ScoreThresholds();
        assertEquals("WarningLevelLow", UtilsAlgorithm.checkLevelForAcceleration(3, thresholds).name());
        assertEquals("WarningLevelMedium", UtilsAlgorithm.checkLevelForAcceleration(6, thresholds).name());
        assertEquals("WarningLevelHigh", UtilsAlgorithm.checkLevelForAcceleration(15, thresholds).name());
    }

    @Test
    public void eachCategoryLosesItsEventPointsScaledByDistanceAbove10Km() {
        ArrayList<DriveEvent> events = new ArrayList<>();
        events.add(event(2, 230));          // left turn, 6
        events.add(event(3, 150));          // right turn, 2
        events.add(event(1, 399, 399));     // acceleration, 30
        events.add(event(4, 270));          // braking, 10
        events.add(event(0, 399));          // no type: not counted

        // At 5 km nothing is scaled. Turns lose 6 + 2 = 8, acceleration loses 30, braking loses
        // 10, and the untyped event is ignored: 92 + 70 + 90 = 252.
        Scores shortTrip = new EventTracker().calcGlobalScore(5, events);
        assertEquals(92, shortTrip.getTurns().intValue());
        assertEquals(70, shortTrip.getAcceleration().intValue());
        assertEquals(90, shortTrip.getBraking().intValue());
        assertEquals(252, shortTrip.getTotal().intValue());

        // At 20 km every loss is halved: 8 becomes 4, 30 becomes 15, and 10 becomes 5.
        Scores longTrip = new EventTracker().calcGlobalScore(20, events);
        assertEquals(96, longTrip.getTurns().intValue());
        assertEquals(85, longTrip.getAcceleration().intValue());
        assertEquals(95, longTrip.getBraking().intValue());

        for (int i = 0; i < 4; i++) events.add(event(1, 399, 399));
        // Five acceleration events of 30 points make 150, and the score stops at 0 instead of
        // going negative.
        assertEquals(0, new EventTracker().calcGlobalScore(5, events).getAcceleration().intValue());
    }
}
