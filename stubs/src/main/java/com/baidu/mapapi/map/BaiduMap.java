// Stand-in for the Baidu map SDK's BaiduMap (Baidu maps can't be had here): no tiles are drawn;
// the map keeps the overlays added to it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final UiSettings mUiSettings = new UiSettings();

    BaiduMap() {
    }

    /**
     * The listener is dropped, so nothing calls it; Baidu's calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(mOverlays);
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void showInfoWindow(InfoWindow infoWindow) {
    }
}
