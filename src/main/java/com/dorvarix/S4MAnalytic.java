package com.dorvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvarix.api.S4MAnalyticApi;
import com.dorvarix.api.S4MUserSession;
import com.dorvarix.callback.S4MAnalyticCallBack;
import com.dorvarix.model.S4MActionDataObject;
import com.dorvarix.model.S4MBrowsingDataObject;
import com.dorvarix.model.S4MDataObject;
import com.dorvarix.model.S4MLeadDataObject;
import com.dorvarix.model.S4MPurchaseDataObject;
import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.S4MSearchDataObject;
import com.dorvarix.model.S4MShareDataObject;
import com.dorvarix.model.S4MSubscriptionDataObject;
import com.dorvarix.model.S4MUnSubscriptionDataObject;
import com.dorvarix.model.S4MUserDataObject;
import com.dorvarix.model.ServiceStatus;
import com.dorvarix.sevices.S4MAnalyticConstants;
import com.dorvarix.utils.Logr;
import com.dorvarix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * S4M Analytic services
 */
public class S4MAnalytic {

	// Preference name
	private static final String PREFS_NAME = "S4M_Shared_Prefs";
	private int mTrackStatus = SESSION_STATE_NOT_INITIALIZED;
	private static S4MAnalytic instance = null;
	private Context mContext;
	private static final int SESSION_STATE_NOT_INITIALIZED = 0;
	private static final int SESSION_STATE_INITIALIZED = 1;
	private static final int SESSION_TRACK_INSTALL = 11;
	private int mTarckingMode = SESSION_TRACK_INSTALL;
	private static final int SESSION_TRACK_OPEN = 22;
	private static final int SESSION_TRACK_UPDATE = 33;

	private CheckingDateThread mCheckingDateThread;
	private static String SESSION_NOT_AVAILABLE = "Session must be intialized use init method";
	private String token;
	private S4MAnalyticConstants.LocalEnv mConfigEnv;
	private String mTrackId;
	private boolean mEnableHttps;
	private boolean mEnableDebugMode;
	private S4MCacheProcess mCacheProcess;
    private String mFaceBookAttrId;


	private int sessionKeepAlive;

	// Session life time in milliseconds
	private int mLifeSession;

	private float latitude = -1;
	private float longitude = -1;

	private String mUserAgent;

	private String AppUserID;

	private String mOpenUDID, mIDFV, mIDFA, mTRUSTeID, mOpenIDFA, mAdTruthID;

	private S4MAnalyticCallBack mInstallEventCallBack = null;
	

	private S4MAnalytic(Context context) {
		this.mContext = context;
		this.mCacheProcess = new S4MCacheProcess( mContext);
	}
	



	/**
	 * Set install event callBack
	 * 
	 * @param callBack
	 */
	public void setInstallEventCallBack(S4MAnalyticCallBack callBack) {
		this.mInstallEventCallBack = callBack;
	}

	/**
	 * Gets the single instance associated with the class and is dependent of
	 * the context.
	 * 
	 * @param context
	 *            The application context.
	 * @return the single instance associated with the class.
	 */
	public static synchronized S4MAnalytic getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		// The first context passed is kept for the life of the instance. Later calls ignore their
		// context.
		if (instance == null) {
			instance = new S4MAnalytic(context);
		}
		return instance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Initializes the session with the given track id.
	 * 
	 * @param trackId
	 *            the track id, mandatory
	 */
	public void initWithTrackId(String trackId,
			S4MAnalyticConstants.LocalEnv configEnv, boolean enableDebug,
			boolean isHttps) {
		initWithTrackId(trackId, configEnv, enableDebug, isHttps, null);
	}

	/**
	 * Initializes the session with the given track id.
	 * 
	 * @param trackId
	 *            the track id, mandatory
	 */
	public void initWithTrackId(String trackId,
			S4MAnalyticConstants.LocalEnv configEnv, boolean enableDebug,
			boolean isHttps, S4MAnalyticCallBack callBack) {
		if (mContext == null) {
			Logr.e("context cannot be null");
			return;
		} else if (trackId == null) {
			Logr.e("trackId cannot be null");
			return;
		} else if (trackId.length() == 0) {
			Logr.e("trackId invalid");
			return;
		} else {

			// instance is always set once this object exists through getInstance, so debug mode
			// and HTTPS are taken from the arguments.
			if (instance != null) {
				mEnableDebugMode = enableDebug;
				Logr.initLogr(mEnableDebugMode);
				mEnableHttps = isHttps;

			}
			this.setTrackId(trackId);
			this.setConfigEnv(configEnv);
			if (callBack != null) {
				this.setInstallEventCallBack(callBack);
			}

			mTrackStatus = SESSION_STATE_INITIALIZED;

			// create new instance of S4MCacheProcess class according to the
			// users information
			if (mCacheProcess == null) {
				mCacheProcess = new S4MCacheProcess( mContext);
			}
			if (mCacheProcess != null) {
				mCacheProcess.setTrackId(trackId);
				mCacheProcess.setConfigEnv(configEnv);
				mCacheProcess.setEnableHttps(mEnableHttps);
			}

			// get user agent
			WebView webView = new WebView(mContext);
			WebSettings webSetting = webView.getSettings();
			mUserAgent = webSetting.getUserAgentString();

			// start service:
			this.startService(mContext);

		}

	}

	/**
	 * Starts a new service for sending request
	 * 
	 * @param context
	 */

	private void startService(Context context) {
		Intent intent = new Intent(context, S4MService.class);
		context.startService(intent);
	}

	/**
	 * Stop the services
	 * 
	 * @param context
	 */
	private void stopService(Context context) {
		Intent intent = new Intent(context, S4MService.class);
		context.stopService(intent);

	}

	/**
	 * Add mobile user device information . User , Let, Long
	 * 
	 * @param headersParams
	 */

