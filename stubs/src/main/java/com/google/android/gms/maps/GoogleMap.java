// Stand-in for Google Maps' GoogleMap (Google Play services maps can't be had here): no tiles
// are drawn; the map keeps the markers added to it and has its InfoWindowAdapter build the info
// window of a marker shown.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private InfoWindowAdapter mInfoWindowAdapter;

    /**
     * The listener is dropped, so marker clicks never reach it, unlike the real map.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
    }

    /**
     * Camera moves are ignored.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
    }

    /** The adapter builds the marker's info window (nothing draws it): a whole window, else its contents. */
    public void showInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker) || mInfoWindowAdapter == null) {
            return;
        }
        if (mInfoWindowAdapter.getInfoWindow(marker) == null) {
            mInfoWindowAdapter.getInfoContents(marker);
        }
    }
}
