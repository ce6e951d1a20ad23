// Stand-in for Google Maps' CameraUpdate (Google Play services maps can't be had here): where the
// camera is to look.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng mTarget;
    final LatLngBounds mBounds;

    CameraUpdate(LatLng target, LatLngBounds bounds) {
        mTarget = target;
        mBounds = bounds;
    }
}