	@SuppressLint("NewApi")
	private void initDataParams(HashMap<String, String> headersParams) {

		// Post Date|eventDate
		String eventDate = Utils.getDatetime();
		if (eventDate != null) {
			headersParams.put("ea", eventDate);
		}

		// eventApp version
		if (mContext != null) {
			String eventApp = Utils.getVerisonName(mContext );
			if (eventApp != null) {
				headersParams.put("eb", eventApp);
			}
		}

		// devUserAgent
		String devUserAgent = mUserAgent;
		headersParams.put("da", devUserAgent);

		// devModel
		if (headersParams != null) {
			String devModel = Utils.getDeviceMark();
			headersParams.put("db", devModel);
		}
		// device model name
		if (headersParams != null) {
			String devName = Utils.getDeviceModel();
			headersParams.put("dc", devName);
		}

		// Screen Information / devScreenWidth / devScreenHeight /
		if (headersParams != null) {
			Point point = Utils.getRealScreenSize(mContext );
			if (point != null) {
				int width = point.x;
				int height = point.y;
				headersParams.put("dd", String.valueOf(width));
				headersParams.put("de", String.valueOf(height));
			}

		}
		String devPixelRatio = String.valueOf(Utils.getDeviceRatio(mContext ));
		headersParams.put("df", devPixelRatio);

		// Device build Date

		if (headersParams != null) {
			long time = android.os.Build.TIME;
			Date date = new Date(time);
			String buildDate = Utils.getDatetime(date);
			headersParams.put("dg", buildDate);
		}

		// Device user language

		String devLange = Locale.getDefault().getLanguage();
		if (devLange != null) {
			headersParams.put("dh", devLange);
		}

		// device Platform
		headersParams.put("di", "Android");
		// osv device Platform Version
		headersParams.put("dj", android.os.Build.VERSION.RELEASE);

		// device build number
		if (headersParams != null) {
			String devBuild = Utils.getDeviceOsBuild();
			headersParams.put("dk", devBuild);
		}
		// eventLatitude& eventLongitude
		this.initLatLongParams(headersParams);
		// eventExternalProfileId
		if (getToken() != null) {
			if (headersParams != null) {
				headersParams.put("ue", getToken());
			}
		}

		// request uniqueId /requestId
		String requestId = Utils.SHA1FromEmpty();
		// Each request carries a value produced by Utils.SHA1FromEmpty under the key em.
		headersParams.put("em", requestId);

		// Post Date|API Version
		headersParams.put("el", "2.2");

		// User / uu / applicationStoreCountryCode
		if (mContext != null) {
			String applicationStoreCountryCode = Utils
					.getAppStoreCountryCode(mContext );
			if (applicationStoreCountryCode != null) {
				headersParams.put("uu", applicationStoreCountryCode);
			}
		}
		// User / ut / IDFV
		if (mIDFV != null) {
			headersParams.put("ut", mIDFV);
		}

		// User / ub / IDFA
		if (mIDFA != null) {

			headersParams.put("ub", mIDFA);
		}
		// User / uv / TrusteID
		if (mTRUSTeID != null) {
			headersParams.put("uv", mTRUSTeID);
		}
		// User / uw / openUdId
		if (mOpenUDID != null) {
			headersParams.put("uw", mOpenUDID);
		}
		// User / ux / OpenIdfa
		if (mOpenIDFA != null) {
			headersParams.put("ux", mOpenIDFA);
		}
		// User / uac / uac
		if (mAdTruthID != null) {
			headersParams.put("uac", mAdTruthID);
		}

	}

	/**
	 * Add Install params
	 * 
	 * @param headersParams
	 */

	@SuppressLint("DefaultLocale")
	private void AddInstallParams(HashMap<String, String> headersParams) {
		// requestUserAgentAcceptEncoding
		headersParams.put("dm", "gzip");

		// requestUserAgentAcceptCharset
		Charset defaultCharset = Charset.defaultCharset();

		// The lower-casing uses the default locale.
		String name = defaultCharset.displayName().toLowerCase();
		if (name != null) {
			headersParams.put("dn", name);
		}
		// device Carrier
		if (headersParams != null) {
			String carrier = Utils.getDeviceCarrier(mContext );
			headersParams.put("do", carrier);
		}
		// devNetwork
		if (headersParams != null) {
			String networkOperator = Utils.getNetworkOperator(mContext );
			headersParams.put("dp", networkOperator);
		}

	}

