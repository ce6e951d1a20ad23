/*
 * Posts one request body to the configured URL on a thread of its own. A null reply, or a reply
 * with no "200" in it, counts as failure; an active event's body is then stored through
 * storeFailedActive. After a successful active post, the install time is saved and the app is
 * marked installed. Any callback receives the raw reply, possibly null.
 */
package com.galvizo.square.api;

import android.content.Context;

import com.galvizo.square.utils.AppConfig;
import com.galvizo.square.utils.HttpClient2;
import com.galvizo.square.utils.PrefUtils;

class EventRequestThread extends Thread {
	private final String requestBody;
	private final CustomEvent event;
	private final Context context;
	private final String itTime;
	private final ResultCallback callback;

	EventRequestThread(String requestBody, CustomEvent event, Context context, String itTime, ResultCallback callback) {
		this.requestBody = requestBody;
		this.event = event;
		this.context = context;
		this.itTime = itTime;
		this.callback = callback;
	}

	@Override
	public void run() {
		HttpClient2 httpClient = HttpClient2.getInstance();
		String result = httpClient.post(AppConfig.getUrl(), requestBody);
		// contains matches "200" anywhere in the reply text, not only as a status field.
		if (result == null || !result.contains("200")){
			if (event == CustomEvent.ADACTIVE) {
				if (event==CustomEvent.ADACTIVE){
					EventHelper.storeFailedActive(this.context, requestBody);
				}
			}
		}else if (event == CustomEvent.ADACTIVE) {
			PrefUtils.putString(this.context, AppConfig.keyPrefix+"it", this.itTime);
			EventHelper.markInstalled(this.context);
		}
		if (this.callback != null) {
			this.callback.onResult(result);
		}
	}
}
