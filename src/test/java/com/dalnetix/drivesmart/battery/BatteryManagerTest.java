/*
 * Tests that the driving service reacts to battery broadcasts. A low, discharging level stops it;
 * charging at the same level starts it again. The second test checks that two start commands
 * register one battery receiver and that destroying the service removes it.
 */
package com.dalnetix.drivesmart.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.DrivingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BatteryManagerTest extends AppTestSupport {

    @Test
    public void lowBatteryPausesTheDrivingServiceAndChargingResumesIt() {
        startMain();
        logIn(newEmail(), "secret123");
        // The start preference is set before the service is built, so its start command leaves it
        // active.
        DrivingServicePreferences.getInstance(app).setStartService(true);
        ServiceController<DrivingService> service = Robolectric.buildService(DrivingService.class).create().startCommand(0, 1);
        assertTrue(DrivingService.isServiceActive);

        // Sent sticky, like the platform's own battery broadcast, so a receiver registered later
        // still gets the latest state.
        app.sendStickyBroadcast(battery(10, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertFalse(DrivingService.isServiceActive);

        // Only the status changes here; the level stays at 10, so charging alone brings the
        // service back.
        app.sendStickyBroadcast(battery(10, android.os.BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertTrue(DrivingService.isServiceActive);
        service.destroy();
    }

    @Test
    public void aServiceStartedTwiceHearsTheBatteryOnceAndNotAfterItStops() {
        ServiceController<DrivingService> service = Robolectric.buildService(DrivingService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        Intent charging = battery(50, android.os.BatteryManager.BATTERY_STATUS_CHARGING);
        // Two start commands still leave exactly one receiver matching the battery intent.
        assertEquals(1, shadowOf(app).getReceiversForIntent(charging).size());

        service.destroy();
        // After destroy no receiver matches, so the service unregisters when it is torn down.
        assertEquals(0, shadowOf(app).getReceiversForIntent(charging).size());
    }

    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, level)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, status);
    }
}
