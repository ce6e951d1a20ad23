// Stand-in for the Baidu map SDK's InfoWindow (Baidu maps can't be had here): a view shown at a
// point of the map (nothing draws it).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
