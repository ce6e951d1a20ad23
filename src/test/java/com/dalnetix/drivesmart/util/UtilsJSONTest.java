package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.TripPoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsJSONTest {

    @Test
    public void tripPointsComeFromTheObjectOrTheFirstStoredOne() throws Exception {
        JSONObject points = new JSONObject("{rules:[{id:0,text:'Badge',points:50},{id:1,text:'Distance',points:12}],"
                + "badges:[1],records:[2,6],tripxp:62,userxp:80,highest:true}");
        TripPoints fresh = UtilsJSON.getTripPointsFromJSON(new JSONObject().put("resultdata", points));
        assertEquals(62, fresh.getTripPoints());
        assertEquals("Distance", fresh.getRules().get(1).getText());
        TripPoints stored = UtilsJSON.getTripPointsFromJSON(new JSONObject().put("resultdata", new JSONArray().put(points)));
        assertArrayEquals(new int[] {2, 6}, stored.getRecords());
        assertTrue(stored.isPointExperienceRecord());
        assertNull(UtilsJSON.getTripPointsFromJSON(new JSONObject("{resultdata:{badges:[1],records:[]}}")));
    }

    @Test
    public void badgeImagesAreAskedOfTheServerOfThisBuild() throws Exception {
        Badge badge = UtilsJSON.getBadgesFromJSON(new JSONObject("{resultdata:[{id:7,name:'Long drive'}]}")).get(0);
        assertEquals("http://proofs.intranet.example/ws/3_0/getBadgeImage?id=7&density=mdpi&size=large", badge.getLargeImageURL());
    }
}
