/*
 * Checks badge handling against the stub server. One test checks that a catalogue update stores
 * the missing badges and asks for their images. The other checks that the points reply for a sent
 * trip hands new badges, and then records, to a callback. The tests share server and app state
 * through AppTestSupport. Background replies are waited for through Ws, which runs the main looper
 * until a condition holds.
 */
package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;
import com.dalnetix.drivesmart.webservices.Ws;

import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Test;

public class UtilsBadgesTest extends AppTestSupport {

    /**
     * Waits for the server to go quiet, so that background calls started by one test are not
     * counted by the next one.
     */
    @After
    public void settle() {
        Ws.settle();
    }

    @Test
    public void catalogueSyncStoresMissingBadgesAndFetchesTheirImages() {
        // Takes the image request count before the sync, so the check works on the increase rather
        // than on a total that earlier tests may already have raised.
        long images = requests("getBadgeImage");
        UtilsBadges.checkUpdates();
        // The sync runs in the background. The wait ends once 15 badges are stored and 30 more
        // image requests have arrived, two for each of the 15 badges.
        Ws.await(() -> Persistence.getBadges().size() == 15 && requests("getBadgeImage") == images + 30);
        assertEquals("First drive", Persistence.getBadge(1).getName());
    }

    @Test
    public void tripPointsBringNewBadgesThenRecords() {
        startMain();
        logIn(newEmail(), "secret6");
        List<Badge> badges = new ArrayList<>();
        List<Record> records = new ArrayList<>();
        UtilsBadges.CheckNewAchievementsCallback callback = new UtilsBadges.CheckNewAchievementsCallback() {
            @Override
            public void onNewBadges(ArrayList<Badge> b) {
                badges.addAll(b);
            }

            @Override
            public void onNewRecord(ArrayList<Record> r) {
                records.addAll(r);
            }
        };

        // The first trip of a new account gets badge 1 in its points reply, so the callback should
        // report exactly that badge.
        TripPoints first = points(Ws.trip(9, 3_000, 80, 70, 60));
        assertArrayEquals(new int[] {1}, first.getBadges());
        UtilsBadges.checkNewBadges(first, null, callback);
        Ws.await(() -> !badges.isEmpty());
        assertEquals("First drive", badges.get(0).getName());

        TripPoints second = points(Ws.trip(10, 4_000, 85, 70, 50));
        UtilsBadges.checkNewBadges(second, null, callback);
        // The second trip earns no badge. The record assertion runs without any wait, so the
        // records must already have been delivered when checkNewBadges returns.
        assertEquals(0, second.getBadges().length);
        assertTrue(records.size() >= 2);
    }

    /**
     * Stores the trip and sends it, then clears its pending flag and saves it again, as a finished
     * send leaves it. It then asks the server for that trip's points and parses them.
     */
    private static TripPoints points(Trip trip) {
        Persistence.saveTrip(trip);
        assertEquals(ServiceError.ServiceErrorNone, Ws.call(cb -> WebServices.newTrip(trip, cb)).error);
        trip.setPending(false);
        Persistence.updateTrip(trip);
        return UtilsJSON.getTripPointsFromJSON(Ws.call(cb -> WebServices.getTripPoints(trip, cb)).json);
    }
}
