/*
 * Runs a single web-service call on a background AsyncTask using Apache HttpClient and delivers
 * the outcome to a WebServicesCallback on completion. getServiceResult identifies the caller with
 * either the stored session token or the app id plus language, and builds a GET or a POST. The
 * POST is a URL-encoded form, or multipart when image data is attached. It then turns the response
 * into a ServiceResult, based on its content type or, for terms and privacy files, its status
 * code. serviceUpdated reacts to token errors by clearing the token, asking the
 * WebServicesInterface for a new one and restarting the same request; any other result goes
 * straight to the callback. Static preferences hold the token and per-file ETags, so initialize
 * must run before any request.
 */
package com.dalnetix.drivesmart.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceRequest {

	private static final String TAG = WebServiceRequest.class.getSimpleName();
	/**
	 * Stores the session token under "token" and ETags under "termsEtag_" or "privacyEtag_" plus
	 * the file name; it stays null until initialize is called.
	 */
	private static SharedPreferences _preferences;
	
	private static WebServicesInterface _interface;
	
	/**
	 * Concatenated directly with the service name, so any separator must already be part of this
	 * value or of the name.
	 */
	private static String _serverUrl;

	/**
	 * Only the most recently started task is kept, so cancelRequest cancels that one alone.
	 */
	private ServiceRequestAsyncTask task;

	/**
	 * The same instance is reused on a token retry; getServiceResult adds token or
	 * appId/languageId entries to params, and retries counts how many token errors this request
	 * has hit.
	 */
	public static class ServiceRequest {
		RequestType type;
		HashMap<String, String> params;
		WebServicesCallback callback;
		byte[] data;
		
		int retries;
		
		/**
		 * Set only for terms and privacy downloads; it names the local file and the key of its
		 * stored ETag.
		 */
		String eTagFilename;
	}

	/**
	 * Called after a token error; answering its callback with ServiceErrorAuthentication gives up,
	 * while any other error retries the original request.
	 */
	public interface WebServicesInterface {
		void onNeedNewToken(WebServicesCallback callback, int retry);
	}

	/**
	 * json is filled only for a successful JSON body and response only for an image body;
	 * errorMessage comes from the server's JSON error object.
	 */
	public static class ServiceResult {

		ServiceError error;
		byte[] response;
		
		JSONObject json;
		
		String errorMessage;
	}
	
	/**
	 * Must precede any request, because getToken and setToken read _preferences, which is null
	 * until then.
	 */
	public static void initialize(Context context, String server, WebServicesInterface serviceInterface) {
		_preferences = context.getSharedPreferences("WebServicesPrefs", Context.MODE_PRIVATE);
		_serverUrl = server;
		_interface = serviceInterface;
	}

	public static void userLoggedOut() {
		// Storing null makes getToken return null, so later requests identify themselves with
		// appId and languageId instead of a token.
		setToken(null);
	}

	public void startRequest(ServiceRequest request) {
		Log.d(TAG, "Starting new request: " + request.type);
		// Service names starting with "-" are answered by MockResponses instead of going over the
		// network.
		if (request.type.serviceName().startsWith("-")) {
			MockResponses.simulateService(request);
		} else {
			// execute runs doInBackground on a worker thread and then onPostExecute on the main
			// thread.
			task = ((ServiceRequestAsyncTask) new ServiceRequestAsyncTask().execute(request));
		}
	}

	public void cancelRequest() {
		if (task != null) {
			// Cancelling triggers onCancelled, which aborts the HTTP call; AsyncTask then skips
			// onPostExecute, so the callback gets no answer.
			task.cancel(true);
		}
	}

	public void serviceUpdated(final ServiceRequest request, ServiceResult result) {
		try {
			if (result != null) {
				if (result.error != ServiceError.ServiceErrorNone) {
					Log.w(TAG, "WS error: " + result.error);
				}
				// Any of these four token errors starts the renew-and-retry path rather than
				// reaching the caller's callback directly.
				boolean tokenError = result.error == ServiceError.ServiceErrorTokenKO || result.error == ServiceError.ServiceErrorTokenExpired || result.error == ServiceError.ServiceErrorTokenDoesntExist || result.error == ServiceError.ServiceErrorTokenNotProvided;
				if (tokenError) {
					// The count is passed to onNeedNewToken so the interface can see how many
					// times this request has needed a new token.
					request.retries++;
					setToken(null);
					Log.d(TAG, "Token error. Requesting new token...");
					_interface.onNeedNewToken(new WebServicesCallback() {

						@Override
						public void onWebServiceResponse(RequestType requestType,
								ServiceError error, byte[] response, JSONObject json) {
							if (error == ServiceError.ServiceErrorAuthentication) {
								Log.w(TAG, "New token request failed!");
								if (request.callback != null) {
									request.callback.onWebServiceResponse(request.type, error, response, json);
								}
							} else {
								Log.d(TAG, "New token obtained. Retrying original request...");
								// Reruns the same ServiceRequest; getServiceResult reads the token
								// again, so a token stored by the renewal response replaces the
								// old "token" entry in params.
								startRequest(request);
							}
						}

					}, request.retries);
				} else {
					if (request.callback != null) {
						if (result.error != ServiceError.ServiceErrorNone) {
							// The URL reported to AdTracker is rebuilt without the token.
							String requestString = _serverUrl + request.type.serviceName() + paramsToUrl(paramsWithoutToken(request.params));
							AdTracker.logError(result.error.toString(), result.errorMessage + ":" + requestString);
						}
						request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);
					}
				}
			} else {
				result.error = ServiceError.ServiceErrorGenericError;
				request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.error = ServiceError.ServiceErrorGenericError;
			request.callback.onWebServiceResponse(request.type, result.error, result.response, result.json);
		}
	}

	private static String paramsToUrl(HashMap<String, String> params) {
		List<String> items = new ArrayList<String>();
		// Values are URL-encoded. Example: {a=1, b=x y} gives "?a=1&b=x%20y" in HashMap order; an
		// empty map gives just "?".
		for (Entry<String, String> entry : params.entrySet()) {
			items.add(entry.getKey() + "=" + Uri.encode(entry.getValue()));
		}
		return "?" + TextUtils.join("&", items);
	}

	/**
	 * Copy of the params without the session token, for logging
	 */
	private static HashMap<String, String> paramsWithoutToken(HashMap<String, String> params) {
		// A copy, so removing the token for logs leaves the params actually sent untouched.
		HashMap<String, String> copy = new HashMap<String, String>(params);
		copy.remove("token");
		return copy;
	}

	private static String getToken() {
		return _preferences.getString("token", null);
	}

	private static void setToken(String token) {
		// commit writes synchronously, so a request started right after reads the new value.
		_preferences.edit().putString("token", token).commit();
	}

	/**
	 * Overwrites the target file in 4096-byte chunks and closes both streams, including the
	 * caller's input; errors while closing are ignored, but read or write errors propagate.
	 */
	private static void download(String folderName, String fileName, InputStream input) throws IOException {
		OutputStream output = null;
		try {
			output = new FileOutputStream(UtilsFile.getFile(folderName, fileName));

			byte[] data = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} finally {
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e) {}
		}
	}

	private static String getRemoteETag(HttpResponse httpResponse) {
		String eTag = null;
		Header[] etagHeader = httpResponse.getHeaders("ETag");
		// Only the first ETag header is used; a response without one yields null.
		if (etagHeader != null && etagHeader.length > 0) { eTag = etagHeader[0].getValue(); }
		return eTag;
	}

	private static String getTermsETag(String fileName) {
		return _preferences.getString("termsEtag_" + fileName, null);
	}

	private static void updateTermsETag(String fileName, String eTag) {
		_preferences.edit().putString("termsEtag_" + fileName, eTag).commit();
	}

	private static String getPrivacyETag(String fileName) {
		return _preferences.getString("privacyEtag_" + fileName, null);
	}

	private static void updatePrivacyETag(String fileName, String eTag) {
		_preferences.edit().putString("privacyEtag_" + fileName, eTag).commit();
	}

	/**
	 * Inner (non-static) class so onPostExecute can call the enclosing instance's serviceUpdated.
	 */
	public class ServiceRequestAsyncTask extends AsyncTask<ServiceRequest, Void, ServiceResult> {
		private ServiceRequest request;
		private HttpUriRequest httpRequest;

		@Override
		protected ServiceResult doInBackground(ServiceRequest... params) {
			// Only the first request passed to execute is processed.
			request = params[0];
			return getServiceResult(request);
		}

		@Override
		protected void onPostExecute(ServiceResult result) {
			// A token-doesn't-exist error bypasses serviceUpdated: the dialog is hidden and the
			// user is logged out, and the request's callback is not called.
			if (result.error == ServiceError.ServiceErrorTokenDoesntExist) {
				Log.d(TAG, "-- USER DELETED -- ==> Cerramos sesi\u00f3n");
				WebServicesUtil.hideConnectingDialog();
				LoginManager.logOut();
			} else
				serviceUpdated(request, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (httpRequest != null) {
				// Abort unblocks execute on the worker thread; the exception it raises ends as
				// ServiceErrorConnection.
				httpRequest.abort();
			}
		}

		private ServiceResult getServiceResult(ServiceRequest request) {
			ServiceResult serviceresult = new ServiceResult();

			try {
				if (request.params == null) {
					request.params = new HashMap<String, String>();
				}
				String token = getToken();
				// A missing or blank token makes the request anonymous with appId and languageId;
				// otherwise only the token is added.
				if (token == null || "".equals(token.trim())) {
					request.params.put("appId", Config.APP_ID);
					request.params.put("languageId", UtilsLanguage.getCurrentLanguageCode());
				} else {
					request.params.put("token", token);
				}

				// instanciar la url
				String url = _serverUrl + request.type.serviceName();
				if (!request.type.usePost()) {
					// The logged URL leaves out the token, while the real URL below includes it.
					Log.d(TAG, "Request url: " + url + paramsToUrl(paramsWithoutToken(request.params)));
					url += paramsToUrl(request.params);
					httpRequest = new HttpGet(url);
				} else {
					Log.d(TAG, "Request url: " + url + ", params: " + paramsWithoutToken(request.params));
					HttpPost httpPost = new HttpPost(url);
					// With data attached the body is multipart, an "image" part named "userimage"
					// plus one text part per param; otherwise it is a UTF-8 form.
					if (request.data != null) {
						ByteArrayBody bab = new ByteArrayBody(request.data, "userimage");
						MultipartEntity reqEntity = new MultipartEntity(
								HttpMultipartMode.BROWSER_COMPATIBLE);
						reqEntity.addPart("image", bab);
						for (Entry<String, String> entry : request.params.entrySet ()) {
							reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue()));
						}
						httpPost.setEntity(reqEntity);
					} else {
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						for (Entry<String, String> entry : request.params.entrySet()) {
							list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
						httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
					}
					httpRequest = httpPost;
				}
				HttpParams httpParameters = new BasicHttpParams();
				// The friends list gets a 75-second connect timeout, all others 25 seconds; the
				// read timeout is 25 seconds for every request.
				if (request.type == RequestType.RequestTypeGetFindFriendsList) {
					HttpConnectionParams.setConnectionTimeout(httpParameters, 75000); // time out
				} else { HttpConnectionParams.setConnectionTimeout(httpParameters, 25000); } // time out
				HttpConnectionParams.setSoTimeout(httpParameters, 25000); // socket time out
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				String eTag = null;
				// Conditional GET: the stored ETag goes in If-None-Match so the server can reply
				// 304 when the local file is current.
				if (request.eTagFilename != null) {
					if (request.type == RequestType.RequestTypeGetTermsAndConditions) {
						eTag = getTermsETag(request.eTagFilename);
					} else if (request.type == RequestType.RequestTypeGetPrivacy) {
						eTag = getPrivacyETag(request.eTagFilename);
					}
					Log.d(TAG, request.eTagFilename + ": Current ETag=" + eTag);
					httpRequest.addHeader("If-None-Match", eTag);
				}
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				// Terms and privacy responses are judged by status code, not content type.
				if (request.type == RequestType.RequestTypeGetTermsAndConditions
					|| request.type == RequestType.RequestTypeGetPrivacy) {
					int responseCode = httpResponse.getStatusLine().getStatusCode();
					// A missing remote file counts as success and writes nothing locally.
					if (responseCode == 404) { // not found
						Log.w(TAG, request.eTagFilename + ": Remote file not found");
						serviceresult.error = WebServices.ServiceError.ServiceErrorNone; // Consideramos que la descarga es correcta
					} else if (responseCode == 304) { // not modified
						Log.d(TAG, request.eTagFilename + ": Already up to date");
						serviceresult.error = WebServices.ServiceError.ServiceErrorNone; // Consideramos que la descarga es correcta
					} else if (responseCode == 200) { // updated
						Log.d(TAG, request.eTagFilename + ": Updating...");
						if (request.type == RequestType.RequestTypeGetTermsAndConditions) {
							download("termsandconditions", request.eTagFilename, entity.getContent());
							eTag = getRemoteETag(httpResponse);
							Log.d(TAG, request.eTagFilename + ": New ETag=" + eTag);
							updateTermsETag(request.eTagFilename, eTag);
						} else if (request.type == RequestType.RequestTypeGetPrivacy) {
							download("dataprivacy", request.eTagFilename, entity.getContent());
							eTag = getRemoteETag(httpResponse);
							Log.d(TAG, request.eTagFilename + ": New ETag=" + eTag);
							updatePrivacyETag(request.eTagFilename, eTag);
						}
						Log.d(TAG, request.eTagFilename + ": Updated");
						serviceresult.error = ServiceError.ServiceErrorNone;
					} else { // fail
						// Any other status is turned into an exception, which the catch below maps
						// to ServiceErrorConnection.
						throw new Exception(responseCode + " " + httpResponse.getStatusLine().getReasonPhrase());
					}
				} else { // Para éste caso se identifica si es una imagen o json.
					if (entity != null && entity.getContentType() != null) {
						String responseType = entity.getContentType().getValue();
						if (responseType.contains("image/")) {
							Log.d(TAG, request.type + ": Response is an image");
							try {
								byte[] byteArray = EntityUtils.toByteArray(entity);
								serviceresult.response = byteArray;
								serviceresult.error = ServiceError.ServiceErrorNone;
							} catch (Exception e) {
								Log.e(TAG, "WS error", e);
								serviceresult.error = WebServices.ServiceError.ServiceErrorInvalidResponse;
							}
						} else if (responseType.contains("application/json")) {
							String result = EntityUtils.toString(entity, HTTP.UTF_8);
							// Newline characters are stripped before logging and parsing.
							result = result.replaceAll("\\n", "");
							Log.d(TAG, request.type + ": Response text: " + result);
							JSONObject jsonObject = new JSONObject(result);
							// The server reports failures inside the JSON body as an "error"
							// object with a numeric code, which getByCode maps to a ServiceError.
							if (jsonObject.has("error")) {
								JSONObject errorObject = jsonObject.getJSONObject("error");
								serviceresult.error = ServiceError.getByCode(errorObject.getInt("code"));
								serviceresult.errorMessage = errorObject.getString("message");
							} else {
								serviceresult.json = jsonObject;
								serviceresult.error = ServiceError.ServiceErrorNone;
								// A token in a successful response is kept for later requests,
								// except for the new-account response.
								if (jsonObject.has("token") && request.type != RequestType.RequestTypeNewAccount) {
									setToken(jsonObject.getString("token"));
								}
							}
						} else {
							String result = EntityUtils.toString(entity, HTTP.UTF_8);
							result = result.replaceAll("\\n", "");
							Log.d(TAG, request.type + ": Invalid response: " + result);
							serviceresult.error = WebServices.ServiceError.ServiceErrorInvalidResponse;
							Log.e(TAG, "WS error:" + serviceresult.error);
						}
					} else if(httpResponse.getStatusLine()!=null && httpResponse.getStatusLine().getStatusCode()==200){
						serviceresult.error = ServiceError.ServiceErrorNone;
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "WS error", e);
				serviceresult.error = WebServices.ServiceError.ServiceErrorInvalidResponse;
			} catch (Exception e) {
				Log.e(TAG, "WS error", e);
				serviceresult.error = WebServices.ServiceError.ServiceErrorConnection;
			}
			return serviceresult; 
		}
	}

	/**
	 * Called from serviceUpdated with the request type, the mapped error and whichever of the
	 * image bytes or JSON the result holds.
	 */
	public interface WebServicesCallback {
		void onWebServiceResponse(RequestType requestType, ServiceError error, byte[] response, JSONObject json);
	}
}
