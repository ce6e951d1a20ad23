// Stand-in for Google Play services' FusedLocationProviderApi (the library can't be had here):
// hands the requests on to the platform LocationManager (GPS for high accuracy, else network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * No connected client is needed here, unlike the real API, which throws IllegalStateException
     * for a client that is not connected.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        try {
            manager(client).requestLocationUpdates(provider, request.getInterval(), 0f, platform, Looper.getMainLooper());
            mListeners.put(listener, platform);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: no updates, as with the real service
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platform = mListeners.remove(listener);
        if (platform != null) {
            manager(client).removeUpdates(platform);
        }
    }

    /**
     * Picks the newest platform fix over the enabled providers, rather than the fused location the
     * real service keeps.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        try {
            for (String provider : manager(client).getProviders(true)) {
                Location location = manager(client).getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
