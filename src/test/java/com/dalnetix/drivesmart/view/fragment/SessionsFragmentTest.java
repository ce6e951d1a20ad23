package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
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

import java.util.Date;

public class SessionsFragmentTest extends AppTestSupport {

    @Test
    public void theTripListShowsTheStoredTripsAndOpensOne() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        if (activity.currentFragment instanceof RegisterContestFragment) {
            activity.findViewById(R.id.btn_remind_later).performClick();
        }
        Trip stored = trip(280);
        Ws.call(cb -> WebServices.newTrip(stored, cb));

        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("drivesmart://ad4push/4")));
        idle();

        assertTrue(activity.currentFragment instanceof SessionsFragment);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView score = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtScoreGlobal);
        assertEquals("280", score.getText().toString());

        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(activity.currentFragment instanceof ScoreFragment);
        ListView rules = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> rules.getAdapter() != null);
        assertTrue(rules.getAdapter().getCount() > 0);
        assertTrue(activity.findViewById(R.id.iconTrash).isShown());
    }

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
