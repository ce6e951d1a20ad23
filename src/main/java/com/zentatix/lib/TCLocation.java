/*
 * Feeds the device location into TCState using the fused location provider. The constructor
 * connects a GoogleApiClient only when Play services report success. onConnected then subscribes
 * to high-accuracy updates every 10 seconds and pushes the last known position. Later updates,
 * suspensions and battery changes keep TCState current.
 */
package com.zentatix.lib;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Implements both the older GooglePlayServicesClient callbacks and the GoogleApiClient ones.
 * onConnectionFailed has the same signature in both, and onDisconnected belongs to the older set.
 */
class TCLocation implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    //the context
    private final Context applicationContext;
    //Google API client
    private GoogleApiClient googleApiClient;
    //Google Location request
    private LocationRequest locationRequest;
    //Google Play services availability result
    private final int GPSResult;

    /**
     * Create a new TCLocation.
     */
    public TCLocation(Context context) {

        applicationContext = context;
        GPSResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(applicationContext);
        // When Play services are unavailable, the client and the request stay null and no location
        // is ever reported; the battery methods check for this.
        if (GPSResult == ConnectionResult.SUCCESS) {

            this.googleApiClient = new GoogleApiClient.Builder(this.applicationContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

            // Create the LocationRequest object
    		locationRequest = LocationRequest.create();
    		// Use high accuracy
    		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    		// Set the update interval to 10 seconds
    		locationRequest.setInterval(10000L);

    		this.googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        // The last known location can be null, so TCState is updated only when a location exists.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if(lastLocation != null) {
            // TCState takes longitude first, then latitude.
            TCState.getInstance().setLongitudeLatitude(lastLocation.getLongitude(),lastLocation.getLatitude());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        TCState.getInstance().locationUnavailable();
    }

    @Override
    public void onDisconnected() {
        TCState.getInstance().locationUnavailable();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are only logged with their error code; location is not marked unavailable here.
        int error = connectionResult.getErrorCode();
        String errorString = "Location error: " + error;
        TCLogger.getInstance().logMessage(errorString, Log.ERROR);
    }

    @Override
    public void onLocationChanged(Location location) {
        TCState.getInstance().setLongitudeLatitude(location.getLongitude(),location.getLatitude());
    }

    public void onLowBattery() {
    	if(googleApiClient != null && googleApiClient.isConnected()) {
    		// Stops updates while connected and marks location unavailable; onBatteryAvailable
    		// resumes them with the same request.
    		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            TCState.getInstance().locationUnavailable();
    	}
    }

    public void onBatteryAvailable() {
    	if(googleApiClient != null && googleApiClient.isConnected()) {
    		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    	}
    }
}
