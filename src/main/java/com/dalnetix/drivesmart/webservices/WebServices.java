/*
 * Builds each client call to the remote web service and hands it to WebServiceRequest. Each public
 * method packs its arguments into a map of string parameters or a raw byte array. Some values,
 * such as credentials, are joined with a pipe and Base64-encoded first. The call then funnels
 * through the startRequest overloads, which fill a ServiceRequest and start a fresh
 * WebServiceRequest whose handle is returned. initialize links the two classes: when a token is
 * needed it logs in again with the stored credentials up to a retry limit, and a logout resets
 * WebServiceRequest through a LoginManager listener.
 */
package com.dalnetix.drivesmart.webservices;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.model.Person;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.ServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesInterface;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every method here is static, so the class is used without an instance.
 */
public class WebServices implements Constants {

	private static final String TAG = WebServices.class.getSimpleName();

	/**
	 * Upper bound for re-login attempts in onNeedNewToken: retry values 0 through 9 start a login,
	 * and a value of 10 or more reports an authentication failure instead.
	 */
	private static final int MAXIMUM_RETRIES = 10;

	/**
	 * Passes the context and base URL to WebServiceRequest together with the token-renewal handler
	 * below, then subscribes to login changes so a logout reaches WebServiceRequest.
	 */
	public static void initialize(Context context, String baseURL) {
		WebServiceRequest.initialize(context, baseURL, new WebServicesInterface() {
			// Receives the callback waiting on a token and the count of attempts so far. Below the
			// limit it calls login(callback, retry), which stores retry in the new
			// ServiceRequest's retries field. At the limit the waiting callback gets
			// RequestTypeLogin with ServiceErrorAuthentication and null data and JSON, so it must
			// cope with a missing payload.
			@Override
			public void onNeedNewToken(WebServicesCallback callback, int retry) {

				if (retry < MAXIMUM_RETRIES) {
					Log.d("retries", "RETRIES --> " + retry);
					login(callback, retry);
				}
				else {
					Log.d("retries", "MAXIMUM NUMBER OF RETRIES COMPLETE!");
					callback.onWebServiceResponse(RequestType.RequestTypeLogin, ServiceError.ServiceErrorAuthentication, null, null);
				}
			}
		});

		// on logout, tell WebServiceRequest to reset its state
		LoginManager.addListener(new LoginManager.LoginListener() {
			@Override
			public void onLoginChanged(boolean userLogged) {

				// Only the logged-out transition is acted on; a login does nothing in this
				// listener.
				if (!userLogged) {

					Log.d("loginTest", "WEBSERVICES --> User NOT Logged --> token = null");
					// Hands the logout to WebServiceRequest so it resets its own state; the log
					// line records that the token is dropped at this point.
					WebServiceRequest.userLoggedOut();
				}
			}
		});
	}

	/**
	 * Re-login path used by onNeedNewToken: reads the saved user name and password from
	 * LoginManager and delegates to the four-argument login with a wrapping callback. The wrapper
	 * may log out, then forwards the unchanged response, so the caller sees the same result
	 * whether or not a logout happened.
	 */
	public static WebServiceRequest login(final WebServicesCallback callback, int retry) {

		final String username = LoginManager.getUserName();
		final String password = LoginManager.getUserPassword();

		// Missing credentials do not stop the request: getBase64Encoded turns two nulls into the
		// single separator before encoding, and the logout only happens once the response arrives.
		return login(username, password, new WebServicesCallback() {

			@Override
			public void onWebServiceResponse(RequestType requestType, ServiceError serviceError, byte[] data, JSONObject jsonObject) {

				// log out when the stored credentials are missing or were rejected
				if (username == null || username.equals("") || password == null || password.equals("") || serviceError == ServiceError.ServiceErrorAuthentication) {

					LoginManager.logOut();
				}

				callback.onWebServiceResponse(requestType, serviceError, data, jsonObject);

			}
		}, retry);
	}

