// Stand-in for the Baidu map SDK's OverlayOptions (Baidu maps can't be had here): what is added
// to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay(BaiduMap map);
}
