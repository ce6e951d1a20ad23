/*
 * Gives GraphicActivity three trips through its static setTrips, builds the activity with
 * Robolectric, and draws its GraphView onto a Canvas that records every text drawn and every line
 * drawn with stroke width 3. The recorded texts must be the score labels 300 down to 0, then the
 * trip dates oldest first, formatted with the app's graph date format. The width-3 lines must form
 * two segments whose y values rank the three scores.
 */
package com.dalnetix.drivesmart.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GraphicActivityTest extends AppTestSupport {

    @Test
    public void chartsTheScoresOfTheTripsOldestFirst() {
        // A friend's trips, newest first, as FriendProfileFragment hands them on.
        ArrayList<Trip> trips = new ArrayList<>();
        // One day in milliseconds. The trips sit at now, one day back and three days back, so each
        // date label is distinct.
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        trips.add(trip(now, 180));
        trips.add(trip(now - day, 250));
        trips.add(trip(now - 3 * day, 100));
        GraphicActivity.setTrips(trips);

        GraphicActivity activity = Robolectric.buildActivity(GraphicActivity.class).setup().get();
        ViewGroup graphic = (ViewGroup) activity.findViewById(R.id.graphicView);
        GraphView graph = (GraphView) graphic.getChildAt(0);
        // Gives the view a 900 by 600 size so draw has an area to render into.
        graph.layout(0, 0, 900, 600);
        List<String> texts = new ArrayList<>();
        List<float[]> series = new ArrayList<>();
        graph.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                // Only lines drawn with stroke width 3 are kept, and the assertions treat these as
                // the score series.
                if (paint.getStrokeWidth() == 3) {
                    series.add(new float[] {y1, y2});
                }
            }
        });

        String format = activity.getString(R.string.graph_date_format);
        // The trips were handed over newest first, yet the date labels must come oldest first, so
        // the graph reverses them.
        assertEquals(List.of("300", "200", "100", "0", date(format, now - 3 * day), date(format, now - day), date(format, now)), texts);
        assertEquals(2, series.size());
        // The first segment runs from the oldest trip (100) to the 250 trip, and the second ends
        // at 180. Canvas y grows downward, so a higher score gives a smaller y.
        float y100 = series.get(0)[0], y250 = series.get(0)[1], y180 = series.get(1)[1];
        assertTrue(y250 < y180 && y180 < y100);
    }

    private static Trip trip(long start, double score) {
        Trip trip = new Trip();
        trip.setStartDate(new Date(start));
        trip.setScoreGlobal(score);
        return trip;
    }

    private static String date(String format, long time) {
        return DateFormat.format(format, new Date(time)).toString();
    }
}
