/*
 * Sends every trip that persistence reports as pending to the server, one request at a time, and
 * separately fetches notifications into application state. The trip path shares one iterator and
 * one callback: each response marks the current trip as no longer pending (or logs the error),
 * then the callback sends the next trip with itself as the callback. Only one upload is in flight
 * at any moment. A failed trip does not stop the chain. The notification path parses the JSON on
 * success and stores the result on the application; on any error it only logs.
 */
package com.dalnetix.drivesmart.webservices;

import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SyncUtil {

	private static final String TAG = SyncUtil.class.getSimpleName();
	
	/***********************************************************************************************
	 * Synchronization																			   *
	 **********************************************************************************************/
	/**
	 * Sincroniza los viajes pendientes de enviar al servidor.
	 */
	public static void syncPendingTrips() {
		// Snapshot of pending trips taken once; trips marked pending after this call are not
		// picked up until the next call.
		List<Trip> trips = Persistence.getTripsPendingToUpdate();
		final Iterator<Trip> it = trips.iterator();
		// An empty list sends nothing and logs nothing.
		if (it.hasNext()) {
			Log.i(TAG, String.format("%d trips to update", trips.size()));
			final Trip firstTrip = it.next();
			WebServicesCallback callback = new WebServicesCallback() {
				
				// Tracks which trip the next response belongs to; it is moved forward before each
				// new send so the response always maps to the trip that was sent.
				public Trip currentTrip = firstTrip;
				
				@Override
				public void onWebServiceResponse(RequestType requestType, ServiceError error,
						byte[] response, JSONObject json) {
					// An "already exists" answer is treated like success, so a trip the server
					// already has stops being resent.
					if (error == ServiceError.ServiceErrorNone || error == ServiceError.ServiceErrorTripAlreadyExists) {
						currentTrip.setPending(false);
						Persistence.updateTrip(currentTrip);
					} else {
						// The trip stays pending in persistence, so a later call to
						// syncPendingTrips tries it again.
						Log.w(TAG, String.format("Error synchronizing pending trip '%d', error: %s", currentTrip.getId(), error));
					}
					// The next trip is sent only after this response arrives, which serialises the
					// uploads; the chain ends when the iterator is exhausted.
					if (it.hasNext()) {
						currentTrip = it.next();
						WebServices.newTrip(currentTrip, this);
					}
				}
			};
			WebServices.newTrip(firstTrip, callback);
		}
	}
	
	public static void getPendingNotifications() {
		WebServicesCallback callback = new WebServicesCallback() {
			
			@Override
			public void onWebServiceResponse(RequestType requestType, ServiceError error,
					byte[] response, JSONObject json) {
				if (error == ServiceError.ServiceErrorNone) {
					// Notifications are parsed and stored only when the service reports no error.
					Notifications notif = UtilsJSON.getNotificationsFromJSON(json); 
					Application.setNotifications(notif);
				} else {
					Log.w(TAG, String.format("Error getting notifications, error: %s", error));
				}
			}
		};
		WebServices.getNotifications(callback);
	}
}
