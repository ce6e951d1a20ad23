// Stand-in for Google Maps' BitmapDescriptor (Google Play services maps can't be had here): the
// image a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
