/*
 * Builds region-specific analytics URLs, sends them as HTTP GET requests and reports either the
 * status code or the response body. getTracking and getUpdateUser assemble an event-create or
 * user-update path and pass it to getTrackingEventRequest. That method gets a client from
 * initConnexion, turns the supplied map into query parameters and returns the status code, or -1
 * on any failure. getServiceStatus uses a separate host stem and returns the body through
 * getResponse. Each request builds a new client, and no state is kept between calls apart from the
 * constants.
 */
package com.dorvarix.sevices;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dorvarix.utils.Logr;
import com.dorvarix.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class S4MAnalyticHttpClient {
	private static final String SERVER_NAME = "-mapx.analytics.example/2.0/app/";
	/**
	 * Host stem used only by getServiceStatus.
	 */
	private static final String STATUS_SERVER_NAME = "-ma.analytics.example/2.0/app/";
	private static final String HTTPS = "https://";
	private static final String HTTP = "http://";
	private static final String USER = "/user/";
	private static final String EVENT = "/event/";
	private static final String CREATE = "/create";
	private static final String UPDATE = "/update";
	private static final String ANALYTICS_STATUS = "/analytics/status";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_ENCODING = "Content-Encoding";
	public static final String ACCEPT_CHARSET = "Accept-Charset";
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	public static final String ACCEPT_ENCODING = "Accept-Encoding";

	/**
	 * Uses HTTP/1.1, a utf-8 content charset, and http on 80 and https on 443 with
	 * browser-compatible hostname checking, all behind a thread-safe connection manager. If any
	 * step throws, it returns a default client without these settings.
	 */
	public DefaultHttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");

			// Both timeouts are in milliseconds, so 10000 is 10 seconds for connect and for socket
			// reads.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	public DefaultHttpClient initConnexion() {
		DefaultHttpClient httpclient;
		// Older platforms get a client with an explicit SSL scheme registry
		if (Build.VERSION.SDK_INT != 0
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			httpclient = getNewHttpClient();
		} else {
			// Newer platforms only set the 10-second timeouts and keep the client's default scheme
			// registry.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,	10000);
			HttpConnectionParams	.setSoTimeout(httpParameters,	10000);
			httpclient = new DefaultHttpClient(httpParameters);
		}
		return httpclient;
	}

	/**
	 * Returns a new empty list on each call, which getTrackingEventRequest then fills.
	 */
	private List<CustomNameValuePair> initparameters() {
		List<CustomNameValuePair> parameters = new ArrayList<CustomNameValuePair>();

		return parameters;
	}

	/**
	 * Returns the body for status 200 and 404, and null for any other code.
	 */
	private String getResponse(HttpResponse httpResponse)
			throws ParseException, IOException {
		String response = null;
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		if (responseCode == 200) {

			HttpEntity entity = httpResponse.getEntity();
			response = EntityUtils.toString(entity);
			Logr.i("Request completed successfully.");
		} else if (responseCode == 404) {
			HttpEntity entity = httpResponse.getEntity();
			response = EntityUtils.toString(entity);

		}
		return response;
	}

	/**
	 * On 200 the body is read and discarded, and the code is returned for every status, not just
	 * success.
	 */
	private int getResponseStatus(HttpResponse httpResponse)
			throws ParseException, IOException {
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		if (responseCode == 200) {

			HttpEntity entity = httpResponse.getEntity();
			EntityUtils.toString(entity);
			Logr.i("Request completed successfully.");
		}
		return responseCode;
	}

	/**
	 * Writes each entry as "key":"value", followed by a comma, then replaces the last comma with
	 * "}"; e.g. {a=1} becomes {"a":"1",  and then {"a":"1"}. A null or empty map leaves just "{"
	 * (length 1), so the result is null.
	 */
	public String getDataToJSON(HashMap<String, String> params) {
		String json = "{";
		if (params != null && params.size() > 0) {
			Iterator<Entry<String, String>> it = params.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				String cle = pairs.getKey();
				String valeur = pairs.getValue();
				json += "\"" + cle + "\":\"" + valeur + "\",";
			}
		}

		if (json.length() > 1) {
			json = json.substring(0, json.length() - 1) + "}";
		} else {
			json = null;
		}
		return json;
	}

	public int getUpdateUser(boolean https, String crmAppUserId, String accountId,
			S4MAnalyticConstants.LocalEnv config_env,HashMap<String, String> headersParams) {
		String url = null;
		int responseCode = -1;
		String httpString = null;

		if (https)
			httpString = HTTPS;
		else
			httpString = HTTP;

		// Each region becomes a host prefix; any other value leaves url null.
		switch (config_env) {
		case EU:
			url = httpString + "eu" + SERVER_NAME;
			break;
		case US:
			url = httpString + "us" + SERVER_NAME;
			break;
		case DEV:
			url = httpString + "dev" + SERVER_NAME;
			break;
		case BR:
			url = httpString + "br" + SERVER_NAME;
			break;
		case SG:
			url = httpString + "sg" + SERVER_NAME;
			break;
		default:
			break;
		}

		if (accountId != null) {
			url +=  accountId + USER;
			if (crmAppUserId != null) {

				url += crmAppUserId + UPDATE;
				Logr.d("Sending UpdateUser request");
				responseCode = getTrackingEventRequest(url, config_env,headersParams);

			}
		}
		return responseCode;
	}

	/**
	 * The URL path uses eventname.toString(), while the log line uses the upper-cased enum name().
	 * The method returns -1 unless accountId and eventname are both non-null.
	 */
	@SuppressLint("DefaultLocale")
	public int getTracking(boolean https, S4MAnalyticConstants.Events eventname,
			String accountId, S4MAnalyticConstants.LocalEnv config_env,
			HashMap<String, String> headersParams) {
		String url = null;
		String httpString = null;
		int responseCode = -1;

		if (https)
			httpString = HTTPS;
		else
			httpString = HTTP;

		switch (config_env) {
		case EU:
			url = httpString + "eu" + SERVER_NAME;
			break;
		case US:
			url = httpString + "us" + SERVER_NAME;
			break;
		case DEV:
			url = httpString + "dev" + SERVER_NAME;
			break;
		case BR:
			url = httpString + "br" + SERVER_NAME;
			break;
		case SG:
			url = httpString + "sg" + SERVER_NAME;
			break;
		default:
			break;
		}

		if (accountId != null) {
			url += accountId + EVENT;
			if (eventname != null) {
				url += eventname.toString() + CREATE;
				if (eventname != null)
					Logr.d("Sending " + eventname.name().toUpperCase()
							+ " request");
				responseCode = getTrackingEventRequest(url, config_env,headersParams);
			}
		}
		return responseCode;
	}

	/**
	 * Sends url with headersParams as the query string and returns the raw HTTP status. Any
	 * exception during building, sending or reading is logged and gives -1.
	 */
	public int getTrackingEventRequest(String url,
			S4MAnalyticConstants.LocalEnv config_env,
			HashMap<String, String> headersParams) {
		DefaultHttpClient httpclient = initConnexion();
		HttpGet httpGet;
		try {
			List<CustomNameValuePair> parameters = initparameters();

			// With an empty map no parameters are added, and the URL still gets a trailing "?"
			// followed by an empty string.
			if (headersParams.size() > 0) {

				// Refresh the device date/time parameter before sending
				if (headersParams
						.containsKey("dg")) {
					String currentDate = Utils.getDatetime();
					if (currentDate != null) {
						headersParams
								.put("dg",
										currentDate);
					}
				}

				Iterator<Entry<String, String>> it = headersParams.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
					String key = pairs.getKey();
					String value = pairs.getValue();
					Boolean bKeyIsPresent = key != null;
					Boolean bValueIsPresent = (value != null)
							&& (value.length() > 0);
					// Entries pass only if the key is non-null and the value is non-empty; e.g.
					// key "x" with value "" is dropped.
					if (bKeyIsPresent & bValueIsPresent) {
						CustomNameValuePair bp = new CustomNameValuePair(key,
								value);
						parameters.add(bp);
					}
				}
			}
			// Joins the pairs as name=value with "&", percent-encoded in UTF-8, in the map's
			// iteration order.
			String paramString = URLEncodedUtils.format(parameters, "UTF-8");

			url += "?" + paramString;

			Logr.v("url: " + url);

			httpGet = new HttpGet(url);
			httpGet.setHeader(CONTENT_TYPE,
					"application/x-www-form-urlencoded;charset=UTF-8");

			HttpResponse response = httpclient.execute(httpGet);

			// Whatever code the server sends back, e.g. 404 or 500, is passed on unchanged to the
			// caller.
			int result = getResponseStatus(response);

			Logr.v("result:" + result);

			return result;
		} catch (Exception e) {
			if (e != null)
				Logr.e("Post Session Exception Error: " + e.toString());
			try {
				return -1;
			} catch (Exception e2) {
				if (e2 != null)
					Logr.e("Post Session Exception Error: " + e2.toString());
			}
		}

		return -1;
	}

	/**
	 * Returns the body text, or null when accountId is null, the request throws, or the status is
	 * neither 200 nor 404.
	 */
	public String getServiceStatus(boolean https, String accountId,
			S4MAnalyticConstants.LocalEnv config_env) {
		String result = null;
		String url = null;
		String httpString = null;

		if (https)
			httpString = HTTPS;
		else
			httpString = HTTP;

		switch (config_env) {
		case EU:
			url = httpString + "eu" + STATUS_SERVER_NAME;
			break;
		case US:
			url = httpString + "us" + STATUS_SERVER_NAME;
			break;
		case DEV:
			url = httpString + "dev" + STATUS_SERVER_NAME;
			break;
		case BR:
			url = httpString + "br" + STATUS_SERVER_NAME;
			break;
		case SG:
			url = httpString + "sg" + STATUS_SERVER_NAME;
			break;
		default:
			break;
		}

		if (accountId != null) {
			url += accountId + ANALYTICS_STATUS;

			// Unlike the tracking calls, this request carries no query parameters.
			DefaultHttpClient httpclient = initConnexion();
			HttpGet httpGet;
			try {
				Logr.d("Sending ServiceStatus request");
				httpGet = new HttpGet(url);

				HttpResponse response = httpclient.execute(httpGet);

				result = getResponse(response);

			} catch (Exception e) {
				if (e != null)
					Logr.e("Post Session Exception Error: " + e.toString());
			}
		}
		return result;
	}
}
