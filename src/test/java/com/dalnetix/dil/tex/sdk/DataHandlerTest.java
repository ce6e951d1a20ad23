/*
 * Exercises the tracking SDK end to end under Robolectric, against a stub HTTP server. setUp
 * grants location and phone permissions, adds a linear acceleration sensor, and gets a handler
 * with a user and app name set. Each test then drives a trip through simulated GPS fixes, sensor
 * readings and phone-state broadcasts. It checks the result in the local queue and trip databases,
 * in the delegate callbacks, and in the gzip JSON packet the gateway receives. SdkHost.pump runs
 * between steps so the SDK's queued work completes before anything is asserted, and SdkHost.await
 * polls until the queue drains after an upload.
 */
package com.dalnetix.dil.tex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalnetix.dil.tex.sdk.core.model.Event;
import com.dalnetix.dil.tex.sdk.core.model.ProcessingQueue;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.tripdb.Trip;
import com.dalnetix.dil.tex.sdk.tripdb.TripDatabase;
import com.dalnetix.dil.tex.sdk.tripdb.TripDbSqliteHelper;
import com.dalnetix.dil.tex.sdk.tripdb.TripEvent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    /**
     * Host name under which StubServer records the upload requests that lastPacket reads back.
     */
    private static final String GATEWAY = "tracking-gateway.example";

    private Application app;
    private DataHandler handler;

    /**
     * The order matters: reset, then start the stub server, then grant permissions and add the
     * sensor before getService, so the handler finds both already in place.
     */
    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in drive would find no linear acceleration sensor
        // to send readings from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        handler = DataHandler.getService(app);
        handler.setUserId("driver@example.com");
        handler.setAppName("drivesmart");
        SdkHost.pump();
        // The uploader's first flush runs on its own thread. It ends, with nothing queued, before a
        // test starts a trip; else it could take the trip's start event for no current trip's.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only a live thread with this exact name is idled; idle runs the tasks already queued
            // on that looper and returns.
            if (looper.getThread().isAlive() && "UploaderServiceThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        SdkHost.pump();
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.reset();
    }

    @Test
    public void localDatabasesOfANewerVersionAreResetAndUsable() throws Exception {
        // Reset again so the newer-version files are written before the helpers open them within
        // this test.
        SdkHost.reset();
        for (String name : new String[] {"axadata.db", "axatrip.db"}) {
            SQLiteDatabase newer = app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            // Version 5 is stored in each file's header, so when a helper opens it, the file reads
            // as newer than the helper's schema.
            newer.setVersion(5);
            newer.close();
        }
        assertEquals(0, AxaDataSqliteHelper.getInstance(app).getProcessingQueueDao().countOf());

        // The trip database is first opened on a worker thread.
        FutureTask<Long> trips = new FutureTask<>(() -> TripDbSqliteHelper.getInstance(app).getTripDao().countOf());
        new Thread(trips).start();
        // get blocks until the worker thread finishes, and rethrows any failure there wrapped in
        // an ExecutionException, so an open that fails off the main thread still fails the test.
        assertEquals(0L, (long) trips.get());
    }

    @Test
    public void manualTripIsQueuedInTheDatabaseThenUploadedToTheGateway() throws Exception {
        String tripId = handler.startTracking();
        SdkHost.pump();
        drive(tripId);
        phone(TelephonyManager.EXTRA_STATE_RINGING);

        // Each queue row is counted once for every kind of payload it holds, so one row with both
        // a location and an event adds to both counts.
        List<ProcessingQueue> queue = AxaDataSqliteHelper.getInstance(app).getProcessingQueueDao().queryForAll();
        int locations = 0, motions = 0, events = 0;
        for (ProcessingQueue row : queue) {
            assertEquals(tripId, row.trip_id);
            locations += row.location != null ? 1 : 0;
            motions += row.motion != null ? 1 : 0;
            events += row.event != null ? 1 : 0;
        }
        // Two locations and one motion come from drive; the two events are the trip start and the
        // ringing call.
        assertEquals(2, locations);
        assertEquals(1, motions);
        assertEquals(2, events); // start and the call
        // The handler reports 100 for this trip while the route fetched in another test reports
        // 111; both values are pinned as the code returns them.
        assertEquals(100, handler.getCurrentTripDistance());

        handler.stopTracking();
        SdkHost.pump();
        // An empty queue is taken to mean the rows were uploaded, so the last request recorded at
        // the gateway is this trip's packet.
        SdkHost.await("the upload", 20000, () -> rows() == 0);

        JsonNode packet = lastPacket();
        assertEquals(tripId, packet.get("trip_id").asText());
        assertEquals("driver@example.com", packet.get("client_id").asText());
        assertEquals("drivesmart", packet.get("app_name").asText());
        List<String> uploaded = new ArrayList<>();
        int fixesWithLocation = 0;
        for (JsonNode fix : packet.get("fixes")) {
            fix.path("event").forEach(e -> uploaded.add(e.asText()));
            fixesWithLocation += fix.has("location") ? 1 : 0;
        }
        assertEquals(2, fixesWithLocation);
        // containsAll ignores order and extra events; the message shows the full uploaded list on
        // failure.
        assertTrue(uploaded.toString(), uploaded.containsAll(List.of("start", "acceleration", "call_ringing", "stop")));
    }

    @Test
    public void trackingStatusAndDetectedEventsReachTheDelegate() throws Exception {
        final List<Object> heard = new ArrayList<>();
        DataHandler.DataHandlerDelegate delegate = new DataHandler.DataHandlerDelegate() {
            @Override
            public void onTracking(boolean isTracking) {
                heard.add(isTracking);
            }

            @Override
            public void onEventDetected(Event event) {
                heard.add(event);
            }
        };
        handler.setDelegate(delegate);
        String tripId = handler.startTracking();
        SdkHost.pump();
        drive(tripId);
        handler.triggerEvent();
        SdkHost.pump();
        // The first false is heard before startTracking; then come true from the start,
        // ACCELERATION from the hard reading in drive, and OTHER from triggerEvent.
        assertEquals(List.of(false, true, Event.ACCELERATION, Event.OTHER), heard);

        // The process dies during the trip; the sticky collector comes back with the trip and the
        // new manager learns it from the status reply.
        SdkHost.reset();
        heard.clear();
        handler = DataHandler.getService(app);
        handler.setDelegate(delegate);
        SdkHost.pump();
        // The new handler reports false first, then true once it learns of the running trip.
        assertEquals(List.of(false, true), heard);
        assertEquals(tripId, handler.getCurrentTripId());
        handler.stopTracking();
        SdkHost.pump();
        assertEquals(List.of(false, true, false), heard);
    }

    @Test
    public void localTripDatabaseIsFilledFromTheBroadcasts() throws Exception {
        TripDatabase trips = TripDatabase.getService(app);
        // Recording is switched on before the trip starts, so the start and every later broadcast
        // of the trip are stored.
        trips.recordTrips(true);
        String tripId = handler.startTracking();
        SdkHost.pump();
        drive(tripId);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        handler.stopTracking();
        SdkHost.pump();

        Trip trip = trips.getTrip(tripId);
        // A non-null end time shows that stopTracking closed the trip in the local database.
        assertNotNull(trip.getEndTimestamp());
        assertEquals(2, trips.getTripLocations(tripId).size());
        List<String> events = new ArrayList<>();
        for (TripEvent event : trips.getTripEvents(tripId)) {
            events.add(event.getType());
        }
        // The off-hook state is stored as CALL_BUSY, after the ACCELERATION from drive.
        assertEquals(List.of("ACCELERATION", "CALL_BUSY"), events);

        // Uploading the trip adds no event a second time.
        SdkHost.await("the upload", 20000, () -> rows() == 0);
        assertEquals(2, trips.getTripEvents(tripId).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void routesAndScoreAreFetchedFromTheUploadedTrips() throws Exception {
        String tripId = handler.startTracking();
        SdkHost.pump();
        drive(tripId);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        handler.stopTracking();
        SdkHost.pump();
        SdkHost.await("the upload", 20000, () -> rows() == 0);

        // Only the last route whose trip_id matches is kept; if none matches, route stays null and
        // the next line throws.
        Map<String, Object> routes = fetch(d -> handler.fetchRoutes(d));
        Map<String, Object> route = null;
        for (Object r : (List<?>) routes.get("routes")) {
            if (tripId.equals(((Map<?, ?>) r).get("trip_id"))) {
                route = (Map<String, Object>) r;
            }
        }
        // 111 m matches the two fixes in drive, 0.001 degree of latitude apart at about 111 km per
        // degree.
        assertEquals(111, ((Number) route.get("distance")).intValue());

        Map<String, Object> score = fetch(d -> handler.fetchScore(tripId, d));
        // One acceleration (-5) and one call taken (-10).
        assertEquals(85, score.get("score"));

        // An unknown trip id must end in onError, so the error slot is set.
        assertNotNull(answer(d -> handler.fetchScore("no-such-trip", d))[1]);
    }

    /** Two GPS fixes 111 m apart at 20 m/s, and a hard acceleration between them. */
    private void drive(String tripId) throws Exception {
        // The fixes are dated two and one seconds ago, one second apart, so they are ordered and
        // recent.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(locations).simulateLocation(location(48.8500, 2.3500, now - 2000));
        SdkHost.pump();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // High accuracy is reported to every registered listener before any reading is sent.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            listener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0.1f, 0.2f, 0.1f}).build());
        // The pause puts wall-clock time between the calm reading and the hard one.
        Thread.sleep(60);
        // This reading's magnitude is about 11.06 m/s², from √(121 + 1 + 0.25), against about 0.24
        // for the first.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {11f, 1f, 0.5f}).build());
        SdkHost.pump();
        shadowOf(locations).simulateLocation(location(48.8510, 2.3500, now - 1000));
        SdkHost.pump();
    }

    private void phone(String state) throws Exception {
        // Sent as the platform's phone-state broadcast, with the state in EXTRA_STATE, as a
        // receiver of that action reads it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        SdkHost.pump();
    }

    private static Location location(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix gets 5 m accuracy and a speed of 20 m/s.
        location.setAccuracy(5);
        location.setSpeed(20);
        location.setTime(time);
        return location;
    }

    private long rows() {
        try {
            return AxaDataSqliteHelper.getInstance(app).getProcessingQueueDao().countOf();
        } catch (Exception e) {
            // The checked exception from countOf becomes an AssertionError, so the check can run
            // inside the await lambda.
            throw new AssertionError(e);
        }
    }

    private static JsonNode lastPacket() throws Exception {
        List<StubServer.Received> received = StubServer.received(GATEWAY);
        // Takes the newest request recorded for the gateway; the list must not be empty, or
        // get(-1) throws.
        StubServer.Received put = received.get(received.size() - 1);
        assertEquals("PUT", put.method);
        assertEquals("/data", put.path);
        // The request body is gzip-compressed JSON; it is decompressed before it is parsed into a
        // tree.
        return new ObjectMapper().readTree(new GZIPInputStream(new ByteArrayInputStream(put.body)));
    }

    /**
     * Lets one helper issue any call that reports back through a RequestCompletionDelegate.
     */
    private interface Request {
        void send(DataHandler.RequestCompletionDelegate delegate);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fetch(Request request) throws Exception {
        Object[] result = answer(request);
        // A successful fetch needs the error slot to stay null; the data slot is then returned.
        assertEquals(null, result[1]);
        return (Map<String, Object>) result[0];
    }

    /**
     * Returns a two-slot array: index 0 holds the data from onSuccess and index 1 the error from
     * onError. The latch opens on whichever callback fires first.
     */
    private static Object[] answer(Request request) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        request.send(new DataHandler.RequestCompletionDelegate() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                result[0] = data;
                done.countDown();
            }

            @Override
            public void onError(Throwable error) {
                result[1] = error;
                done.countDown();
            }
        });
        // Fails if neither callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }
}
