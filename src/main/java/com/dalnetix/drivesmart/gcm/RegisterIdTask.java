/*
 * Registers with GCM off the main thread using the project number resource, then hands a non-empty
 * id to GCMManager.sendDeviceId on the main thread.
 */
package com.dalnetix.drivesmart.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnetix.drivesmart.cn.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class RegisterIdTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "RegisterIdTask";

	private GoogleCloudMessaging gcm;

	private Context context;
	private String regid = "";

	public RegisterIdTask(Context context, GoogleCloudMessaging gcm){

		this.context = context;
		this.gcm = gcm;
	}

	/**
	 * Returns "" when the project number is empty or register throws IOException, because regid
	 * keeps its initial value in both cases.
	 */
	@Override
	protected String doInBackground(Void... params) {
		String msg = "";
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}

			String project_number = context.getResources().getString(R.string.google_project_number);
			
			if(project_number != null && !project_number.isEmpty() && gcm != null){
				Log.d("gcm", "registering project number: "+project_number+" --> "+context.getResources().getString(R.string.app_id));
				regid = gcm.register(project_number);		
			}

			msg = "Device registered, registration ID=" + regid;
			Log.d(TAG, msg);	

		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
		}
		return regid;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Checks the field rather than result; both hold the same value here, since doInBackground
		// returned regid.
		if(!regid.isEmpty()){
			GCMManager.sendDeviceId(result);
		}
	}	
}
