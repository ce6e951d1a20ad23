// Stand-in for the Baidu map SDK's MapStatusUpdate (Baidu maps can't be had here): where the map
// is to look.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng mTarget;

    MapStatusUpdate(LatLng target) {
        mTarget = target;
    }
}