	/**
	 * Track Auto Event Install: called if the sdk work in foreground
	 */
	public void autoTrackInstall(boolean isForeground) {
		if (this.checkServiceWithoutActivation()) {

			SharedPreferences settings = S4MAnalytic.getSharedPreferences(mContext );

			// With no stored flag this is a first run. The flag becomes false only after the
			// install event has been built in startTrackAutoEvents.
			boolean firstRun = settings.getBoolean("firstrun", true);
			String applicationVersion = Utils.getVerisonName(mContext );

			if (firstRun) {
				Logr.i("First run then call onInstall");
				if (applicationVersion != null) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("app_version", applicationVersion);
					editor.commit();
				}
				mTarckingMode = SESSION_TRACK_INSTALL;

			} else {
				String storedVersionInfo = settings.getString("app_version",
						null);

				// An existing install with no stored version is treated as an update, like a
				// version change. The versions are compared without regard to case.
				if (storedVersionInfo == null) {
					mTarckingMode = SESSION_TRACK_UPDATE;
				} else if (!storedVersionInfo
						.equalsIgnoreCase(applicationVersion)) {
					mTarckingMode = SESSION_TRACK_UPDATE;

				} else {
					mTarckingMode = SESSION_TRACK_OPEN;

				}
			}

			// When tracking is off, install and update events are dropped. An open is only recorded
			// as pending in open_request_on_cache, so activateTracking can send it later.
			if (!isTrackingActivated()) {

				switch (mTarckingMode) {

				case SESSION_TRACK_INSTALL:
					break;

				case SESSION_TRACK_OPEN:
					// keep the open request until tracking is activated
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("open_request_on_cache", true);
					editor.commit();
					break;

				case SESSION_TRACK_UPDATE:

					break;

				}

			} else {

				startTrackAutoEvents(mTarckingMode);
			}

		}

	}

	

	/**
	 * 
	 * Track Purchase with the custom params
	 * 
	 * @param purchaseDataObject
	 *            : the purchase parameters
	 */

	public void trackPurchase(S4MPurchaseDataObject purchaseDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();
			S4MAnalyticEvents.initPurchaseTracking(headersParams,
					purchaseDataObject);

			this.initLatLongParams(headersParams);
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.purchase);
		}

	}

	/**
	 * 
	 * Track subscription
	 */
	public void trackSubscription() {
		trackSubscription(null);
	}

	/**
	 * Track subscription with extra params
	 * 
	 * @param subscriptionDataObject
	 *            : the subscription parameters Subscription#uz
	 *            #subscriptionData
	 */

	public void trackSubscription(S4MDataObject subscriptionDataObject) {
		S4MSubscriptionDataObject dataObject = new S4MSubscriptionDataObject();
		if (subscriptionDataObject != null
				&& subscriptionDataObject.getJsonData() != null)
			dataObject.setJsonData(subscriptionDataObject.getJsonData());
		trackSubscription(dataObject);
	}

	/**
	 * Track subscription with extra params
	 * 
	 * @param subscriptionDataObject
	 *            : the subscription parameters Subscription#uz
	 *            #subscriptionData
	 */

	public void trackSubscription(
			S4MSubscriptionDataObject subscriptionDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {

			HashMap<String, String> headersParams = new HashMap<String, String>();
			S4MAnalyticEvents.initSubscriptionTracking(headersParams,
					subscriptionDataObject);
			this.initLatLongParams(headersParams);

			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.subscription);

		}

	}

	/**
	 * 
	 * Track un subscription
	 */
	public void trackUnsubscription() {
		trackUnSubscription(null);
	}

	/**
	 * 
	 * Track un subscription
	 * 
	 * @param unSubscriptionDataObject
	 *            : the order parameters
	 */
	public void trackUnSubscription(
			S4MUnSubscriptionDataObject unSubscriptionDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {

			HashMap<String, String> headersParams = new HashMap<String, String>();
			// label
			if (unSubscriptionDataObject != null
					&& unSubscriptionDataObject.getLabel() != null) {
				headersParams.put("et", unSubscriptionDataObject.getLabel());
			}
			// uz
			if (unSubscriptionDataObject != null
					&& unSubscriptionDataObject.getJsonData() != null) {
				headersParams.put("uz",
						unSubscriptionDataObject.getJsonData());
			}
			this.initLatLongParams(headersParams);
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.unsubscription);
		}
	}

	/**
	 * 
	 * Track connection
	 */
	public void trackConnection() {
		trackConnection(null);
	}

	/**
	 * 
	 * Track connection
	 * 
	 * @param S4MDataObject
	 *            : the connection parameters
	 */
	public void trackConnection(S4MDataObject S4MCustomDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();
			// uz
			if (S4MCustomDataObject != null
					&& S4MCustomDataObject.getJsonData() != null) {
				headersParams.put("uz",
						S4MCustomDataObject.getJsonData());
			}
			this.initLatLongParams(headersParams);
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.connection);
		}
	}

	/**
	 * 
	 * Track Disconnection
	 */
	public void trackDisconnection() {
		trackDisconnection(null);
	}

	/**
	 * 
	 * Track disconnection
	 * 
	 * @param S4MDataObject
	 *            : the disConnection parameters
	 */
	public void trackDisconnection(S4MDataObject S4MCustomDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {

			HashMap<String, String> headersParams = new HashMap<String, String>();

			// uz
			if (S4MCustomDataObject != null
					&& S4MCustomDataObject.getJsonData() != null) {
				headersParams.put("uz",
						S4MCustomDataObject.getJsonData());
			}
			this.initLatLongParams(headersParams);

			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.disconnection);
		}
	}

	/*
	 * Search tracking
	 * 
	 */
	public void trackSearch() {
		trackSearch(null);
	}

	/**
	 * 
	 * Track Search
	 * 
	 * @param S4MSearchDataObject
	 *            : the Search parameters
	 */
	public void trackSearch(S4MSearchDataObject searchDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();

			if (searchDataObject != null
					&& searchDataObject.getSearchQuery() != null) {
				headersParams.put("eg", searchDataObject.getSearchQuery());
			}
			// latitude and longitude
			this.initLatLongParams(headersParams);

			if (searchDataObject != null
					&& searchDataObject.getJsonData() != null) {
				headersParams.put("uz", searchDataObject.getJsonData());
			}
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.search);
		}

	}

	/**
	 * 
	 * Track action
	 */
	public void trackAction() {
		trackAction(null);
	}

	/**
	 * 
	 * Track action
	 * 
	 * @param S4MActionDataObject
	 *            : the action parameters
	 */
	public void trackAction(S4MActionDataObject actionDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();

			if (actionDataObject != null
					&& actionDataObject.getActionLabel() != null) {
				headersParams.put("eh", actionDataObject.getActionLabel());
			}

			if (actionDataObject != null && actionDataObject.getUri() != null) {
				headersParams.put("eu", actionDataObject.getUri());
			}

			// latitude and longitude
			this.initLatLongParams(headersParams);

			if (actionDataObject != null
					&& actionDataObject.getJsonData() != null) {
				headersParams.put("uz", actionDataObject.getJsonData());
			}
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.action);
		}
	}

	/*
	 * Browsing Tracking
	 */
	public void trackBrowsing() {
		trackBrowsing(null);
	}

	/**
	 * 
	 * Track browsing
	 * 
	 * @param S4MBrowsingDataObject
	 *            : the browsing parameters
	 */
	public void trackBrowsing(S4MBrowsingDataObject browsingDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {

			HashMap<String, String> headersParams = new HashMap<String, String>();

			if (browsingDataObject != null
					&& browsingDataObject.getViewTitle() != null) {
				headersParams.put("ei", browsingDataObject.getViewTitle());
			}
			if (browsingDataObject != null
					&& browsingDataObject.getViewURI() != null) {
				headersParams.put("ej", browsingDataObject.getViewURI());
			}
			// uz
			if (browsingDataObject != null
					&& browsingDataObject.getJsonData() != null) {
				headersParams.put("uz", browsingDataObject.getJsonData());
			}
			this.initLatLongParams(headersParams);
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.browsing);

		}
	}

	/*
	 * Tracking the closing event of the application: the session closed
	 * 
	 */
	public void trackClosingEvent() {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			// start tracking if S4M service id activated:
			S4MDataObject s4MCustomDataObject = new S4MDataObject();
			if (mInstallEventCallBack != null) {
				mInstallEventCallBack.onColse(s4MCustomDataObject);
			}
			HashMap<String, String> headersParams = new HashMap<String, String>();

			// uz
			if (s4MCustomDataObject != null
					&& s4MCustomDataObject.getJsonData() != null) {
				headersParams.put("uz", s4MCustomDataObject.getJsonData());
			}
			this.initLatLongParams(headersParams);
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.close);
			if (mInstallEventCallBack != null) {
				mInstallEventCallBack.closeNotified();
			}

		}
	}

	/**
	 * Track share
	 */
	public void trackShare() {
		trackShare(null);
	}

	/**
	 * Track share with extra params (URI, Label, external source)
	 * 
	 * @param S4MShareDataObject
	 *            : the Share parameters
	 */
	public void trackShare(S4MShareDataObject shareDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {

			HashMap<String, String> headersParams = new HashMap<String, String>();
			if (shareDataObject != null) {
				if (shareDataObject.getShareType() != null) {
					headersParams.put("en", shareDataObject.getShareType()
							.toString());
				} else if (shareDataObject.getShareTypeStr() != null
						&& shareDataObject.getShareTypeStr().length() > 0)
					headersParams.put("en", shareDataObject.getShareTypeStr());

			}
			if (shareDataObject != null && shareDataObject.getShareLabel() != null) {
				headersParams.put("eo", shareDataObject.getShareLabel());
			}
			if (shareDataObject != null && shareDataObject.getShareUri() != null) {
				headersParams.put("ep", shareDataObject.getShareUri());
			}
			// latitude and longitude
			this.initLatLongParams(headersParams);
			// uz
			if (shareDataObject != null
					&& shareDataObject.getJsonData() != null) {
				headersParams.put("uz", shareDataObject.getJsonData());
			}
			startTaskFromCache(headersParams, S4MAnalyticConstants.Events.share);
		}
	}

	/*
	 * Lead track
	 */
	public void trackLead() {
		trackLead(null);
	};

	/**
	 * Track lead with the extra params (external, label, URI)
	 * 
	 * @param S4MLeadDataObject
	 *            : the leads parameters
	 */
	public void trackLead(S4MLeadDataObject leadDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();

			if (leadDataObject != null && leadDataObject.getLeadLabel() != null) {
				headersParams.put("er", leadDataObject.getLeadLabel());
			}
			if (leadDataObject != null && leadDataObject.getLeadUri() != null) {
				headersParams.put("es", leadDataObject.getLeadUri());
			}
			this.initLatLongParams(headersParams);

			if (leadDataObject != null && leadDataObject.getJsonData() != null) {
				headersParams.put("uz", leadDataObject.getJsonData());
			}
			startTaskFromCache(headersParams, S4MAnalyticConstants.Events.lead);
		}
	}

	/**
	 * Track Tx deactivation
	 */
	public void trackTxDeactivation() {
		trackTxDeactivation(null);
	}

	/**
	 * 
	 * Track Tx deactivation
	 * 
	 * @param S4MDataObject
	 *            : the custom parameters
	 */
	public void trackTxDeactivation(S4MDataObject s4MDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();
			this.initLatLongParams(headersParams);
			// uz
			if (s4MDataObject != null && s4MDataObject.getJsonData() != null) {
				headersParams.put("uz", s4MDataObject.getJsonData());
			}
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.txDeactivation);
		}
	}

	/**
	 * Track Tx activation
	 */
	public void trackTxactivation() {
		trackTxactivation(null);
	}

	/**
	 * Track Tx activation
	 * 
	 * @param S4MDataObject
	 *            : the custom parameters
	 */
	public void trackTxactivation(S4MDataObject s4MDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {

			HashMap<String, String> headersParams = new HashMap<String, String>();
			this.initLatLongParams(headersParams);
			// uz
			if (s4MDataObject != null && s4MDataObject.getJsonData() != null) {
				headersParams.put("uz", s4MDataObject.getJsonData());
			}
			startTaskFromCache(headersParams,
					S4MAnalyticConstants.Events.txActivation);

		}
	}

	/**
	 * Initialize the latitude and longitude parameters if they already
	 * initialized
	 * 
	 * @param headersParams
	 */
	public void initLatLongParams(HashMap<String, String> headersParams) {
		// eventLatitude / eventLongitude
		if (headersParams != null) {
			// -1 means not set, so a coordinate that really is -1 is never sent.
			if (getLatitude() != -1) {
				headersParams.put("uf", String.valueOf(getLatitude()));
			}
			if (getLongitude() != -1) {
				headersParams.put("ug", String.valueOf(getLongitude()));
			}
		}

	}

	/**
	 * This method allows to update/create S4MB user
	 * 
	 * @param userDataObject
	 *            :
	 */
	public void updateUser(S4MUserDataObject userDataObject) {
		if (this.checkService() && this.checKAliveServiceStatus()) {
			HashMap<String, String> headersParams = new HashMap<String, String>();
			// userExternalProfileId or previous userExternalProfileId
			if (userDataObject != null && userDataObject.getUserId() != null) {
				headersParams.put("ua", userDataObject.getUserId());
			}

			// User / ut / IDFV
			if (mIDFV != null) {
				headersParams.put("ut", mIDFV);
			}

			// User / ub / IDFA
			if (mIDFA != null) {

				headersParams.put("ub", mIDFA);
			}
			// User / uv / TrusteID
			if (mTRUSTeID != null) {
				headersParams.put("uv", mTRUSTeID);
			}
			// User / uw / openUdId
			if (mOpenUDID != null) {
				headersParams.put("uw", mOpenUDID);
			}
			// User / ux / OpenIdfa
			if (mOpenIDFA != null) {
				headersParams.put("ux", mOpenIDFA);
			}
			// User / uac / uac
			if (mAdTruthID != null) {
				headersParams.put("uac", mAdTruthID);
			}
			// userFbId
			if (userDataObject != null
					&& userDataObject.getFacebookUserId() != null) {
				headersParams.put("uy", userDataObject.getFacebookUserId());
			}

			// userGoogleId
			if (userDataObject != null
					&& userDataObject.getGoogleUserId() != null) {
				headersParams.put("uaa", userDataObject.getGoogleUserId());
			}
			// userTwitterId
			if (userDataObject != null
					&& userDataObject.getTwitterUserId() != null) {
				headersParams.put("uab", userDataObject.getTwitterUserId());
			}

			// latitude and longitude
			this.initLatLongParams(headersParams);

			// userExternalProfileId
			if (getToken() != null) {
				headersParams.put("ue", getToken());
			}
			// userGender
			if (userDataObject != null && userDataObject.getGenre() != null) {
				headersParams.put("us",
						String.valueOf(userDataObject.getGenre()));
				// The gender is cleared on the caller's object after it is read, so passing the
				// same object again does not resend it.
				userDataObject.setGenre(null);

			}

			// userIsOptin
			if (userDataObject != null && userDataObject.getIsOptin() != null) {
				headersParams.put("un",
						String.valueOf(userDataObject.getIsOptin()));
			}

			// userEmail
			if (userDataObject != null && userDataObject.getEmail() != null) {
				headersParams.put("uh", userDataObject.getEmail());
			}
			// userMobile
			if (userDataObject != null && userDataObject.getPhone() != null) {
				headersParams.put("ui", userDataObject.getPhone());
			}

			// userFirstname
			if (userDataObject != null && userDataObject.getFirstname() != null) {
				headersParams.put("uj", userDataObject.getFirstname());
			}

			// userLastname
			if (userDataObject != null && userDataObject.getLastname() != null) {
				headersParams.put("uk", userDataObject.getLastname());
			}
			// userBirthdate
			if (userDataObject != null && userDataObject.getBirthday() != null)

			{
				headersParams.put("ul", userDataObject.getBirthday());
			}

			// userRss / userInterrestThematic
			if (userDataObject != null && userDataObject.getThematics() != null) {
				headersParams.put("um", userDataObject.getThematics());
			}

			// userCountry
			if (userDataObject != null && userDataObject.getCountry() != null) {
				headersParams.put("uo", userDataObject.getCountry());
			}

			// userCity
			if (userDataObject != null && userDataObject.getCity() != null) {
				headersParams.put("uq", userDataObject.getCity());
			}

			// userRegion
			if (userDataObject != null && userDataObject.getRegion() != null) {
				headersParams.put("up", userDataObject.getRegion());
			}
			// userLanguage
			if (userDataObject != null && userDataObject.getLanguage() != null) {
				headersParams.put("ur", userDataObject.getLanguage());
			}

			// uz
			if (userDataObject != null && userDataObject.getJsonData() != null) {
				headersParams.put("uz",
						userDataObject.getJsonData());
			}
			
			
			// u
			String appUserId = S4MAnalyticUtil.getCrmAppId(mContext);
			headersParams.put("u", appUserId);
			
			// eventDate
			String eventDate = Utils.getDatetime();
			if (eventDate != null) {
				headersParams.put("ea", eventDate);
			}
			

			// request uniqueId
			String requestId = Utils.SHA1FromEmpty();
			headersParams.put("em", requestId);
			

			// current time
			long timeInMiliseconds = System.currentTimeMillis();

			
			
			
			// A user update request has no event type and carries no session id, unlike events
			// queued through startTaskFromCache.
			S4MRequest request = new S4MRequest(
					S4MAnalyticConstants.RequestType.USER_UPDATE, null,
					timeInMiliseconds, headersParams);

			if (mCacheProcess != null) {
				mCacheProcess.SaveRequest(request, timeInMiliseconds);
			}

		}

	}

	/**
	 * Get user session id
	 * 
	 * @param context
	 * @return
	 */

	private String getUserSessionId(Context context) {
		// Reading the session id creates a session when none exists yet.
		S4MUserSession userSession = new S4MUserSession(context);
		if (userSession.getUserSessionId() == null) {
			userSession.initUserSession();
		}

		return userSession.getUserSessionId();

	}

	/* manage session */
	/**
	 * check status of the service: if service was intialized and activated
	 * 
	 * @return service status
	 */

	private boolean checkService() {
		if (mContext == null) {
			Logr.e("context cannot be null");
			return false;
		} else if (mTrackStatus == SESSION_STATE_NOT_INITIALIZED) {
			Logr.e(SESSION_NOT_AVAILABLE);
			return false;
		} else if (!isTrackingActivated()) {
			return false;
		} else
			return true;

	}

	/**
	 * check status of the service: if service was intialized
	 * 
	 * @return service status
	 */
	private boolean checkServiceWithoutActivation() {
		if (mContext == null) {
			Logr.e("context cannot be null");
			return false;
		} else if (mTrackStatus == SESSION_STATE_NOT_INITIALIZED) {
			Logr.e(SESSION_NOT_AVAILABLE);
			return false;
		} else
			return true;

	}

	/**
	 * Return boolean value which represent the status of the service get from
	 * previous check (Next Date liveness status)
	 * 
	 * @return
	 */
	public boolean checKAliveServiceStatus() {
		SharedPreferences settings = S4MAnalytic.getSharedPreferences(mContext );
		// This defaults to true, so events are tracked until a status check has stored false.
		boolean status = settings.getBoolean("service_status", true);
		return status;
	}

	/**
	 * To start the task : used for batch Task
	 * 
	 * @param eventsTypes
	 * @param headersParams
	 */
	private void startTaskFromCache(HashMap<String, String> headersParams,
			S4MAnalyticConstants.Events eventsTypes) {

		// Every queued event gets the app user id, the current session id, the event date and a
		// request id. A caller's values for these keys are overwritten.
		headersParams.put("u", S4MAnalyticUtil.getCrmAppId(mContext ));
		headersParams.put("s", getUserSessionId(mContext ));

		// Post Date|eventDate
		String eventDate = Utils.getDatetime();
		if (eventDate != null) {
			headersParams.put("ea", eventDate);
		}

		// request uniqueId
		String requestId = Utils.SHA1FromEmpty();
		headersParams.put("em", requestId);

		// current time
		long timeInMiliseconds = System.currentTimeMillis();

		S4MRequest request = new S4MRequest(
				S4MAnalyticConstants.RequestType.EVENT_CREATE, eventsTypes,
				timeInMiliseconds, headersParams);

		if (mCacheProcess != null) {
			mCacheProcess.SaveRequest(request, timeInMiliseconds);
		}

	}

	/**
	 * To start the task : used for S4MB events
	 * 
	 * @param eventsTypes
	 * @param headersParams
	 */
	public void startTask(S4MAnalyticConstants.Events eventsTypes,
			HashMap<String, String> headersParams) {

		// Requests are queued only while the last status check reported the service as alive.
		// Otherwise the request is dropped.
		if (this.checKAliveServiceStatus()) {
			Logr.d("Start tracking...");
			long timeInMiliseconds = System.currentTimeMillis();

			S4MRequest request = new S4MRequest(
					S4MAnalyticConstants.RequestType.EVENT_CREATE, eventsTypes,
					timeInMiliseconds, headersParams);

			// If the cache process is missing it is rebuilt from the stored track id, environment
			// and HTTPS setting. Without a context the request is dropped.
			if (mCacheProcess == null) {
				if (mContext == null)
					return;

				mCacheProcess = new S4MCacheProcess(mContext);
				mCacheProcess.setTrackId(mTrackId);
				mCacheProcess.setConfigEnv(mConfigEnv);
				mCacheProcess.setEnableHttps(mEnableHttps);

			}
			mCacheProcess.SaveRequest(request, timeInMiliseconds);
		}

	}

	public void startTrackAutoEvents(int trackingMode) {
		SharedPreferences settings = S4MAnalytic.getSharedPreferences(mContext );

		if (settings != null) {

			SharedPreferences.Editor editor = settings.edit();
			String applicationVersion = Utils.getVerisonName(mContext );
			S4MDataObject s4MCustomDataObject = new S4MDataObject();

			S4MUserSession userSession = new S4MUserSession(mContext);
            // declare the specific headers params for the open request:
			HashMap<String, String> headersParams = new HashMap<String, String>();
			// The map is already empty here, so this clear has no effect.
			headersParams.clear();

			switch (trackingMode) {

			case SESSION_TRACK_INSTALL:

				Logr.d("S4M install event");
				if (mInstallEventCallBack != null) {
					mInstallEventCallBack.onInstall(s4MCustomDataObject);
				}

				String crmId = S4MAnalyticUtil.getCrmAppId(mContext );
				editor.putString("crm_app_id", crmId);
				headersParams.put("u", crmId);

				// save app version
				editor.putString("app_version", applicationVersion);

				editor.commit();

				userSession.initUserSession();
				headersParams.put("s", userSession.getUserSessionId());

				this.initDataParams(headersParams);
				this.AddInstallParams(headersParams);
				// init referrer Id if exist
				S4MAnalyticUtil.initReffererAndFBattrsForWS(headersParams, mContext );
				// uz
				if (s4MCustomDataObject != null
						&& s4MCustomDataObject.getJsonData() != null) {
					headersParams.put("uz", s4MCustomDataObject.getJsonData());
				}

				// if install request sent once then set firstrun to false
				editor.putBoolean("firstrun", false);
				editor.commit();
               
				this.startTask(S4MAnalyticConstants.Events.install,
						headersParams);

				if (mInstallEventCallBack != null) {
					mInstallEventCallBack.installNotified();
				}
				break;

			case SESSION_TRACK_OPEN:

				// time validation of the open event according to the Liveness
				// Session
				Logr.d(""
						+ ("S4M Open event user Session:" + !userSession
								.isValidSession(mLifeSession)));
				// An open is sent only when the stored session is no longer valid for mLifeSession
				// milliseconds, so reopening within the session life sends nothing.
				if (!userSession.isValidSession(mLifeSession)) {

					Logr.d("S4M Open event");
					if (mInstallEventCallBack != null) {
						mInstallEventCallBack.onOpen(s4MCustomDataObject);
					}
					String crmIdForOpen = S4MAnalyticUtil.getCrmAppId(mContext );
					if (crmIdForOpen != null) {
						headersParams.put("u", crmIdForOpen);
					}

					userSession.initUserSession();
					headersParams.put("s", userSession.getUserSessionId());

					this.initDataParams(headersParams);
					// init referrer Id if exist
					S4MAnalyticUtil.initReffererAndFBattrsForWS(headersParams, mContext );
					
					// uz
					if (s4MCustomDataObject != null
							&& s4MCustomDataObject.getJsonData() != null) {
						headersParams.put("uz", s4MCustomDataObject.getJsonData());
					}

					this.startTask(S4MAnalyticConstants.Events.open,
							headersParams);
					if (mInstallEventCallBack != null) {
						mInstallEventCallBack.openNotified();
					}

				} else {

					Logr.w("Current session < max life session");
				}
				break;

			case SESSION_TRACK_UPDATE:

				Logr.d("S4M update event");

				if (mInstallEventCallBack != null) {
					mInstallEventCallBack.onUpdate(s4MCustomDataObject);
				}

				// initialize the EventExternalProfileId if exist
				String crmIdForUpdate = S4MAnalyticUtil.getCrmAppId(mContext );
				if (crmIdForUpdate != null) {
					headersParams.put("u", crmIdForUpdate);
				}
				// save app version in new version
				editor.putString("app_version", applicationVersion);
				editor.commit();

				userSession.initUserSession();
				headersParams.put("s", userSession.getUserSessionId());

				this.initDataParams(headersParams);
				// init referrer Id if exist
				S4MAnalyticUtil.initReffererAndFBattrsForWS(headersParams, mContext );

				// ua
				if (getAppUserID() != null) {
					headersParams.put("ua", getAppUserID());
				}
				// uz
				if (s4MCustomDataObject != null
						&& s4MCustomDataObject.getJsonData() != null) {
					headersParams.put("uz", s4MCustomDataObject.getJsonData());
				}

				this.startTask(S4MAnalyticConstants.Events.update,
						headersParams);

				if (mInstallEventCallBack != null) {
					mInstallEventCallBack.updateNotified();
				}

				break;

			}

		}

	}

	/**
	 * Check if the current date after "Next date Value saved in the Cache" then
	 * execute the file to check the current date
	 * 
	 */
	public void checkNextDate() {
		if (this.checkServiceWithoutActivation()) {
			SharedPreferences settings = S4MAnalytic.getSharedPreferences(mContext );
			if (settings != null) {
				String nextDateValue = settings
						.getString("next_date_value", null);
				Logr.i("Check S4M service");
				if (nextDateValue == null) {

					Logr.i("No checking date check if service is alive from S4M service");
					startCheckService();

				} else {

					Date nextDate = Utils.stringToDate(nextDateValue);

					Date currentDate = new Date();

					Logr.i("is current date after next date:"
							+ currentDate.after(nextDate));

					// The service is checked again only once the stored next date has passed. If
					// next_date_value was never saved, the check starts at once.
					if (currentDate.after(nextDate)) {
						// start service
						startCheckService();

					}
				}
			}
		}

	}

	/**
	 * Start the checking date service
	 */
	private synchronized void startCheckService() {
		Logr.i("Start Checking Service");
		if (mContext != null) {

			if (!Utils.isInternetOn(mContext ))
				Logr.e(S4MAnalyticConstants.CNX_NOT_AVAILABLE);
			else
				try {
					if (mCheckingDateThread == null) {
						startThread();
					} else {

						// isDone() returns true while the thread is still running
						if (!mCheckingDateThread.isDone()) {
							mCheckingDateThread = null;
							startThread();
						} else {
							Logr.w("Checking thread is currently running");
						}
					}

				} catch (Exception ex) {
					if (ex != null) {
						Logr.w("Exception " + ex.toString());
					}

				}

		}
	}

	// if internet available check the Next date from S4MB
	private synchronized void startThread() {
		if (mCheckingDateThread == null) {
			mCheckingDateThread = new CheckingDateThread();
			mCheckingDateThread.start();
		}

	}

	/**
	 * Stop all Threads
	 */
	private void closeSession() {
		if (instance != null) {
			// check next date before closing session
			this.checkNextDate();
			// set last used session to current date
			S4MUserSession userSession = new S4MUserSession(mContext );
			userSession.setLastUsedSession(System.currentTimeMillis());

			mTrackStatus = SESSION_STATE_NOT_INITIALIZED;
			// stop running thread if exist
			if (mCacheProcess != null) {
				mCacheProcess.stopThread();
			}

			// Clearing instance makes the next getInstance build a new object, and that object
			// must be initialized again.
			instance = null;
		}
	}

	protected synchronized void setLastUsedSession(long val, Context mContext) {
		S4MUserSession userSession = new S4MUserSession(mContext);
		userSession.setLastUsedSession(val);
	}

	/**
	 * Stop session
	 */
	private void stopSession() {
		if (instance != null) {
			// Unlike closeSession, this neither checks the next date nor stops the cache thread.
			mTrackStatus = SESSION_STATE_NOT_INITIALIZED;
			instance = null;
		}
	}

	/**
	 * @return the mConfigEnv
	 */
	public S4MAnalyticConstants.LocalEnv getConfigEnv() {
		return mConfigEnv;
	}

	/**
	 * @param configEnv
	 *            the mConfigEnv to set
	 */
	private void setConfigEnv(S4MAnalyticConstants.LocalEnv configEnv) {
		this.mConfigEnv = configEnv;
	}

	/**
	 * @param trackId
	 *            the mTrackId to set
	 */
	private void setTrackId(String trackId) {
		this.mTrackId = trackId;
	}

	/**
	 * @return the mTrackId
	 */
	public String getTrackId() {
		return mTrackId;
	}

	/**
	 * @return true if a non empty track id is set
	 */
	private boolean checkTrackId() {
		if (mTrackId != null && mTrackId.length() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param fbAttr
	 *            the Facebook attribution id to set
	 */
	private void setFaceBookAttrId(String fbAttr) {
		this.mFaceBookAttrId = fbAttr;
	}

	/**
	 * @return the Facebook attribution id
	 */
	public String getFaceBookAttrId() {
		return mFaceBookAttrId;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public int getSessionKeepAlive() {
		return sessionKeepAlive;
	}

	/**
	 * @param sessionKeepAlive
	 *            the sessionKeepAlive to set
	 */
	public void setSessionKeepAlive(int sessionKeepAlive) {
		this.sessionKeepAlive = sessionKeepAlive;
	}

	/**
	 * @return the latitude
	 */
	public float getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the longitude
	 */
	public float getLongitude() {
		return longitude;
	}

	/**
	 * @return the AppUserID
	 */
	public String getAppUserID() {
		return AppUserID;
	}

	/**
	 * @param AppUserID
	 *            the AppUserID to set
	 */
	public void setAppUserID(String appUserID) {
		AppUserID = appUserID;
	}

	/**
	 * @return the mEnableHttps
	 */
	public boolean isEnableHttps() {
		return mEnableHttps;
	}

	/**
	 * @param mEnableHttps
	 *            the mEnableHttps to set
	 */
	public void setEnableHttps(boolean mEnableHttps) {
		this.mEnableHttps = mEnableHttps;
	}

	/**
	 * @return the mEnableDebugMode
	 */
	public boolean isEnableDebugMode() {
		return mEnableDebugMode;
	}

	/**
	 * @param mEnableDebugMode
	 *            the mEnableDebugMode to set
	 */
	public void setEnableDebugMode(boolean mEnableDebugMode) {
		this.mEnableDebugMode = mEnableDebugMode;
	}

	/*
	 * Return the max time value for session in miliseconds
	 * 
	 * @return the mLifeSession
	 */
	public int getLifeSession() {
		return mLifeSession;
	}

	/**
	 * @return the mOpenUDID
	 */
	public String getOpenUdId() {
		return mOpenUDID;
	}

	/**
	 * 
	 * @param mOpenUDID
	 *            the mOpenUDID to set
	 */
	public void setOpenUdId(String mOpenUDID) {
		this.mOpenUDID = mOpenUDID;
	}

	/**
	 * @return the mIDFA
	 */
	public String getIDFA() {
		return mIDFA;
	}

	/**
	 * @param mIDFA
	 *            the mIDFA to set
	 */
	public void setIDFA(String mIDFA) {
		this.mIDFA = mIDFA;
	}

	/**
	 * @return the mIDFV
	 */
	public String getIDFV() {
		return mIDFV;
	}

	/**
	 * @param mIDFV
	 *            the mIDFV to set
	 */
	public void setIDFV(String mIDFV) {
		this.mIDFV = mIDFV;
	}

	/**
	 * @return the mTRUSTeID
	 */
	public String getTrusteId() {
		return mTRUSTeID;
	}

	/**
	 * @param mTRUSTeID
	 *            the mTRUSTeID to set
	 */
	public void setTrusteId(String mTRUSTeID) {
		this.mTRUSTeID = mTRUSTeID;
	}

	/**
	 * @return the mOpenIDFA
	 */
	public String getOpenIdfa() {
		return mOpenIDFA;
	}

	/**
	 * @param mOpenIDFA
	 *            the mOpenIDFA to set
	 */
	public void setOpenIdfa(String mOpenIDFA) {
		this.mOpenIDFA = mOpenIDFA;
	}

	/**
	 * @return the mAdTruthID
	 */
	public String getAdTruthId() {
		return mAdTruthID;
	}

	/**
	 * @param adTruthId
	 *            the mAdTruthID to set
	 */
	public void setAdTruthId(String adTruthId) {
		this.mAdTruthID = adTruthId;
	}

	/**
	 * @param lifeSession
	 *            the maximum time of the session in seconds
	 */
	public void setLifeSession(int lifeSession) {

		// Large inputs overflow int, since 2147484 seconds times 1000 is more than
		// Integer.MAX_VALUE.
		if (lifeSession < 0) {
			Logr.w("Session life time value must be positive");
		} else {
			// The value is given in seconds and stored in milliseconds, for example 1800 becomes
			// 1800000. Negative values are logged and ignored, and the previous value is kept.
			this.mLifeSession = lifeSession * 1000;
		}

	}

	/**
	 * This returns null for a null context, so callers that dereference the result need a context.
	 */
	private static SharedPreferences getSharedPreferences(Context _context) {
		return (_context != null) ? _context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE) : null;
	}

	/**
	 * set Enable/disable tracking option
	 * 
	 * @param isEnable
	 */
	private void setEnableTracking(boolean isEnable) {

		SharedPreferences settings = S4MAnalytic.getSharedPreferences(mContext );
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("sdk_is_activated", isEnable);
		editor.commit();

	}

	/**
	 * 
	 * @return if open open request is present on cache
	 */
	private boolean hasOpenOnCache() {
		SharedPreferences settings = (mContext != null) ? S4MAnalytic.getSharedPreferences(mContext )
				: null;
		if (settings == null) {
			return false;
		}

		return settings.getBoolean("open_request_on_cache", false);
	}

	/**
	 * Deactivate sdk service
	 * 
	 * @param S4M
	 *            custom data
	 */
	private synchronized void deactivateTracking(S4MDataObject customDataObject) {

		if (this.isTrackingActivated()) {
			// The deactivation event is queued while tracking is still on. Turning tracking off
			// first would make checkService reject it.
			trackTxDeactivation(customDataObject);
			setEnableTracking(false);

		}
	}

	/**
	 * Activate sdk service
	 * 
	 * @param S4M
	 *            custom data
	 * 
	 */

	private synchronized void activateTracking(S4MDataObject customDataObject) {

		if (!this.isTrackingActivated()) {

			// start open request as the first request if exist
			if (this.hasOpenOnCache()) {

				// reset user session
				S4MUserSession userSession = new S4MUserSession(mContext);
				userSession.resetUserSession();

				startTrackAutoEvents(SESSION_TRACK_OPEN);

				// initialize the last used session;
				this.setLastUsedSession(System.currentTimeMillis(), mContext);

				// set open_on cache is false
				SharedPreferences settings = S4MAnalytic.getSharedPreferences(mContext );
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("open_request_on_cache", false);
				editor.commit();

			}

			// The activation event is queued after the flag is set to true, because
			// trackTxactivation checks checkService, which needs tracking to be activated.
			setEnableTracking(true);

			trackTxactivation(customDataObject);

		}

	}

	/**
	 * Activate or deactivate sdk services
	 * 
	 * @param isEnable
	 */
	public synchronized void setEnabled(boolean isEnable) {
		setEnabled(isEnable, null);
	}

	/**
	 * Activate or deactivate sdk services
	 * 
	 * @param S4M
	 *            customDataObject map
	 * @param isEnable
	 */
	public synchronized void setEnabled(boolean isEnable,
			S4MDataObject customDataObject) {
		
		
		
		if (isEnable) {
			// start activation process
			this.activateTracking(customDataObject);

		} else {
			// start deactivation process:
			this.deactivateTracking(customDataObject);

		}

	}

	/**
	 * check if tracking is activated:
	 * 
	 * @return tracking staus boolean
	 */
	private boolean isTrackingActivated() {

		// Tracking counts as activated until setEnabled(false) has stored false. Without a context
		// it is reported as not activated.
		return (mContext != null) ? S4MAnalytic.getSharedPreferences(mContext).getBoolean(
				"sdk_is_activated", true) : false;
	}

	/**
	 * Thread checking the service status and the next checking date
	 */
	class CheckingDateThread extends Thread {
		protected volatile boolean running = true;

		public CheckingDateThread() {

		}

		public void done() {
			running = false;
		}

		public synchronized boolean isDone() {

			return running;
		}

		@Override
		public void run() {

			Logr.w("Create new thread for checking date...");

			// The loop runs at most once, because the finally block always calls done(), even when
			// the response is null or not a success. A later check happens only when checkNextDate
			// runs again.
			while (running) {
				try {

					S4MAnalyticApi trackS4mApi = new S4MAnalyticApi();
					ServiceStatus response = trackS4mApi.getServiceStatus(
							mEnableHttps, mTrackId, mConfigEnv);

					// done() may have been called while the network call was in progress; in that
					// case the response is dropped and no preferences are written.
					if (!running)
						return;
					else {

						if (response != null) {

							// save response data in cache
							SharedPreferences settings = S4MAnalytic
									.getSharedPreferences(mContext );
							if (settings != null) {
								SharedPreferences.Editor editor = settings
										.edit();
								// testing response
								Logr.i("" + response.toString());

								// Only a successful response updates next_date_value and
								// service_status. A failed response leaves the previous values,
								// and service_status stays true if it was never written.
								if (response.isSuccess()) {

									if (response.getNextStausCheckingDate() != null) {
										editor.putString("next_date_value",
												response.getNextStausCheckingDate());
									}
									editor.putBoolean("service_status",
											response.isAlive());
									editor.commit();

									done();

								}

							} else
								done();

						}
					}
				} catch (Exception e) {
					done();
					if (e != null) {
						Logr.w("Exception " + e.toString());
					}
				} catch (Throwable ex) {
					done();
					ex.printStackTrace();
				} finally {

					done();

				}
			}

		}

	}

	public String getWebQueryRefererParameters() {

		StringBuffer result = new StringBuffer();
		
		//tt=app
		result.append("tt").append("=")
		.append("app");

		String trackId = (checkTrackId()) ? this.getTrackId() : "";
		if (trackId.length() > 0) {
			result.append("&").append("tid")
					.append("=").append(trackId);
		}
		if (mContext != null) {
			String crmUserId = S4MAnalyticUtil.getCrmAppId(mContext);
			if (crmUserId != null && crmUserId.length() > 0)
				result.append("&").append("cid")
						.append("=").append(crmUserId);
		}
		if (mContext != null) {
			String userSessionId = getUserSessionId(mContext);
			if (userSessionId != null && userSessionId.length() > 0)
				result.append("&").append("sid")
						.append("=").append(userSessionId);
		}
		// referrerId
		if (mContext != null) {
			String referrerId = S4MAnalytic.getSharedPreferences(mContext)
					.getString("referrerId", null);
			if ( referrerId != null && referrerId.length() > 0)
				result.append("&").append("ctaid")
						.append("=").append(referrerId);
		}
		String refererQuery = null;
		try {
			// The whole key=value string is encoded, so it fits as the value of a single s4m_id
			// parameter. If UTF-8 is unavailable, the plain string is returned.
			refererQuery = URLEncoder.encode(result.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			refererQuery = result.toString();
		}
		return refererQuery;

	}

	/**
	 * Return the s4m_id encoded parameters of the url
	 * 
	 * @param url
	 * @return the url parameter of the url
	 */
	
	
	public String getURLWithRefererParameters(String url) {
		String refererParams = null;

		// A null or empty url returns null.
		if (url == null || url.length() == 0)
			return refererParams;

		boolean containQuestionMark = url.contains("?");
		boolean containHashTagMark = url.contains("#");
		String fragment = null;
		// The fragment is cut off first so the s4m_id parameter is placed in the query. It is then
		// added back at the end. For example, "a#f" becomes "a?s4m_id=...#f".
		if (containHashTagMark) {
			fragment = url.substring(url.indexOf("#"), url.length());
			url = url.substring(0, url.indexOf("#"));
			containQuestionMark = url.contains("?");
		}

		if (!containQuestionMark)
			url = url + "?" + "s4m_id=" + getWebQueryRefererParameters();
		else {
			url = url + "&" + "s4m_id=" + getWebQueryRefererParameters();

		}

		if (containHashTagMark && fragment != null)
			url = url + fragment;

		return url;

	}
	
	/*
	 * Get queries for updating web Crm
	 */
	public HashMap<String, String> getWebRefererParameters() {
		
		// These are the same keys as getWebQueryRefererParameters, returned without encoding.
		HashMap<String, String> result = new HashMap<String, String>();
		
		
		
		result.put("tt", "app");
		String trackId = (checkTrackId()) ? this.getTrackId() : "";
		if (trackId.length() > 0) {		
			result.put("tid",trackId);
		}
		if (mContext != null) {
			String crmUserId = S4MAnalyticUtil.getCrmAppId(mContext);
			if (crmUserId != null && crmUserId.length() > 0)
				result.put("cid",crmUserId);
		}
		if (mContext != null) {
			String userSessionId = getUserSessionId(mContext);
			if (userSessionId != null && userSessionId.length() > 0)
				
				result.put("sid",userSessionId);
		}
		// referrerId
		if (mContext != null) {
			String referrerId = S4MAnalytic.getSharedPreferences(mContext)
					.getString("referrerId", null);
			if ( referrerId != null && referrerId.length() > 0)
				result.put("ctaid",referrerId);
		}
		
		return result;
		
	}

}
