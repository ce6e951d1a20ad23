/*
 * Runs DrivingService under Robolectric while a SimulatedPhone feeds GPS fixes and compass and
 * accelerometer readings, and the main looper is advanced to move past calibration. Each test
 * starts driving, feeds one-second blocks, stops, and checks the resulting Trip: scores, distance,
 * the encrypted path and events files from DataLogger, the telematics SDK's tracking state,
 * notifications and stub-server requests. fixTime and magnitude are shared by every drive call, so
 * fix times keep rising by 1000 ms and magnitude keeps its accumulated steps.
 */
package com.dalnetix.drivesmart.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.SimulatedPhone;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Drives the recorder as Android does: GPS fixes through the location manager, readings through the sensor manager. */
public class DrivingServiceTest extends AppTestSupport {

    private SimulatedPhone phone;
    /**
     * Simulated fix clock, independent of the wall clock. It rises by 1000 per second driven.
     */
    private long fixTime = 1_400_000_000_000L;
    /**
     * Starts near standard gravity. drive adds magnitudeStep to it on each reading and keeps the
     * total.
     */
    private float magnitude = 9.81f;

    @Before
    public void sensors() {
        phone = new SimulatedPhone(app);
    }

    /** One second of driving at 15 m/s: a GPS fix, then ten compass and accelerometer readings. */
    private void drive(double heading, double headingStep, float magnitudeStep) {
        // Pre-increment, so the first fix lands at 1_400_000_001_000, one second after the start
        // value.
        phone.fix(fixTime += 1000);
        for (int i = 0; i < 10; i++) {
            magnitude += magnitudeStep;
            // Heading moves by headingStep per reading: with heading 40 and step 3 the readings
            // run 40, 43 … 67.
            phone.reading(heading + i * headingStep, magnitude);
        }
    }

    /** A started DrivingService whose recorder adds each finished trip to the list. */
    private static DrivingService serviceRecordingInto(List<Trip> finished) {
        // create and then startCommand run it as a started service. The listener is attached after
        // that.
        DrivingService service = Robolectric.buildService(DrivingService.class).create().startCommand(0, 1).get();
        service.setListener(new RecorderListener() {
            // Only finished trips are collected; every other callback is the empty one in
            // RecorderListener.
            @Override public void drivingRecorderFinishedRecording(Trip trip) { finished.add(trip); }
        });
        return service;
    }

    @Test
    public void manualDriveGivesAScoredTripWithItsEncryptedFilesAndItsTelematicsTrip() throws Exception {
        final List<Trip> finished = new ArrayList<>();
        DrivingService service = serviceRecordingInto(finished);

        long started = System.currentTimeMillis();
        service.startDriving();
        // Two seconds of looper time take the recorder past calibration, while 500 ms in the
        // calibration test does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(DriveRecorder.RecorderStatus.RecorderStatusRecording, service.getStatus());
        assertTrue(DataHandler.getService(app).isTracking());
        // the analytics SDK that the Application started reports the start of a drive
        waitFor(() -> StubServer.received("convmobi.analytics.example").stream().anyMatch(r -> {
            JSONObject body = json(r.bodyText());
            return "adcustom1".equals(body.optString("type")) && body.optLong("at") >= started;
        }));

        // Ten seconds in all: 3 straight at heading 10, 3 turning (headings 10 to 37, 40 to 67, 70
        // to 97), then 4 straight at 100.
        for (int s = 0; s < 3; s++) drive(10, 0, 0);
        // a firm right turn of 90 degrees in three seconds
        for (int s = 0; s < 3; s++) drive(10 + 30 * s, 3, 0.1f);
        for (int s = 0; s < 4; s++) drive(100, 0, 0);
        service.stopDriving(false);

        assertEquals(1, finished.size());
        Trip trip = finished.get(0);
        assertNotNull(trip.getStartDate());
        assertFalse(trip.getEndDate().before(trip.getStartDate()));
        // Ten fixes leave nine one-second gaps at 15 m/s, so 135 m, within 5.
        assertEquals(15 * 9, trip.getTotalDistance(), 5);
        assertEquals(94, trip.getScoreTurns(), 0);
        assertEquals(100, trip.getScoreBraking(), 0);
        assertEquals(100, trip.getScoreAcceleration(), 0);
        // 294 is 94 + 100 + 100, the three category scores added.
        assertEquals(294, trip.getScoreGlobal(), 0);
        assertNotNull(trip.getIdDIL());
        assertFalse(DataHandler.getService(app).isTracking());

        File path = DataLogger.getPathFile(trip);
        File events = DataLogger.getEventsFile(trip);
        assertTrue(path.getName().endsWith("_encrypted.csv"));
        String[] pathLines = UtilsFile.getStringFromFile(path).split("\n");
        assertEquals("time;latitude;longitude;accuracy;heading;speed", pathLines[0]);
        // The header plus one line for each of the ten fixes.
        assertEquals(11, pathLines.length);
        String[] eventLines = UtilsFile.getStringFromFile(events).split("\n");
        // The header plus the single turn event.
        assertEquals(2, eventLines.length);
        String[] event = eventLines[1].split(";");
        assertEquals("WarningTypeTurn", event[3]);
        assertEquals("WarningLevelMedium", event[4]);
        // The event line carries the trip's global score, 294.
        assertEquals(294, Double.parseDouble(event[6]), 0);
        // written encrypted: no plain value on disk
        assertFalse(new String(Files.readAllBytes(events.toPath())).contains("WarningTypeTurn"));
    }

