// Stand-in for Google Maps' BitmapDescriptor (Google Play services maps can't be had here): the
// image a marker shows, by resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
