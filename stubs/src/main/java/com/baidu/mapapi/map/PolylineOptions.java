// Stand-in for the Baidu map SDK's PolylineOptions (Baidu maps can't be had here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mColor = 0xff000000;

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints.clear();
        mPoints.addAll(points);
        return this;
    }

    public int getColor() {
        return mColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    @Override
    Overlay createOverlay(BaiduMap map) {
        // Gives a plain Overlay; the Baidu SDK builds a Polyline from these options.
        return new Overlay(map);
    }
}
