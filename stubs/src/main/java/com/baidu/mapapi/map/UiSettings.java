// Stand-in for the Baidu map SDK's UiSettings (Baidu maps can't be had here).
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean mCompassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