    @Test
    public void slowTrafficStillLeavesItsPath() throws Exception {
        final List<Trip> finished = new ArrayList<>();
        DrivingService service = serviceRecordingInto(finished);
        service.startDriving();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // 20 s in a jam at 3 m/s
        for (int s = 0; s < 20; s++) {
            phone.fix(fixTime += 1000, 3);
            for (int i = 0; i < 10; i++) phone.reading(10, magnitude);
        }
        service.stopDriving(false);

        String[] pathLines = UtilsFile.getStringFromFile(DataLogger.getPathFile(finished.get(0))).split("\n");
        // the header, then a point at the start and at every second fix, 6 m on
        assertEquals(11, pathLines.length);
    }

    @Test
    public void stoppingDuringCalibrationRecordsNothing() {
        // No listener is set, since this test collects no trip.
        DrivingService service = Robolectric.buildService(DrivingService.class).create().startCommand(0, 1).get();
        service.startDriving();
        // 500 ms is still inside calibration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(DriveRecorder.RecorderStatus.RecorderStatusCalibrating, service.getStatus());

        service.stopDriving(false);
        // Three more seconds of looper time show that no recording starts after the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(DrivingService.isRecording);
        assertEquals(DriveRecorder.RecorderStatus.RecorderStatusOff, service.getStatus());
    }

    @Test
    public void speedStartsATripInTheBackgroundAndNoMovementEndsItSavedAndSent() {
        MainActivity activity = startMain();
        // A logged-in user, so the finished trip is sent to the server as a newtrip request.
        logIn(newEmail(), "secret123");
        DrivingServicePreferences.getInstance(app).setStartService(true);
        activity.startDrivingService(true);
        DrivingService service = activity.getDrivingService();
        // Main is paused and stopped, so the trip starts and ends with the app in the background.
        main.pause().stop();
        long sent = requests("newtrip");

        // fixes faster than min_autostart_speed_ms start the trip
        for (int s = 0; s < 4; s++) drive(10, 0, 0);
        assertEquals(DriveRecorder.RecorderStatus.RecorderStatusCalibrating, service.getStatus());
        // Notification 3 is posted while the speed-started trip calibrates.
        assertNotNull(shadowOf(notifications()).getNotification(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DrivingService.isRecording);
        for (int s = 0; s < 40; s++) drive(10, 0, 0);
        // the recorder times a trip by the wall clock: this one has lasted two minutes
        DriveRecorderEventRefinement recorder = DriveRecorderEventRefinement.getInstance();
        // The recorder reads startMillis against the wall clock, so moving it back two minutes
        // makes the trip long enough without waiting.
        ReflectionHelpers.setField(recorder, "startMillis", System.currentTimeMillis() - 120_000);

        // what PathTracker's inactivity timers call after 120 s + 60 s without speed
        recorder.noPositionChangeIsDetected();

        assertFalse(DrivingService.isRecording);
        waitFor(() -> requests("newtrip") > sent);
        Trip saved = Persistence.getTripsByDate().get(0);
        // 40 seconds at 15 m/s after recording began, so 600 m within 20.
        assertEquals(15 * 40, saved.getTotalDistance(), 20);
        // A straight drive at steady magnitude gives no events, so each of the three categories
        // stays at 100.
        assertEquals(300, saved.getScoreGlobal(), 0);
        // The trip stays pending until the server has accepted it.
        waitFor(() -> !Persistence.getTripsByDate().get(0).isPending());
        // speed detection goes on for the next trip; the one-time offer to turn automatic start off
        assertNotNull(shadowOf(notifications()).getNotification(4));
        main = null;
    }

    /**
     * A body that is not JSON gives an empty object, so optString returns an empty string and the
     * match fails instead of throwing.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A no-op DriveRecorderListener, so a test overrides only the callbacks it needs.
     */
    static class RecorderListener implements DriveRecorder.DriveRecorderListener {
        @Override public void drivingRecorderUpdatedMotionData(DriveRecorder.WarningType warningType, float valueLevel) {}
        @Override public void drivingRecorderExceededAcceleration(float score, DriveRecorder.WarningType warningType, float value) {}
        @Override public void drivingRecorderUpdatedLocationStrength(DriveRecorder.LocationStrength locationStrength) {}
        @Override public void drivingRecorderUpdatedDistance(double totalDistance) {}
        @Override public void drivingRecorderRequestsEnableLocationServices() {}
        @Override public void drivingRecorderStartedCalibrating() {}
        @Override public void drivingRecorderStartedRecording() {}
        @Override public void drivingRecorderFinishedRecording(Trip trip) {}
        @Override public void drivingRecorderCancelledRecording() {}
        @Override public void drivingRecorderPausedRecording() {}
        @Override public void drivingRecorderResumedRecording() {}
    }
}
