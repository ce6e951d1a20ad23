// Stand-in for the Baidu map SDK's BitmapDescriptor (Baidu maps can't be had here): the image a
// marker shows, by resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
