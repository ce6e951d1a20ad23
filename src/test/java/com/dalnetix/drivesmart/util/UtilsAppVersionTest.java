/*
 * Checks that UtilsAppVersion.compare returns "<", ">" or "=" by comparing dot-separated parts as
 * numbers: 1.10 is above 1.9, and a missing part equals 0.
 */
package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsAppVersionTest {

    @Test
    public void comparesPartsAsNumbers() {
        assertEquals("<", UtilsAppVersion.compare("1.4", "1.9"));
        assertEquals(">", UtilsAppVersion.compare("1.10", "1.9"));
        assertEquals("=", UtilsAppVersion.compare("1.9", "1.9.0"));
        assertEquals("<", UtilsAppVersion.compare("1.9", "1.9.1"));
        assertEquals(">", UtilsAppVersion.compare("2.0-beta", "1.9"));
    }
}
