/*
 * Handles each connectivity broadcast that finds the network connected. It reports true to the
 * application's connection listener and, for a logged-in user, starts GCM registration unless the
 * running package is the cn one. Disconnected states are not reported, and any exception is
 * printed rather than thrown.
 */
package com.dalnetix.drivesmart.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.util.UtilsNetwork;

public class NetworkChangeReceiver extends BroadcastReceiver{

	public interface OnConnectionChanged{
		public void onConnectionChanged(boolean isConnected);
	}

	private OnConnectionChanged listener;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		try{
			if(UtilsNetwork.isConnected(context)){

				Application.getConnectionListener().onConnectionChanged(true); //CN
				
				if (LoginManager.isUserLogged()){
					Log.d("networkStatus", "Cambio de red detectado - HAY RED");

					// The package "com.dalnetix.drivesmart.cn" skips GCM registration.
					if (context.getApplicationContext().getPackageName().equals("com.dalnetix.drivesmart.cn")){
					} else {
						GCMManager.registerId(context);
					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
