// Stand-in for Google Maps' MapsInitializer (Google Play services maps can't be had here): the
// stand-in maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Always reports success here.
     */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
