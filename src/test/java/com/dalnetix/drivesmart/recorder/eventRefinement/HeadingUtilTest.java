/*
 * Checks that getDifferenceHeading gives the signed change from the first heading to the second by
 * the short way, crossing north: 350 to 10 is +20.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeadingUtilTest {

    @Test
    public void headingChangeUnwrapsAcrossNorth() {
        assertEquals(20.0, HeadingUtil.getDifferenceHeading(350.0, 10.0), 1e-9);
        assertEquals(-20.0, HeadingUtil.getDifferenceHeading(10.0, 350.0), 1e-9);
        assertEquals(-45.0, HeadingUtil.getDifferenceHeading(90.0, 45.0), 1e-9);
    }
}
