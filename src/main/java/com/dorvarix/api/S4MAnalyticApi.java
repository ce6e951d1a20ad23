/*
 * Sends analytics calls through a fresh S4MAnalyticHttpClient on each call and turns their results
 * into return values. Tracking requests are routed by request type, and the service status reply
 * is handed to ServiceStatusParser, with -1 or null returned when nothing usable comes back.
 */
package com.dorvarix.api;

import android.net.ParseException;

import com.dorvarix.model.ServiceStatus;
import com.dorvarix.parsers.ServiceStatusParser;
import com.dorvarix.sevices.S4MAnalyticConstants;
import com.dorvarix.sevices.S4MAnalyticHttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class S4MAnalyticApi {

	public S4MAnalyticApi() {

	}

	/**
	 * Returns -1 for any request type other than EVENT_CREATE or USER_UPDATE, and a null reqType
	 * throws on the equals call.
	 */
	public int getTrackingEvent(boolean https, S4MAnalyticConstants.RequestType reqType,
			S4MAnalyticConstants.Events eventType, String appName, S4MAnalyticConstants.LocalEnv config_env,
			HashMap<String, String> headersParams) {
		int ret = -1;
		S4MAnalyticHttpClient trackS4mHttpClient = new S4MAnalyticHttpClient();
		if (reqType.equals(S4MAnalyticConstants.RequestType.EVENT_CREATE)) {
			ret = trackS4mHttpClient.getTracking(https, eventType, appName,
					config_env, headersParams);
		} else if (reqType.equals(S4MAnalyticConstants.RequestType.USER_UPDATE)) {
			// For USER_UPDATE the "u" entry carries the CRM app user id. It is taken out of the
			// caller's map, which is changed in place, so that it is not sent again as a header.
			String crmAppUserId = headersParams.get("u");
			headersParams.remove("u");
			ret = trackS4mHttpClient
					.getUpdateUser(https, crmAppUserId, appName, config_env,
							headersParams);
		}
		return ret;
	}

	public ServiceStatus getServiceStatus(boolean https, String appName,
			S4MAnalyticConstants.LocalEnv config_env) {
		// Stays null when the client returns no text or when parsing throws one of the caught
		// exceptions, so callers must check for null.
		ServiceStatus retval = null;
		S4MAnalyticHttpClient trackS4mHttpClient = new S4MAnalyticHttpClient();
		ServiceStatusParser parser = new ServiceStatusParser();

		String result = trackS4mHttpClient.getServiceStatus(https, appName,
				config_env);
		if (result != null) {
			try {
				retval = parser.getStatus(result);
			} catch (ParseException e) {
				// Parse failures are only printed and never rethrown.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}

		return retval;
	}
}