	/**
	 * Sends the sign-up fields as one positional, pipe-joined Base64 string in the order user
	 * name, password, newsletter flag, language, social id, social token, name, surname. Null
	 * fields become empty but keep their slot, so there are always eight; the newsletter flag true
	 * becomes "true" via String.valueOf.
	 */
	public static WebServiceRequest createNewAccount(NewAccount newAccount, WebServicesCallback callback) {

		String data = getBase64Encoded(newAccount.getUserName(), newAccount.getPassword(), String.valueOf(newAccount.isNewsletter()),
				newAccount.getLanguage(), newAccount.getSocialId(), newAccount.getSocialToken(), newAccount.getName(), newAccount.getSurname());

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("data", data);
		// appVersion comes from the application-wide context, not from a caller-supplied one.
		urlParams.put("appVersion", UtilsApplication.getAppVersionOnly(Application.getContext()));

		// country is only sent for multi-country builds and is lowercased, e.g. "ES" becomes "es".
		if (UtilsLanguage.isMultiCountry()) {

			urlParams.put("country", UtilsLanguage.getCurrentCountryCode().toLowerCase());
		}

		// The retry count starts at zero here, as it does for every request built in this class
		// except login.
		return startRequest(RequestType.RequestTypeNewAccount, callback, urlParams, 0, null);
	}

	/**
	 * Direct login with explicit credentials: data is "username|password" Base64-encoded, plus
	 * appVersion and, for multi-country builds, the country. retry is stored in the request as
	 * given; the re-login path forwards its count through here.
	 */
	public static WebServiceRequest login(String username, String password, WebServicesCallback callback, int retry) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("data", getBase64Encoded(username, password));

		urlParams.put("appVersion", UtilsApplication.getAppVersionOnly(Application.getContext()));
		if (UtilsLanguage.isMultiCountry()) {

			urlParams.put("country", UtilsLanguage.getCurrentCountryCode().toLowerCase());
		}

