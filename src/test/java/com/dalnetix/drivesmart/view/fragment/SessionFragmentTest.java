/*
 * Runs whole drives through the real screens. SimulatedPhone feeds GPS fixes and compass and
 * accelerometer readings. The tests check the score screen, record and badge dialogs, cancelling,
 * and the route tab. driveAndFinish starts a drive, feeds sixty one-second steps, waits out the
 * real minute, then stops and finishes. startDrive and drive are its building blocks, and the
 * cancel test uses them on their own. Each test logs in a fresh account first, so trips and badges
 * start empty.
 */
package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.SimulatedPhone;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.RuleItem;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.Ws;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Drives from the session screen with simulated fixes and readings. The recorder times the trip by the real clock,
 * and a trip is kept after a minute: each drive lasts one real minute.
 */
public class SessionFragmentTest extends AppTestSupport {

    /**
     * A new simulated phone for each test, bound to the application, so that no fixes or readings
     * carry over between tests.
     */
    private SimulatedPhone phone;

    @Before
    public void newRecorder() {
        phone = new SimulatedPhone(app);
    }

    @Test
    public void aDriveEndsOnItsScoreWithRulesPointsAndTheNewBadge() {
        MainActivity activity = startMain();
        logInNewUser(activity);

        // Blocks for about 61 real seconds, because the recorder keeps a trip only after a minute.
        ScoreFragment score = driveAndFinish(activity, false);

        ListView rules = (ListView) activity.findViewById(R.id.listView);
        // The rule list is filled after the score screen appears, so the test waits until its
        // adapter is set before reading the rows.
        waitFor(() -> rules.getAdapter() != null);
        List<String> rows = rules(rules.getAdapter());
        assertTrue(rows.contains("Distance driven: 0.9 km"));
        assertTrue(rows.contains("Badge: First drive"));
        // 60 fixes of 15 m give the 0.9 km distance rule, and the screen is expected to show a
        // global score of 300.
        assertTrue(texts(score.getView()).contains("300"));
        assertTrue(Integer.parseInt(((TextView) activity.findViewById(R.id.txtExperiencePoints)).getText().toString()) > 0);
        assertEquals(1, Persistence.getTripsByDate().size());
        // saved on the server too
        waitFor(() -> !Persistence.getTripsByDate().get(0).isPending());

        // The badge dialog is looked up by the tag it was shown with. The first-drive badge makes
        // it appear.
        NewAchievementDialogFragment badge = (NewAchievementDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_newbadgedialog");
        assertTrue(texts(badge.getView()).contains("First drive"));
    }

    @Test
    public void aDriveThatBeatsARecordShowsTheRecord() {
        MainActivity activity = startMain();
        logInNewUser(activity);
        // an earlier, shorter trip of the account, with the same scores (its badges already won)
        Trip earlier = new Trip();
        // The id also serves as the start time. The trip ends ten minutes (600,000 ms) later and
        // covers 600 m, so the new 900 m drive beats it on distance. The global score of 300 is
        // the three 100 part scores added.
        earlier.setId(1_700_000_000_000L);
        earlier.setStartDate(new Date(earlier.getId()));
        earlier.setEndDate(new Date(earlier.getId() + 600_000));
        earlier.setTotalDistance(600);
        earlier.setScoreGlobal(300);
        earlier.setScoreTurns(100);
        earlier.setScoreBraking(100);
        earlier.setScoreAcceleration(100);
        // The earlier trip is only sent to the server, never stored locally, so the local trip
        // list still holds just the new drive.
        Ws.call(cb -> WebServices.newTrip(earlier, cb));

        driveAndFinish(activity, false);

        // The record dialog shows up after the server's points reply, so the test polls for its
        // tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_newbadgedialog") != null);
        NewAchievementDialogFragment record = (NewAchievementDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_newbadgedialog");
        // The dialog title must be the best-distance record's title, resolved through the same
        // string resource.
        assertEquals(activity.getString(new Record(Record.RECORD_ID_BEST_DISTANCE).getTitle()),
                ((TextView) record.getView().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void cancellingADriveGoesHomeWithoutATrip() {
        MainActivity activity = startMain();
        logInNewUser(activity);
        startDrive(activity);
        // One second of straight driving is enough to have a session to cancel.
        drive(10, 0);

        // Back during a drive opens a cancel dialog. Its delete button discards the session, so no
        // trip is stored and the recorder stops.
        activity.onBackPressed();
        idle();
        SessionCancelDialogFragment dialog = (SessionCancelDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_sessioncanceldialog");
        dialog.getView().findViewById(R.id.btDelete).performClick();
        idle();

        assertTrue(activity.currentFragment instanceof HomeFragment);
        assertFalse(com.dalnetix.drivesmart.recorder.DrivingService.isRecording);
        assertTrue(Persistence.getTripsByDate().isEmpty());
    }

    @Test
    public void theRouteTabShowsTheTripsPathAndEvents() {
        MainActivity activity = startMain();
        logInNewUser(activity);

        ScoreFragment score = driveAndFinish(activity, true);
        // Switches the score screen to its route tab. idle lets the map and the event list be
        // built.
        activity.findViewById(R.id.radioBtnRoute).performClick();
        idle();

        assertTrue(activity.findViewById(R.id.route).isShown());
        com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.SupportMapFragment)
                score.getChildFragmentManager().findFragmentById(R.id.map)).getBaiduMap();
        // the path, its start and end flags, and the one turn's pin
        assertEquals(4, map.getOverlays().size());
        // Overlay order: 0 is the path, 1 the start flag, 2 the end flag, 3 the turn pin.
        Marker start = (Marker) map.getOverlays().get(1), end = (Marker) map.getOverlays().get(2);
        // the drive went 60 fixes north, 0.000135 degrees (15 m) each
        assertEquals(0.000135 * 59, end.getPosition().latitude - start.getPosition().latitude, 0.0003);
        Marker turn = (Marker) map.getOverlays().get(3);
        // The one turn is classified as low, so its pin carries the route_turn_low title.
        assertEquals(activity.getString(R.string.route_turn_low), turn.getTitle());
        ListView events = (ListView) activity.findViewById(R.id.listViewRoute);
        // The event list has one row for that turn, titled like the pin.
        assertEquals(1, events.getAdapter().getCount());
        assertEquals(turn.getTitle(), ((TextView) events.getAdapter().getView(0, null, events).findViewById(R.id.txtTitle)).getText().toString());
    }

    /** A new account may be asked to join the contest: "remind me later" goes back home. */
    private void logInNewUser(MainActivity activity) {
        logIn(newEmail(), "secret123");
        // Only some new accounts get the contest prompt. Choosing "remind me later" and idling
        // brings both paths to the home screen.
        if (activity.currentFragment instanceof RegisterContestFragment) {
            activity.findViewById(R.id.btn_remind_later).performClick();
            idle();
        }
        assertTrue(activity.currentFragment instanceof HomeFragment);
    }

    /**
     * Feeds 60 one-second steps. Without a turn, the heading stays at 10 throughout. With a turn,
     * steps 20, 21 and 22 start at headings 10, 40 and 70, each rising by 3 per reading, so the
     * heading sweeps from 10 up to 97. From step 23 on it holds at 100, which makes a turn of
     * about 90 degrees over three seconds.
     */
    private ScoreFragment driveAndFinish(MainActivity activity, boolean turn) {
        startDrive(activity);
        long began = System.currentTimeMillis();
        for (int s = 0; s < 60; s++) {
            drive(turn && s >= 20 && s < 23 ? 10 + 30 * (s - 20) : turn && s >= 23 ? 100 : 10, turn && s >= 20 && s < 23 ? 3 : 0);
        }
        try {
            // Feeding the readings takes almost no real time, so the sleep fills up to 61 s from
            // the start. That puts the trip past the one-minute keep limit. Math.max keeps the
            // sleep from going negative if feeding was slow.
            Thread.sleep(Math.max(0, 61_000 - (System.currentTimeMillis() - began)));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Stop and then finish end the session. idle lets the switch to the score screen run
        // before the fragment is checked.
        activity.findViewById(R.id.btnStop).performClick();
        activity.findViewById(R.id.btnFinish).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof ScoreFragment);
        return (ScoreFragment) activity.currentFragment;
    }

    /**
     * The home start button opens a confirm dialog, and accepting it opens the session screen. The
     * second start there begins recording.
     */
    private void startDrive(MainActivity activity) {
        activity.findViewById(R.id.btnStart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof SessionFragment);
        // Clicking start again starts recording.
        activity.findViewById(R.id.btnStart).performClick();
        // Two seconds of looper time let the recording start take effect, so that the stop button
        // is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.btnStop).isShown());
    }

    /** One second at 15 m/s: a GPS fix, then ten compass and accelerometer readings. */
    private void drive(double heading, double headingStep) {
        // Each fix is stamped with the current real time, so the trip's duration follows the wall
        // clock.
        phone.fix(System.currentTimeMillis());
        for (int i = 0; i < 10; i++) {
            // Ten readings step through the heading. Gravity stays at 9.81 when driving straight.
            // During a turn it rises by 0.1 per reading, from 9.81 to 10.71.
            phone.reading(heading + i * headingStep, 9.81f + (headingStep > 0 ? 0.1f * i : 0));
        }
    }

    /**
     * Reads each adapter row as a RuleItem and collects its rule text, so that the assertions can
     * match the shown texts.
     */
    private static List<String> rules(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((RuleItem) adapter.getItem(i)).getRule().getText());
        }
        return out;
    }
}
