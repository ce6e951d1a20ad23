/*
 * Test helpers that call the web services as the app does and then run the main looper until the
 * callback has fired. call, await and settle rely on the callback being delivered through the main
 * looper, which is why they keep idling it. trip builds a finished trip with fixed timing and the
 * given scores. newAccount creates an account with a unique e-mail. The tests in this package use
 * these to get a synchronous reply, or to wait until the app's background calls are done.
 */
package com.dalnetix.drivesmart.webservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubserver.StubServer;

/** Calls the web services as the app does and waits for the callback on the main looper. */
public final class Ws {

    /**
     * Holds the error, raw bytes and parsed JSON that the callback received.
     */
    public static final class Reply {
        public ServiceError error;
        public byte[] data;
        public JSONObject json;
    }

    public interface Call {
        void start(WebServicesCallback callback);
    }

    public static Reply call(Call call) {
        // A one-element array lets the lambda store the reply so that the waiting code can read
        // it.
        final Reply[] out = new Reply[1];
        // The callback's first argument, the request type, is ignored.
        call.start((type, error, data, json) -> {
            Reply r = new Reply();
            r.error = error;
            r.data = data;
            r.json = json;
            out[0] = r;
        });
        // The callback is expected on the main looper, so await has to keep idling it until the
        // reply is set.
        await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Checks the condition before each round. A round runs the main looper's pending tasks and
     * then sleeps 5 ms so background threads can move on. After 20 s with no success it fails with
     * "no reply".
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's own background calls are answered (the server has been quiet for 300 ms). */
    public static void settle() {
        // seen starts at -1, so the first poll always records the count and starts the quiet
        // timer. Any change in the request count restarts the timer. The whole wait is still
        // capped at 20 s by await.
        int[] seen = {-1};
        long[] quietSince = {0};
        await(() -> {
            int now = StubServer.received("proofs.intranet.example").size();
            if (now != seen[0]) {
                seen[0] = now;
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 300;
        });
    }

    /** A finished trip as the recorder hands it on: 20 minutes from noon (UTC) of the given day of March 2026. */
    public static Trip trip(int day, double distance, double turns, double braking, double acceleration) {
        Trip trip = new Trip();
        // Date.UTC counts the year from 1900 and months from zero.
        long start = Date.UTC(126, 2, day, 12, 0, 0);
        trip.setStartDate(new Date(start));
        trip.setEndDate(new Date(start + 1_200_000));
        trip.setTotalDistance(distance);
        trip.setScoreTurns(turns);
        trip.setScoreBraking(braking);
        trip.setScoreAcceleration(acceleration);
        // The global score is the three parts added, so 95, 90 and 80 give 265.
        trip.setScoreGlobal(turns + braking + acceleration);
        return trip;
    }

    /** A new e-mail account; returns its e-mail. */
    public static String newAccount(String name, String password) {
        NewAccount account = new NewAccount();
        // Spaces in the name become dots, and nanoTime is appended, so every call gets a distinct
        // user name.
        account.setUserName(name.replace(" ", ".") + System.nanoTime() + "@example.com");
        account.setPassword(password);
        account.setLanguage("en");
        account.setName(name);
        account.setSurname("Tester");
        // Account creation must succeed before the e-mail is handed back.
        assertEquals(ServiceError.ServiceErrorNone, call(cb -> WebServices.createNewAccount(account, cb)).error);
        return account.getUserName();
    }
}
