/*
 * Feeds DataSeries compass headings, speeds and accelerations and checks what its windows give.
 * Heading increments are the new value minus the previous one; speed increments are the previous
 * minus the new one. Windowed calls return the spread of the last n entries, or 0 when fewer than
 * n exist. Accelerations are averaged over the last six samples, and the delayed-force window
 * keeps that average at each delayed update.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSeriesTest {

    @Test
    public void delayedHeadingsGiveSignedIncrementsAndTheSpreadOfTheWindow() {
        DataSeries series = new DataSeries();
        double[] compass = {350, 355, 2, 8, 8};
        for (double h : compass) {
            series.updateTimeDelayedDataSeries(h, 30.0);
        }
        // The last two headings are both 8, so the increment is 0.
        assertEquals(0.0, series.getLastTimeDelayedHeadingIncrement(), 1e-9);
        series.updateTimeDelayedDataSeries(20.0, 30.0);
        // From 8 to 20 the increment is +12.
        assertEquals(12.0, series.getLastTimeDelayedHeadingIncrement(), 1e-9);
        // spread of the last three readings 8, 8, 20
        assertEquals(12.0, series.getLastTimeDelayedHeadingIncrement(3), 1e-9);
        // too few readings for the window
        assertEquals(0.0, series.getLastTimeDelayedHeadingIncrement(7), 1e-9);
        assertEquals(20.0, series.getLastTimeDelayedHeading().getHeading(), 1e-9);
    }

    @Test
    public void speedsAccelerationsAndForcesFeedTheEventWindows() {
        DataSeries series = new DataSeries();
        // a null speed counts as 0; the increment is previous minus new
        assertEquals(0.0, series.addNewSpeed(null), 1e-9);
        // The previous speed is 0 (from the null), so 0 − 50 = −50. Then 50 − 38 = 12.
        assertEquals(-50.0, series.addNewSpeed(50.0), 1e-9);
        assertEquals(12.0, series.addNewSpeed(38.0), 1e-9);

        for (float a = 1; a <= 7; a++) {
            series.addNewAcc(a);
        }
        // moving average of the last six samples: 2..7
        assertEquals(4.5f, series.getLastMAvg(), 1e-6f);

        series.updateTimeDelayedDataSeries(0.0, 50.0);
        series.updateTimeDelayedDataSeries(0.0, 38.0);
        series.addNewAcc(40f);
        series.updateTimeDelayedDataSeries(0.0, 42.0);
        // The three delayed speeds are 50, 38 and 42. Their spread is 50 − 38 = 12, and the last
        // step is 38 − 42 = −4.
        assertEquals(12.0, series.getLastTimeDelayedSpeedIncrement(3), 1e-9);
        assertEquals(-4.0, series.getLastTimeDelayedSpeedIncrement(), 1e-9);
        // (3+4+5+6+7+40)/6 = 10.83..., the largest of the three delayed forces
        assertEquals(65.0 / 6, series.getMaxTimeDelayedForce(3), 1e-5);
        // Only three delayed forces exist, so a window of four gives 0.
        assertEquals(0.0, series.getMaxTimeDelayedForce(4), 1e-9);
    }
}
