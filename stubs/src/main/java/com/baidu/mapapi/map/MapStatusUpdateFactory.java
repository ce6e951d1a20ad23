// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (Baidu maps can't be had here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng);
    }

    /**
     * Keeps only the centre; Baidu's also zooms to fit the bounds.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(bounds.getCenter());
    }
}
