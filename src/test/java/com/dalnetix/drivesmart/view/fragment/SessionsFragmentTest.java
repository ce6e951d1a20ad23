/*
 * Checks the trip list screens. Each test starts from a logged-in account with one 280-point trip,
 * stored locally and sent to the server. One test opens the trip list through a link intent and
 * then opens the trip's score. The other deletes the trip with a long press in the profile's trip
 * list. There the trips sit in list header views that a background task fills in, so the test
 * clicks through tabs until they appear.
 */
package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.Ws;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

public class SessionsFragmentTest extends AppTestSupport {

    @Test
    public void theTripListShowsTheStoredTripsAndOpensOne() {
        MainActivity activity = loggedInWithAStoredTrip();

        // A view intent with the app's own link scheme is delivered to the running activity and
        // leads to the trip list.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("drivesmart://ad4push/4")));
        idle();

        assertTrue(activity.currentFragment instanceof SessionsFragment);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView score = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtScoreGlobal);
        // The 280-point global score is shown with no decimals.
        assertEquals("280", score.getText().toString());

        // Clicking row 0 opens that trip's score screen. A stored trip's score shows the trash
        // icon for deleting it.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(activity.currentFragment instanceof ScoreFragment);
        ListView rules = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> rules.getAdapter() != null);
        assertTrue(rules.getAdapter().getCount() > 0);
        assertTrue(activity.findViewById(R.id.iconTrash).isShown());
    }

    @Test
    public void aTripIsDeletedByALongPressInTheProfilesTripList() {
        MainActivity activity = loggedInWithAStoredTrip();
        clickMenu(activity, R.string.sidemenu_profile);
        // In the profile wall, the tab buttons and the trip list are header views of this list,
        // not adapter rows.
        ListView wall = (ListView) activity.findViewById(R.id.list);
        activity.findViewById(R.id.radioBtnSessions).performClick();
        idle();
        // the trip list is built by a background task: switch to "global" until it shows
        waitFor(() -> {
            // Each poll clicks "evolution" and then "global", so the headers are rebuilt until the
            // background task has produced the trip list view.
            header(wall, R.id.radioBtnEvolution).findViewById(R.id.radioBtnEvolution).performClick();
            header(wall, R.id.radioBtnGlobal).findViewById(R.id.radioBtnGlobal).performClick();
            return header(wall, R.id.tv_no_sessions) != null;
        });
        // The header that holds the no-sessions label also holds the trip rows, so it is kept and
        // searched again after the delete.
        View trips = header(wall, R.id.tv_no_sessions);
        // A long press on the trip row asks for confirmation. Once the positive button is
        // accepted, the row goes away and the empty label shows.
        trips.findViewById(R.id.rl_trip).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> trips.findViewById(R.id.rl_trip) == null);
        assertEquals(View.VISIBLE, trips.findViewById(R.id.tv_no_sessions).getVisibility());
    }

    /** A logged-in user with one trip of 280 points, stored here and sent to the server. */
    private MainActivity loggedInWithAStoredTrip() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        // The contest prompt is dismissed without idling, unlike in logInNewUser.
        if (activity.currentFragment instanceof RegisterContestFragment) {
            activity.findViewById(R.id.btn_remind_later).performClick();
        }
        // The trip is stored locally by trip(), then sent to the server. The send's reply is not
        // checked.
        Trip stored = trip(280);
        Ws.call(cb -> WebServices.newTrip(stored, cb));
        return activity;
    }

    /**
     * Builds a fresh view for each header position through the adapter. It returns the first one
     * that contains the id, or null if none does.
     */
    private static View header(ListView list, int id) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * A 15-minute trip (900,000 ms) of 12 km, stored locally. Each part score is a third of the
     * global score, so 280 gives about 93.33 per part.
     */
    private static Trip trip(double score) {
        Trip trip = new Trip();
        trip.setStartDate(new Date(1_700_000_000_000L));
        trip.setEndDate(new Date(1_700_000_900_000L));
        trip.setTotalDistance(12000);
        trip.setScoreGlobal(score);
        trip.setScoreTurns(score / 3);
        trip.setScoreBraking(score / 3);
        trip.setScoreAcceleration(score / 3);
        Persistence.saveTrip(trip);
        return trip;
    }
}
