package com.dalnetix.drivesmart.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles incoming GCM intents on a worker thread and always releases the receiver's wake lock at
 * the end.
 */
public class GCMIntentService extends IntentService {

	public GCMIntentService(){
		super("GcmIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

	
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.

		String messageType = gcm.getMessageType(intent);

		Log.d("push", "RECIBIMOS PUSH!!!");

		// Empty extras skip all handling, but the wake lock is still released below.
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that GCM will be extended
			 * in the future with new message types, just ignore any message types you're not interested in, or that you don't recognize. 
			 * */

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) { //ENVIADO ERROR
				Log.d("push", "RECIBIMOS PUSH! -> MESSAGE_TYPE_SEND_ERROR");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) { //ELIMINADO SERVIDOR
				Log.d("push", "RECIBIMOS PUSH! -> MESSAGE_TYPE_DELETED");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) { //MENSAJE

				Log.d("push", "Push received!");

				try {
					// A missing or non-numeric notificationType throws here, and the catch below
					// logs it without showing a notification.
					int notificationType = Integer.parseInt(intent.getExtras().getString("notificationType"));
					String pushMessage = intent.getExtras().getString("alert");
					
					Log.d("push", "ID --> "+notificationType+" ; MSG --> "+pushMessage);

					int value = -1;
					int title = R.string.app_name;

					switch (notificationType) {
					// Type 0 is shown as notification type 7 with the friend invitation title.
					case 0: //friend invitation
						notificationType = 7;
						title = R.string.friend_push_notification_title;
						break;
					case 1: //friend accepted invitation
						title = R.string.friend_accepted_push_notification_title;
						String id = intent.getExtras().getString("friendId");
						// Type 1 needs a numeric friendId, which is passed on as the notification
						// value; other types keep -1.
						value = Integer.parseInt(id);
						
						Log.d("push", "USER ID --> "+id);
						break;
					default:
						break;
					}

					UtilsNotification.sendNotification(Application.getContext(), notificationType, title, pushMessage, value);
				} catch (Exception e) {
					e.printStackTrace();
					AdTracker.logError(e, "Error parsing information from push");
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
