/*
 * Tests that auto mode starts and stops a trip from activity recognition results, delivered by
 * sending the PendingIntent auto mode registered. The status and tracking listeners both append to
 * one list, so the test checks their calls in order. It then reads the AUTO_START and AUTO_STOP
 * marks stored for the trip. A second test checks that the services error dialog is shown as a
 * fragment and is still present after its activity is recreated.
 */
package com.dalnetix.dil.tex.sdk.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.dil.tex.sdk.SdkHost;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AutoModeServiceTest {

    private Application app;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        SdkHost.reset();
    }

    @Test
    public void autoModeStartsAndStopsATripFromActivityRecognition() throws Exception {
        AutoMode autoMode = AutoMode.getService(app);
        autoMode.addServiceStatusListener(status -> heard.add(status.name()));
        autoMode.addTrackingListener(new AutoMode.TrackingListener() {
            @Override
            public void didStartTracking() {
                heard.add("start");
            }

            @Override
            public void didStopTracking() {
                heard.add("stop");
            }
        });
        autoMode.startAutoModeSticky();
        SdkHost.pump();
        DataHandler handler = DataHandler.getService(app);

        // One in-vehicle result at 90% is not enough; only the second one starts tracking.
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertFalse(handler.isTracking());
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertTrue(handler.isTracking());
        assertTrue(autoMode.isStartDetected());
        String tripId = handler.getCurrentTripId();

        activity(DetectedActivity.WALKING, 80);
        // Advances the main looper six minutes of fake time after walking is seen, before the
        // still results are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        activity(DetectedActivity.STILL, 40); // too unsure to count
        assertTrue(handler.isTracking());
        activity(DetectedActivity.STILL, 95);
        assertFalse(handler.isTracking());

        autoMode.stopAutoMode();
        SdkHost.pump();
        // The tracking listener's start and stop calls fall between the enabled and disabled
        // statuses.
        assertEquals(List.of("enabled", "start", "stop", "disabled"), heard);
        List<String> marks = new ArrayList<>();
        // Reads the marks of this trip ordered by row id, so they come back in insertion order.
        for (String[] row : AxaDataSqliteHelper.getInstance(app).getTriggeredDao()
                .queryRaw("SELECT event FROM triggeredEvents WHERE trip_id = ? ORDER BY id", tripId)) {
            marks.add(row[0]);
        }
        assertEquals(List.of("AUTO_START", "AUTO_STOP"), marks);
    }

    @Test
    public void playServicesErrorDialogIsShownAndRebuiltWithItsActivity() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new AutoMode.GoogleApiFailedVisualSolver(screen.get())
                .onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        shadowOf(Looper.getMainLooper()).idle();
        // The solver shows the dialog as a framework fragment tagged "errordialog" on the given
        // activity.
        assertNotNull(screen.get().getFragmentManager().findFragmentByTag("errordialog"));

        // recreate destroys and rebuilds the activity; the tag is then looked up again on the new
        // instance.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getFragmentManager().findFragmentByTag("errordialog"));
    }

    /** Activity recognition delivers a result to the PendingIntent auto mode asked for. */
    private void activity(int type, int confidence) throws Exception {
        Intent result = new ActivityRecognitionResult(new DetectedActivity(type, confidence)).putTo(new Intent());
        // Sends the result to the PendingIntent auto mode registered, the same path a real
        // recognition update takes.
        ActivityRecognition.ActivityRecognitionApi.getPendingIntent().send(app, 0, result);
        SdkHost.pump();
    }
}
