/*
 * Checks JSON parsing for trip points, badges and community events. Trip points are read from a
 * "resultdata" object, or from the first element when it is an array. A badge's large image URL is
 * built on this build's server. Event like and share flags may arrive as booleans or as 0/1
 * numbers. Each test builds its input inline as lenient JSON.
 */
package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.community.Event;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsJSONTest {

    @Test
    public void tripPointsComeFromTheObjectOrTheFirstStoredOne() throws Exception {
        // The org.json parser accepts unquoted keys and single-quoted strings, which keeps the
        // fixtures short. The trip total of 62 is the two rule points added, 50 + 12.
        JSONObject points = new JSONObject("{rules:[{id:0,text:'Badge',points:50},{id:1,text:'Distance',points:12}],"
                + "badges:[1],records:[2,6],tripxp:62,userxp:80,highest:true}");
        TripPoints fresh = UtilsJSON.getTripPointsFromJSON(new JSONObject().put("resultdata", points));
        assertEquals(62, fresh.getTripPoints());
        assertEquals("Distance", fresh.getRules().get(1).getText());
        // The same object wrapped in an array takes the stored-trip path, where the first element
        // is parsed.
        TripPoints stored = UtilsJSON.getTripPointsFromJSON(new JSONObject().put("resultdata", new JSONArray().put(points)));
        assertArrayEquals(new int[] {2, 6}, stored.getRecords());
        assertTrue(stored.isPointExperienceRecord());
        // An object with badges and records but none of the points fields parses to null, not to a
        // half-filled result.
        assertNull(UtilsJSON.getTripPointsFromJSON(new JSONObject("{resultdata:{badges:[1],records:[]}}")));
    }

    @Test
    public void badgeImagesAreAskedOfTheServerOfThisBuild() throws Exception {
        Badge badge = UtilsJSON.getBadgesFromJSON(new JSONObject("{resultdata:[{id:7,name:'Long drive'}]}")).get(0);
        // Only the id comes from the badge JSON. The density and size query values are fixed, and
        // the host and path are those of this build's server.
        assertEquals("http://proofs.intranet.example/ws/3_0/getBadgeImage?id=7&density=mdpi&size=large", badge.getLargeImageURL());
    }

    @Test
    public void eventFlagsComeAsBooleansOrNumbers() throws Exception {
        // The shared user and trailing fields make the two events differ only in their id and
        // their two flags.
        String who = "{id:'5',name:'Bob Driver',photoURL:''}";
        String rest = ",title:'has connected',dateTime:'20140629083000',likes:1,shares:1,user:" + who
                + ",relatedUser:null,sharedBy:" + who + ",eventType:{id:1,type:3}}";
        // The user id passed as the second argument matches the id of the user in both events.
        List<Event> events = UtilsJSON.getEventsListFromJSON(new JSONObject("{eventDataResult:["
                + "{id:16,isLiked:true,isShared:false" + rest + ",{id:17,isLiked:0,isShared:1" + rest + "]}"), "5");
        assertEquals(2, events.size());
        assertTrue(events.get(0).isLiked());
        assertFalse(events.get(0).isShared());
        // The numeric flags read as 0 → false and 1 → true, so they give the same results as the
        // boolean forms in the first event.
        assertFalse(events.get(1).isLiked());
        assertTrue(events.get(1).isShared());
    }
}
