// Stand-in for the Baidu map SDK's Marker (Baidu maps can't be had here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final MarkerOptions mOptions;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }
}
