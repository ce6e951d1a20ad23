// Stand-in for the Baidu map SDK's BitmapDescriptor (Baidu maps can't be had here): the image a
// marker shows.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
