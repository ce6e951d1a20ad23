/*
 * Checks that sending a trip and later resyncing keep the server consistent. One trip is sent but
 * left pending, as if the app stopped before the reply. Another is only saved locally.
 * syncPendingTrips then has to clear both without the server ending up with a duplicate.
 */
package com.dalnetix.drivesmart.webservices;

import static org.junit.Assert.assertEquals;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;


import org.junit.After;
import org.junit.Test;


public class SyncUtilTest extends AppTestSupport {

    @After
    public void settle() {
        Ws.settle();
    }

    @Test
    public void savedTripIsSentAndPendingTripsAreResent() {
        startMain();
        logIn(newEmail(), "secret3");
        // Lets the login's own background calls finish first, so that they do not overlap with the
        // calls below.
        Ws.settle();

        // sent, but the app stopped before the reply: still pending, and the server has it (4036 counts as synced)
        Trip sent = Ws.trip(3, 12_500, 95, 90, 80);
        Persistence.saveTrip(sent);
        Ws.Reply reply = Ws.call(cb -> WebServices.newTrip(sent, cb));
        assertEquals(ServiceError.ServiceErrorNone, reply.error);
        // The reply to the first send reports one session for the user.
        assertEquals(1, UtilsJSON.getUserPointsFromJSON(reply.json).getSessions());
        // recorded while offline
        Trip offline = Ws.trip(2, 4_000, 70, 60, 50);
        Persistence.saveTrip(offline);
        // The sent trip still counts as pending because its flag was never cleared, so two trips
        // wait to be synced.
        assertEquals(2, Persistence.getTripsPendingToUpdate().size());

        // The sync runs in the background. The wait ends when no trip is pending.
        SyncUtil.syncPendingTrips();
        Ws.await(() -> Persistence.getTripsPendingToUpdate().isEmpty());

        // Two trips on the server shows that resending the trip the server already had did not add
        // a second copy.
        assertEquals(2, UtilsJSON.getTripsFromJSON(Ws.call(WebServices::getUserTrips).json).size());
    }
}
