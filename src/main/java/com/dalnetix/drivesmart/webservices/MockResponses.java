package com.dalnetix.drivesmart.webservices;

import android.os.Handler;
import android.os.Looper;

import com.dalnetix.drivesmart.webservices.WebServiceRequest.ServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local answers for the services whose name starts with "-", which the server does not offer:
 * an empty result, given on the main thread like a server reply.
 */
class MockResponses {

	/**
	 * The empty "resultdata" array lets the caller read this like a real reply, with no error and
	 * no raw data.
	 */
	static void simulateService(final ServiceRequest request) {
		final JSONObject json = new JSONObject();
		try {
			json.put("resultdata", new JSONArray());
		} catch (JSONException e) {
			// not thrown for a non-null key and value
		}
		// Posted, not called directly, so the callback always runs later on the main thread, after
		// simulateService has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A request without a callback gets no answer at all.
				if (request.callback != null) {
					request.callback.onWebServiceResponse(request.type, ServiceError.ServiceErrorNone, null, json);
				}
			}
		});
	}
}
