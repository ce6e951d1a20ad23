/*
 * Starts GCM registration on a background RegisterIdTask, and sends the resulting id to the server
 * through WebServices.updateDeviceData. The callback for that request is a static field that is
 * set only when an instance calls setCallback, so before that sendDeviceId passes null. The
 * instance's onWebServiceResponse only logs the error state.
 */
package com.dalnetix.drivesmart.gcm;

import android.content.Context;
import android.util.Log;

import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GCMManager implements WebServiceRequest.WebServicesCallback{

	private static final String TAG = GCMManager.class.getSimpleName();
	private static WebServiceRequest.WebServicesCallback callback;

	public GCMManager(){

	}

	public interface GCMCallback{
		public void onGcmReceived();
	}

	/** 
	 * Registers the device at Google Cloud Messaging
	 */
	public static void registerId(Context context){        

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);       
		RegisterIdTask task = new RegisterIdTask(context, gcm);
		task.execute();        
	}

	public static void sendDeviceId(String deviceId){

		Log.d(TAG, "seteamos deviceId --> "+deviceId);
		WebServices.updateDeviceData(deviceId, callback);
	}

	public WebServiceRequest.WebServicesCallback getCallback() {
		return callback;
	}

	/**
	 * Stores this instance as the callback for every later static sendDeviceId call.
	 */
	public void setCallback() {
		GCMManager.callback = this;
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType,
			WebServices.ServiceError serviceError, byte[] response,
			JSONObject jsonResponse) {

		Log.d(TAG, "Ha respondido el servidor. Si hay error, es: " + serviceError);      

	}

}
