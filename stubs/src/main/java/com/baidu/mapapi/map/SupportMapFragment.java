// Stand-in for the Baidu map SDK's SupportMapFragment (Baidu maps can't be had here): a support
// Fragment whose view is a MapView stand-in.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    public MapView getMapView() {
        if (mMapView == null) {
            mMapView = new MapView(getActivity());
        }
        return mMapView;
    }

    public BaiduMap getBaiduMap() {
        return getMapView().getMap();
    }
}
