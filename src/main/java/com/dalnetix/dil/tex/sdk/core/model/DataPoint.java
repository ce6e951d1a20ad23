/*
 * Builds the upload payload for one trip. Device fields come from StringUtils and Constants, and
 * every recorded row is merged through fixAtTime into the Fix for its exact timestamp, so rows of
 * different kinds that share a timestamp end up in one Fix. The fixes are then sorted by ascending
 * timestamp. The static lessAccuracy helpers round readings before the Fix* classes store them,
 * and JsonIgnore fields stay out of Jackson output.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.content.Context;

import com.dalnetix.dil.tex.sdk.core.Constants;
import com.dalnetix.dil.tex.sdk.core.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

// Groups the recorded data of a trip into fixes sorted by timestamp
public class DataPoint {
    final String app_name, uid, timezone, os, version, client_id, trip_id, model;
    List<Fix> fixes;

    @JsonIgnore
    private final HashMap<Long, Fix> _fixByTimestamp = new HashMap<>();
    @JsonIgnore
    final static int MAX_DECIMAL_PLACES = 6;

    public DataPoint(Context ctx, String client_id, String app_name, String trip_id, List<FixLocation> locations,
                     List<FixMotionComponent> sensorData, List<FixObd2> obd2Data,
                     List<FixTriggeredEvent> specialEvents, List<FixBattery> batteryEvents) {

        this.client_id = client_id;
        this.trip_id = trip_id;
        this.app_name = app_name;
        this.uid = StringUtils.getUid(ctx);
        this.timezone = StringUtils.getFormattedTZ();
        this.os = StringUtils.getOSVersion();
        this.model = StringUtils.getDeviceName();
        this.version = Constants.VERSION;

        // The capacity is the total number of rows, which is reached only when no two rows share a
        // timestamp.
        fixes = new ArrayList<>(locations.size() + sensorData.size() + obd2Data.size() + specialEvents.size() + batteryEvents.size());

        for (FixMotionComponent data : sensorData) {
            Fix fix = fixAtTime(data.timestamp);
            fix.addMotionEvent(data);
        }

        for (FixLocation location : locations) {
            Fix fix = fixAtTime(location.timestamp);
            fix.setLocation(location);
        }

        for (FixObd2 obd2 : obd2Data) {
            Fix fix = fixAtTime(obd2.timestamp);
            fix.setObd2(obd2);
        }

        for (FixBattery data : batteryEvents) {
            Fix fix = fixAtTime(data.timestamp);
            fix.setBattery(data);
        }

        for (FixTriggeredEvent event : specialEvents) {
            Fix fix = fixAtTime(event.timestamp);
            fix.addTriggeredEvent(event);
        }

        // Explicit comparison avoids casting a long difference to int, which could overflow for
        // timestamps far apart.
        Collections.sort(fixes, new Comparator<Fix>() {
            @Override
            public int compare(Fix left, Fix right) {
                return (left.timestamp < right.timestamp) ? -1 : (left.timestamp > right.timestamp) ? 1 : 0;
            }
        });
    }

    /**
     * Reuses the Fix already made for this timestamp or creates one and registers it in both
     * collections. For example, a location and a battery row both at 1000 give a single Fix
     * holding both.
     */
    private Fix fixAtTime(long timestamp) {
        Fix fix;
        if (_fixByTimestamp.containsKey(timestamp)) {
            fix = _fixByTimestamp.get(timestamp);
        } else {
            fix = new Fix();
            fix.timestamp = timestamp;
            fixes.add(fix);

            _fixByTimestamp.put(timestamp, fix);
        }
        return fix;
    }

    public String toString() {
        return "<DataPoint [" + fixes.size() + "]>";
    }

    public static double lessAccuracy(double val, int precision) {
        // HALF_DOWN sends exact ties toward zero: 0.1234565 at six places gives 0.123456. valueOf
        // uses the double's shortest decimal string, so that input is taken as exactly 0.1234565.
        return BigDecimal.valueOf(val).setScale(precision, RoundingMode.HALF_DOWN).doubleValue();
    }

    public static double lessAccuracy(double val) {
        return lessAccuracy(val, MAX_DECIMAL_PLACES);
    }

    public static float lessAccuracy(float val, int precision) {
        // The float widens to double for BigDecimal.valueOf, so the widened binary value is what
        // gets rounded; for example, 0.1f becomes 0.10000000149011612 and then rounds to 0.1
        // before being narrowed back.
        return BigDecimal.valueOf(val).setScale(precision, RoundingMode.HALF_DOWN).floatValue();
    }

    public static float lessAccuracy(float val) {
        return lessAccuracy(val, MAX_DECIMAL_PLACES);
    }
}