		return startRequest(RequestType.RequestTypeLogin, callback, urlParams, retry, null);
	}

	/**
	 * Sends the profile fields as plain, unencoded parameters; a null value from a getter is put
	 * into the map as null.
	 */
	public static WebServiceRequest updateAccount(UserProfile user, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("addressCity", user.getAddressCity());
		urlParams.put("addressNumber", user.getAddressNumber());
		urlParams.put("addressPostcode", user.getAddressPostcode());
		urlParams.put("addressStreet", user.getAddressStreet());
		urlParams.put("firstname", user.getFirstName());

		// Keeps only the first two characters of the language, e.g. "es_ES" gives "es". A language
		// shorter than two characters throws StringIndexOutOfBoundsException, and a null one
		// throws NullPointerException.
		urlParams.put("defaultlanguageid", user.getLanguage().substring(0, 2));

		urlParams.put("lastname", user.getLastName());
		urlParams.put("newsletteract", String.valueOf(user.getNewsLetterUpdates()));
		urlParams.put("phone", user.getPhone());
		urlParams.put("vehiclebrand", user.getVehicleBrand());
		urlParams.put("vehicleversion", user.getVehicleVersion());
		// vehicletypeid carries the combustion value converted with String.valueOf.
		urlParams.put("vehicletypeid", String.valueOf(user.getVehicleCombustion()));

		return startRequest(RequestType.RequestTypeUpdateAccount, callback, urlParams, 0, null);
	}

	public static WebServiceRequest changePassword(String oldPassword, String newPassword, String email, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The payload order is email|oldPassword|newPassword, so the email comes first even though
		// it is the third argument.
		urlParams.put("data", getBase64Encoded(email, oldPassword, newPassword));
		return startRequest(RequestType.RequestTypeChangePassword, callback, urlParams, 0, null);
	}

	public static WebServiceRequest uploadImage(byte[] image, WebServicesCallback callback) {

		// The image bytes go into ServiceRequest.data, and no URL parameters are sent.
		return startRequest(RequestType.RequestTypeUploadImage, callback, image, 0);
	}

	public static WebServiceRequest downloadImage(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeDownloadImage, callback, 0);
	}

	public static WebServiceRequest getUserAccount(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetUserAccount, callback, 0);
	}

	public static WebServiceRequest getUserExperience(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetUserExperience, callback, 0);
	}

	public static WebServiceRequest forgotPassword(String email, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The email is sent as given here, whereas resendActivationLink Base64-encodes it;
		// changing one does not change the other.
		urlParams.put("email", email);
		return startRequest(RequestType.RequestTypeForgotPassword, callback, urlParams, 0, null);
	}

	public static WebServiceRequest resendActivationLink(String email, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// A single field is encoded with no separator added, since the trailing pipe is removed
		// again.
		urlParams.put("email", getBase64Encoded(email));
		return startRequest(RequestType.RequestTypeResendActivationEmail, callback, urlParams, 0, null);
	}

	public static WebServiceRequest newTrip(Trip tripData, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Concatenating with "" turns the numeric id into its decimal string.
		urlParams.put("tripid", "" + tripData.getId());
		// Both dates are sent as ISO 8601 strings produced by UtilsDate.
		urlParams.put("datestart", UtilsDate.formatISO8601(tripData.getStartDate()));
		urlParams.put("dateend", UtilsDate.formatISO8601(tripData.getEndDate()));
		urlParams.put("globalscore", String.valueOf(tripData.getScoreGlobal()));
		urlParams.put("scorecornering", String.valueOf(tripData.getScoreTurns()));
		urlParams.put("scoreacceleration", String.valueOf(tripData.getScoreAcceleration()));
		urlParams.put("scorebreaking", String.valueOf(tripData.getScoreBraking()));
		urlParams.put("distance", String.valueOf(tripData.getTotalDistance()));

		return startRequest(RequestType.RequestTypeNewTrip, callback, urlParams, 0, null);
	}

	public static WebServiceRequest deleteTrip(Trip tripData, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The email comes from the logged-in user in LoginManager, not from the trip.
		urlParams.put("email", LoginManager.getUserName());
		urlParams.put("tripid", "" + tripData.getId());

		return startRequest(RequestType.RequestTypeDeleteTrip, callback, urlParams, 0, null);
	}

	public static WebServiceRequest setTripData(Trip tripData, WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeSetTripData, callback, 0);
	}

	public static WebServiceRequest getTripData(Trip tripData, WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetTripData, callback, 0);
	}

	public static WebServiceRequest getUserTrips(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetUserTrips, callback, 0);
	}

	public static WebServiceRequest getScoreTexts(Date lastUpdated, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// lastUpdated is sent as an ISO 8601 string.
		urlParams.put("lastupdated", UtilsDate.formatISO8601(lastUpdated));
		return startRequest(RequestType.RequestTypeGetScoreTexts, callback, urlParams, 0, null);
	}

	/**
	 * Overload for views that need no friend: it passes an empty friendId, which the other
	 * overload drops unless idView is 3.
	 */
	public static WebServiceRequest getNewsFeed(int idView, int page, WebServicesCallback callback) {
		return getNewsFeed(idView, page, "", callback);
	}

	public static WebServiceRequest getNewsFeed(int idView, int page, String friendId, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The page size is fixed at five items, and the page argument is sent unchanged as offset,
		// e.g. page 2 gives offset "2".
		urlParams.put("limit", "" + 5);
		urlParams.put("offset", "" + page);
		urlParams.put("idView", "" + idView);

		// Only view 3 carries friendId; for any other view the value is dropped even if one is
		// given.
		if (idView == 3) {
			urlParams.put("friendId", friendId);
		}

		return startRequest(RequestType.RequestTypeGetNewsFeed, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getFriendsList(WebServicesCallback callback) {
		return startRequest(RequestType.RequestTypeGetFriendsList, callback, 0);
	}

	public static WebServiceRequest getNewFriendRequests(WebServicesCallback callback) {
		return startRequest(RequestType.RequestTypeGetNewFriendRequests, callback, 0);
	}

	public static WebServiceRequest getFindFriendsList(String facebookToken, String googlePlusToken, WebServicesCallback callback) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The two social tokens are joined as "first|second" before encoding. A null token becomes
		// an empty slot, e.g. (null, "t") encodes "|t".
		urlParams.put("data", getBase64Encoded(facebookToken, googlePlusToken));
		return startRequest(RequestType.RequestTypeGetFindFriendsList, callback, urlParams, 0, null);
	}

	public static WebServiceRequest sendFriendRequest(Person user, WebServicesCallback callback) {
		// Defaults the origin to friendRequesttypeInternal, which is sent as 0.
		return sendFriendRequest(user, callback, FriendRequestType.friendRequesttypeInternal);
	}

	public static WebServiceRequest sendFriendRequest(Person user, WebServicesCallback callback, FriendRequestType origin) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("userId", user.getUserId());
		Log.d("friends", "userId --> " + user.getUserId());
		// origin.type is the enum's private int; nested types share the outer class, so it is
		// readable here.
		urlParams.put("origin", "" + origin.type);
		Log.d("friends", "origin --> " + origin.type);
		// appId is added only when a context exists and the app_id string resource is non-empty;
		// otherwise the request goes without it.
		if (Application.getContext() != null) {
			String appId = Application.getContext().getResources().getString(R.string.app_id);
			if (!appId.isEmpty()) {
				Log.d("gcm", "appid --> " + appId);
				urlParams.put("appId", appId);
			}
			else {
				Log.d("gcm", "appid IS NULL");
			}
		}
		return startRequest(RequestType.RequestTypeSendFriendRequest, callback, urlParams, 0, null);
	}

	public static WebServiceRequest searchFriendsRequest(String text, WebServicesCallback callback) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("search", text);
		return startRequest(RequestType.RequestTypeSearchFriendsByText, callback, urlParams, 0, null);
	}

	public static WebServiceRequest acceptFriendRequest(Person user, WebServicesCallback callback) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("userId", user.getUserId());
		return startRequest(RequestType.RequestTypeAcceptFriendRequest, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getTripPoints(Trip tripData, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Sends the same score, distance and trip id fields as newTrip, but without the dates.
		urlParams.put("globalscore", String.valueOf(tripData.getScoreGlobal()));
		urlParams.put("scorecornering", String.valueOf(tripData.getScoreTurns()));
		urlParams.put("scoreacceleration", String.valueOf(tripData.getScoreAcceleration()));
		urlParams.put("scorebreaking", String.valueOf(tripData.getScoreBraking()));
		urlParams.put("distance", String.valueOf(tripData.getTotalDistance()));
		urlParams.put("tripid", ""+tripData.getId());
		return startRequest(RequestType.RequestTypeGetTripPoints, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getStoredTripsPoints(long[] tripIds, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Arrays.toString gives "[12, 34]" for {12, 34}, and removing the spaces sends "[12,34]".
		// An empty array sends "[]" and a null array sends "null".
		urlParams.put("ids", Arrays.toString(tripIds).replaceAll(" ", ""));
		return startRequest(RequestType.RequestTypeGetStoredTripPoints, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getBadges(int[] ids, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ids", Arrays.toString(ids).replaceAll(" ", ""));
		// The badge ids use the same bracketed format as getStoredTripsPoints; density is the
		// screen density name from Application.
		urlParams.put("density", Application.getDensityName());
		return startRequest(RequestType.RequestTypeGetBadges, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getAllBadgesIds(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetAllBadgesIds, callback, 0);
	}

	public static WebServiceRequest getNotifications(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetNotifications, callback, 0);
	}

	public static WebServiceRequest getFriendProfile(String friendId, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("friendId", friendId);

		return startRequest(RequestType.RequestTypeGetFriendProfile, callback, urlParams, 0, null);
	}

	public static WebServiceRequest updateDeviceData(String deviceToken, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();
		// deviceType is always "Android", and deviceToken is sent exactly as given.
		urlParams.put("deviceType", "Android");
		Log.d(TAG, "deviceType --> Android");
		urlParams.put("deviceToken", deviceToken);
		Log.d(TAG, "deviceToken --> " + deviceToken);

		return startRequest(RequestType.RequestTypeUpdateDeviceData, callback, urlParams, 0, null);
	}

	public static WebServiceRequest unfriend(Person user, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		// For this endpoint the user id goes under the key friendId, not under userId as in
		// acceptFriendRequest.
		urlParams.put("friendId", user.getUserId());
		Log.d("unfriend", "friend.getUserId() --> " + user.getUserId());

		return startRequest(RequestType.RequestTypeUnfriend, callback, urlParams, 0, null);
	}

	public static WebServiceRequest contentShared(ShareType shareType, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		// An enum's toString is its constant name, so type is "app", "score" or "badge".
		urlParams.put("type", shareType.toString());

		return startRequest(RequestType.RequestTypeContentShared, callback, urlParams, 0, null);
	}

	public static WebServiceRequest sendFeedback(Context context, String text, String email, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		Log.d("sendFeedback", "************************");

		// Sends the app id from Config, the app version for the given context, the fixed device
		// "Android" and the text.
		urlParams.put("appId", Config.APP_ID);
		Log.d("sendFeedback", Config.APP_ID);
		urlParams.put("version", UtilsApplication.getAppVersionOnly(context));
		Log.d("sendFeedback", "version --> " + UtilsApplication.getAppVersionOnly(context));
		urlParams.put("device", "Android");
		Log.d("sendFeedback", "device --> Android");
		urlParams.put("text", text);
		Log.d("sendFeedback", "text --> " + text);

		// email is optional
		if (email != null && !email.isEmpty()) {
			// The email is Base64-encoded on its own, the same way resendActivationLink does it.
			urlParams.put("email", getBase64Encoded(email));
			Log.d("sendFeedback", "email --> " + getBase64Encoded(email));
		}

		Log.d("sendFeedback", "************************");

		return startRequest(RequestType.RequestTypeSendFeedback, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getAxaApps(WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		// Sends the configured app id and the current language code.
		urlParams.put("appId", Config.APP_ID);
		Log.d("getAxaApps", "appId --> " + Config.APP_ID);
		urlParams.put("language", UtilsLanguage.getCurrentLanguageCode());
		Log.d("getAxaApps", "language --> " + UtilsLanguage.getCurrentLanguageCode());
		Log.d("getAxaApps", "country --> " + UtilsLanguage.getCurrentCountryCode());

		return startRequest(RequestType.RequestTypeGetAxaApps, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getTermsAndConditions(WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("appId", Config.APP_ID);
		Log.d("termsConditions", "appId --> " + Config.APP_ID);
		// The language is read once so the parameter and the file name below use the same value.
		final String language = UtilsLanguage.getCurrentLanguageCode();
		urlParams.put("language", language);
		Log.d("termsConditions", "language --> " + language);

		/*
		 * File name of the locally saved html, used for the eTag check
		 */

		String filenameTerms;
		// The have_same_languages resource decides whether the country is part of the file name.
		// With it, language "es" and country "MX" give "TermsAndConditions_es_mx.html"; without it
		// the name is "TermsAndConditions_es.html". Application.getContext() is dereferenced
		// without the null check that sendFriendRequest makes.
		if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)) {

			filenameTerms = "TermsAndConditions" + "_" + language + "_" + UtilsLanguage.getCurrentCountryCode().toLowerCase() + ".html";
		}

		else {

			filenameTerms = "TermsAndConditions" + "_" + language + ".html";
		}

		return startRequest(RequestType.RequestTypeGetTermsAndConditions, callback, urlParams, 0, filenameTerms);
	}

	public static WebServiceRequest getPrivacy(WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("appId", Config.APP_ID);
		Log.d("termsConditions", "appId --> " + Config.APP_ID);
		final String language = UtilsLanguage.getCurrentLanguageCode();
		urlParams.put("language", language);
		Log.d("termsConditions", "language --> " + language);

		String filenamePrivacy;
		// Same pattern as getTermsAndConditions with a DataPrivacy prefix, e.g.
		// "DataPrivacy_es_mx.html" or "DataPrivacy_es.html".
		if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)) {

			filenamePrivacy = "DataPrivacy" + "_" + language + "_" + UtilsLanguage.getCurrentCountryCode().toLowerCase() + ".html";
		}

		else {

			filenamePrivacy = "DataPrivacy" + "_" + language + ".html";
		}

		// The file name reaches WebServiceRequest as the ServiceRequest's eTagFilename.
		return startRequest(RequestType.RequestTypeGetPrivacy, callback, urlParams, 0, filenamePrivacy);
	}

	public static WebServiceRequest getCommunitySettings(int settingType, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("settingType", "" + settingType);

		return startRequest(RequestType.RequestTypeGetCommunitySettings, callback, urlParams, 0, null);
	}

	public static WebServiceRequest setCommunitySettings(int idSetting, int userSetting, int userSettingValue, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		// The parameter names differ from the argument names: idSetting is sent as type,
		// userSetting as id and userSettingValue as value.
		urlParams.put("type", "" + idSetting);
		urlParams.put("id", "" + userSetting);
		urlParams.put("value", "" + userSettingValue);

		return startRequest(RequestType.RequestTypeSetCommunitySettings, callback, urlParams, 0, null);
	}

	public static WebServiceRequest newSocialEventRequest(int idEvent, int action, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		// action is sent under idAction and the event under idEvent.
		urlParams.put("idAction", "" + action);
		urlParams.put("idEvent", "" + idEvent);

		return startRequest(RequestType.RequestTypenewSocialEventRequest, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getSharesOrLikesPeople(int idEvent, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("idEvent", "" + idEvent);

		return startRequest(RequestType.RequestTypeGetPeopleLikes, callback, urlParams, 0, null);
	}

	public static WebServiceRequest deleteUserAccount(String userId, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("userId", userId);

		return startRequest(RequestType.RequestTypeDeleteUserAccount, callback, urlParams, 0, null);
	}

	public static WebServiceRequest getContestAcceptance(WebServicesCallback callback) {

		return startRequest(RequestType.RequestTypeGetContestAcceptance, callback, 0);
	}

	public static WebServiceRequest setContestAcceptance(boolean hasAccepted, String email, WebServicesCallback callback) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		// The flag is sent as 1 or 0. The email is concatenated with "", so a null email is sent
		// as the text "null".
		urlParams.put("HasAccepted", "" + (hasAccepted ? 1 : 0));
		urlParams.put("email", "" + email);

		return startRequest(RequestType.RequestTypeSetContestAcceptance, callback, urlParams, 0, null);
	}

	/**
	 * Overload for requests with neither parameters nor a body.
	 */
	private static WebServiceRequest startRequest(RequestType requestType, WebServicesCallback callback, int retry) {
		return startRequest(requestType, callback, null, null, retry, null);
	}

	/**
	 * Overload for parameter-only requests; eTagDocName is non-null only for the terms and privacy
	 * documents.
	 */
	private static WebServiceRequest startRequest(RequestType requestType, WebServicesCallback callback, HashMap<String, String> urlParams, int retry,
												  String eTagDocName) {
		return startRequest(requestType, callback, urlParams, null, retry, eTagDocName);
	}

	/**
	 * Overload for a raw body with no parameters.
	 */
	private static WebServiceRequest startRequest(RequestType requestType, WebServicesCallback callback, byte[] byteData, int retry) {
		return startRequest(requestType, callback, null, byteData, retry, null);
	}

	/**
	 * The one place a request is built. The ServiceRequest gets the type, callback, params, body,
	 * retry count and eTag file name. A new WebServiceRequest is created for each call, so
	 * requests never share an instance, and the returned object is the caller's handle on the
	 * started request.
	 */
	private static WebServiceRequest startRequest(RequestType requestType, WebServicesCallback callback, HashMap<String, String> urlParams, byte[] byteData, int retry,
												  String eTagDocName) {

		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.type = requestType;
		serviceRequest.callback = callback;
		serviceRequest.params = urlParams;
		serviceRequest.data = byteData;
		serviceRequest.retries = retry;
		serviceRequest.eTagFilename = eTagDocName;

		WebServiceRequest wsr = new WebServiceRequest();
		wsr.startRequest(serviceRequest);
		return wsr;
	}

	/**
	 * Joins the strings with "|", treating null as empty, then drops the trailing separator: ("a",
	 * "b") becomes "a|b", which encodes as "YXxi". At least one string is required; with none,
	 * props is empty and the substring call throws StringIndexOutOfBoundsException.
	 */
	private static String getBase64Encoded(String... strings) {

		StringBuilder stringBuilder = new StringBuilder();

		for (String string : strings) {

			if (string == null) {
				string = "";
			}
			stringBuilder.append(string);
			stringBuilder.append("|");
		}

		String props = stringBuilder.toString();
		// Removes the separator that the loop appended after the last element.
		props = props.substring(0, props.length() - 1);

		// Base64.DEFAULT inserts newline characters into its output, so they are stripped to keep
		// the value on one line. getBytes uses the platform default charset.
		return Base64.encodeToString(props.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
	}

	/**
	 * Maps numeric service codes to named errors. Each code is distinct, so getByCode finds at
	 * most one match.
	 */
	public enum ServiceError {
		ServiceErrorNone(0),
		ServiceErrorConnection(1),
		ServiceErrorInvalidResponse(2),
		ServiceErrorRequestRunning(3),
		ServiceErrorServerError(500),
		ServiceErrorMissingParameter(4010),
		ServiceErrorAuthentication(4011),

		ServiceErrorAuthorization(4012),
		ServiceErrorTokenKO(4013),
		ServiceErrorTokenExpired(4014),
		ServiceErrorTokenNotProvided(4016),
		ServiceErrorTokenDoesntExist(4017),

		ServiceErrorAccessDenied(4018),
		ServiceErrorNoEntities(4019),
		ServiceErrorNoPeriod(4020),
		ServiceErrorExistingMail(4021),
		ServiceErrorExistingNick(4022),

		ServiceErrorInvalidLanguage(4023),
		ServiceErrorInvalidVehicleType(4024),
		ServiceErrorInvalidNewsletter(4025),
		ServiceErrorNoImageToDownload(4026),

		ServiceErrorInvalidStartDate(4027),
		ServiceErrorInvalidEndDate(4028),
		ServiceErrorInvalidGlobalScore(4029),
		ServiceErrorInvalidCornering(4030),
		ServiceErrorInvalidBraking(4031),
		ServiceErrorInvalidAccelerat(4032),

		ServiceErrorInvalidTagID(4033),
		ServiceErrorNoTripForUser(4034),
		ServiceErrorInvalidTripID(4035),
		ServiceErrorTripAlreadyExists(4036),

		ServiceErrorEmailDoesNotExist(4037),
		ServiceErrorInvalidTripData(4038),
		ServiceErrorMissingColor(4039),
		ServiceErrorGenericError(4040),
		ServiceErrorInvalidPassword(4041),

		ServiceErrorSavingDataError(4042),
		ServiceErrorUserNotFound(4043),
		ServiceErrorInvalidDistance(4044),
		ServiceErrorInvalidDate(4045),

		ServiceErrorInvalidEmail(4046),
		ServiceErrorInvalidParameter(4047),
		ServiceErrorInvalidSocialUser(4048),
		ServiceErrorMissingUserId(4057),

		ServiceErrorMissingAppId(4058),
		ServiceErrorIncorrectAppId(4059),
		ServiceErrorSocialNetworkError(4068),
		ServiceErrorInvalidParameters(4069),

		ServiceErrorAccountNoActivated(4081),
		ServiceErrorMissingDevice(4085),
		ServiceErrorMissingFeedbackText(4089),
		ServiceErrorAccountAlreadyActivate(4093);

		private int value;

		ServiceError(int value) {

			this.value = value;
		}

		public int getCode() {

			return value;
		}

		/**
		 * Linear scan over all constants. Any code not listed, e.g. 4999, comes back as
		 * ServiceErrorInvalidResponse rather than null.
		 */
		public static ServiceError getByCode(int value) {

			for (ServiceError serviceError : ServiceError.values()) {

				if (serviceError.value == value) {
					return serviceError;
				}
			}
			return ServiceErrorInvalidResponse;
		}
	}

	/**
	 * Each endpoint carries a POST flag and a service name, read through usePost() and
	 * serviceName(). The constant is also handed back in callbacks, as the token-renewal failure
	 * does with RequestTypeLogin.
	 */
	public enum RequestType {

		// Profile Request
		RequestTypeLogin(false, "login"),
		RequestTypeChangePassword(true, "changepassword"),
		RequestTypeForgotPassword(false, "forgottenpasword"),
		RequestTypeNewAccount(true, "newaccount"),
		RequestTypeUpdateAccount(true, "updateaccount"),
		RequestTypeUploadImage(true, "uploadimage"),
		RequestTypeDownloadImage(false, "downloadimage"),
		RequestTypeGetUserAccount(false, "getuseraccount"),
		RequestTypeGetUserExperience(false, "getUserExperience"),

		// Trips Requests
		RequestTypeNewTrip(true, "newtrip"),
		RequestTypeDeleteTrip(true, "deletetrip"),
		RequestTypeSetTripData(true, "-updatetripdata"),
		RequestTypeGetTripData(false, "-getusertripsdata"),
		RequestTypeGetUserTrips(false, "getusertrips"),

		// Strings from score requests
		RequestTypeGetScoreTexts(false, "getRecommendationTexts"),

		// Friends requests
		RequestTypeGetFriendsList(false, "getFriendsList"),
		RequestTypeGetNewFriendRequests(false, "getNewFriendRequests"),
		RequestTypeGetFindFriendsList(false, "getFindFriendsList"),
		RequestTypeSendFriendRequest(true, "sendFriendRequest"),
		RequestTypeAcceptFriendRequest(true, "acceptFriendRequest"),

		RequestTypeGetTripPoints(false, "getTripExperiencePoints"),
		RequestTypeGetStoredTripPoints(false, "getStoredTripsExperiencePoints"),
		RequestTypeGetBadges(false, "getBadges2"),
		RequestTypeGetAllBadgesIds(false, "getAllBadgesIds"),
		RequestTypeGetNotifications(false, "getNotifications"),
		RequestTypeGetFriendProfile(false, "getCommunityUserProfile"),
		RequestTypeUnfriend(true, "unfriendRequest"),

		RequestTypeUpdateDeviceData(true, "updateDeviceData"),
		RequestTypeContentShared(true, "share"),
		RequestTypeSearchFriendsByText(false, "searchuseraccount"),

		// Feedback requests
		RequestTypeSendFeedback(true, "qualityfeedback/create"),

		RequestTypeGetAxaApps(true, "GetApplicationsList"),
		RequestTypeGetTermsAndConditions(true, "getTermsAndConditions"),
		RequestTypeGetPrivacy(true, "getPrivacy"),

		// Timeline requests
		RequestTypeGetNewsFeed(false, "getTimeLineEvents"),
		RequestTypeGetCommunitySettings(false, "getTimeLineUserSettings"),
		RequestTypeSetCommunitySettings(true, "setTimeLineUserSettings"),
		RequestTypenewSocialEventRequest(true, "newTimeLineInteractedSocialEvent"),
		RequestTypeGetPeopleLikes(false, "getTimeLineInteractedSocialEvent"),
		RequestTypeDeleteUserAccount(true, "deleteAccount"),
		RequestTypeResendActivationEmail(true, "ResendActivationEmail"),

		// Contest validation
		RequestTypeGetContestAcceptance(false, "GetContestAcceptance"),
		RequestTypeSetContestAcceptance(true, "SetContestAcceptance");

		private boolean usePost;
		private String serviceName;

		RequestType(boolean usePost, String serviceName) {

			this.usePost = usePost;
			this.serviceName = serviceName;
		}

		public String serviceName() {

			return serviceName;
		}

		public boolean usePost() {

			return usePost;
		}
	}

	/**
	 * Origin of a friend request; its type value, 0 or 1, is what sendFriendRequest sends as
	 * origin.
	 */
	public enum FriendRequestType {
		friendRequesttypeInternal(0),
		getFriendRequesttypeFacebook(1);

		private int type;

		FriendRequestType(int value) {
			type = value;
		}
	}

	/**
	 * Kinds of shared content; contentShared sends the constant's name as its type.
	 */
	public enum ShareType{
		app,
		score,
		badge
	}
}
