// Stand-in for the Baidu map SDK's Overlay (Baidu maps can't be had here): something on a
// BaiduMap stand-in.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    final BaiduMap mMap;
    private Bundle mExtraInfo;

    Overlay(BaiduMap map) {
        mMap = map;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
