/*
 * Main side-menu screen. It builds a static list of menu items, adapts that list to the user's
 * country and to app and link lists fetched from a web service or cached in preferences, and
 * routes menu clicks to fragments, other apps or browser links. It binds to DrivingService and can
 * start it, acts as that service's begin, stop and save-trip listener, uploads accepted trips and
 * stores the points and badges that come back. Incoming intents (NFC NDEF messages, deep-link
 * URIs, notification extras) are dispatched from both onCreate and onNewIntent. Login changes
 * toggle the logout item and the driving service, and a pending login callback runs on the next
 * onResume.
 */
package com.dalnetix.drivesmart;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ad4screen.sdk.Tag;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.ad4Push.Ad4PushScreenRedirections;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.contest.ContestManager;
import com.dalnetix.drivesmart.gcm.NetworkChangeReceiver;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.AxaLink;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.persistence.LinksPreferences;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.DriveRecorderEventRefinement;
import com.dalnetix.drivesmart.recorder.DrivingService;
import com.dalnetix.drivesmart.slidemenu.MenuItem;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.ShakeDetector;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsNFC;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;
import com.dalnetix.drivesmart.view.fragment.DeveloperFragment;
import com.dalnetix.drivesmart.view.fragment.FindFriendsFragment;
import com.dalnetix.drivesmart.view.fragment.FriendsFragment;
import com.dalnetix.drivesmart.view.fragment.HelpFragment;
import com.dalnetix.drivesmart.view.fragment.HomeFragment;
import com.dalnetix.drivesmart.view.fragment.SelectionDialogFragment;
import com.dalnetix.drivesmart.view.fragment.SendFeedbackFragment;
import com.dalnetix.drivesmart.view.fragment.SessionFragment;
import com.dalnetix.drivesmart.view.fragment.SessionsFragment;
import com.dalnetix.drivesmart.view.fragment.SettingsFragment;
import com.dalnetix.drivesmart.view.fragment.TipsFragment;
import com.dalnetix.drivesmart.view.fragment.WallFragment;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements many callback interfaces, so one activity instance receives login, country,
 * notification, web-service, connectivity, service-binding, driving, badge, in-app redirect and
 * shake events. Most of these registrations are made in onCreate.
 */
@Tag(name = "MainActivity")
public class MainActivity extends SlideMenuActivity implements Constants, LoginManager.LoginListener, LoginManager.LoginLauncher, Application.NotificationsListener, UtilsLanguage.CountryChangeListener, WebServiceRequest.WebServicesCallback, NetworkChangeReceiver.OnConnectionChanged, ServiceConnection,
        DriveRecorderEventRefinement.BeginDriveListener, UtilsBadges.CheckNewAchievementsCallback, Application.InAppHandlerBroadcastReceiver, ShakeDetector.OnShakeListener, LoginManager.LoginCallback {

	private static final String MIME_TEXT_PLAIN = "text/plain";
	
	/**
	 * Set by initializeMAT only when both the advertiser id and conversion key strings are
	 * non-empty, and left null otherwise. onResume repeats that same check before using it.
	 */
	public static MobileAppTracker mobileAppTracker = null;
	
	/**
	 * Static, so the list outlives activity recreation. manageItems fills it only while it is
	 * null, and restartMenu nulls it to rebuild from the base items. Every lookup and append in
	 * this class goes through this list.
	 */
	private static List<MenuItem> menuItems;
	/**
	 * Callback passed to launchLogin. After a successful login, onLoginChanged sets the flag
	 * below, and onResume runs the callback once and clears both, so the callback runs after the
	 * login screen has returned.
	 */
	private LoginManager.LoginCallback loginCallback;
	private boolean executeLoginCallbackOnResume;
	
	/**
	 * Null on devices without NFC. The pending intent is created only when an adapter exists; it
	 * targets this activity as single-top, so tag intents arrive through onNewIntent.
	 */
	protected NfcAdapter nfcAdapter;
	protected PendingIntent nfcPendingIntent;

	/**
	 * Built lazily by getIntentBind, and the same Intent is reused for startService and
	 * bindService.
	 */
	private Intent intentBind;
	/**
	 * Null until onServiceConnected, so callers here check it before use.
	 */
	private DrivingService drivingService;
	private PendingIntent batteryPendingIntent;
	/**
	 * Last trip accepted by saveTrip. The new-trip and trip-points responses in
	 * onWebServiceResponse update and persist this object.
	 */
	private Trip trip;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	/**
	 * Stops repeated shake pop-ups. It becomes true when the pop-up opens and false on cancel or
	 * through setShakeCalled.
	 */
	private boolean isShakeCalled = false;

	/**
	 * True between onResume and onPause of this activity.
	 */
	public static boolean isApplicationActive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The tracking SDKs and the push manager are set up before the menu is built.
		AdTracker.onActivityCreated(this);
		initializeMAT();
		Ad4PushManager.getAd4PushManager((Application)getApplication()).setA4S(this);
		Application.setInAppHandlerBroadcastReceiver(this);
		getWindow().setBackgroundDrawable(null);
		
		// Base items must exist first, because getAxaAppsLinks appends sections to the same list
		// and looks items up in it.
		manageItems();
		getAxaAppsLinks();
		
		// The three add-listener registrations here are undone in onDestroy.
		LoginManager.setLoginLauncher(this);
		LoginManager.addListener(this);
		UtilsLanguage.addCountryChangeListener(this);
		Application.addNotificationsListener(this);
		// May show a blocking repair dialog, or finish the activity when the device cannot be
		// supported.
		checkGooglePlayServices();
		
		// With a stored country, the per-country menu entries and the analytics id are applied
		// now. Without one, the country picker is shown and its choice goes to
		// UtilsLanguage.setCountry.
		if (UtilsLanguage.isMultiCountry()) {
			UserProfile user = Persistence.getUserProfile();
			if (user.getCountry() != null && !user.getCountry().isEmpty()) {
				setCountryUrl(user.getCountry().toLowerCase());
				setCountryApp(user.getCountry().toLowerCase());
	    		setAnalyticsId(user.getCountry().toLowerCase());
	    		AdTracker.setS4MAnalytics(this);
			} else {
				openCountrySelection();
			}
		}
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if(nfcAdapter!=null){
			// Flag 0 and request code 0. Single-top delivers NFC intents to this running instance
			// instead of creating a new one.
			nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			setNFCCallbacks();
		}
		// Starts the service only when the auto-start preference is on and a user is logged in.
		// drivingService is still null here, so the one-time init inside is skipped and runs later
		// from onServiceConnected.
		startDrivingService(checkDrivingService());
		try {
			// BIND_AUTO_CREATE creates the service for the binding even when it was not started.
			// Any failure is only printed.
			bindService(getIntentBind(), this, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
        Application.setConnectionListener(this);
        // The launch intent goes through the same dispatch as later intents in onNewIntent.
        checkForNotifications(getIntent());

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The shake detector is registered on this sensor in onResume and removed in onPause.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        mShakeDetector = new ShakeDetector(this);
        // Registration is asked here at creation and again in onLogged.
        ContestManager.getInstance().askForContestRegistration(this);
	}
	
	/**
	 * Picks the source for the other-apps and links sections. With dynamic links on and the
	 * network up, it fetches them, and the answer arrives in onWebServiceResponse. It uses the
	 * built-in resource list when dynamic links are off or no fetch has succeeded yet
	 * (first_connection is still true), and otherwise the list cached in preferences.
	 */
	private void getAxaAppsLinks() {
		if (getResources().getBoolean(R.bool.is_dynamic_app_links_enabled)) {
			if (UtilsConnection.isNetworkAvailable(this)) {
				getAsyncItems();
			} else {
				SharedPreferences prefs = Application.getSharedPreferences();
				boolean firstConnection = prefs.getBoolean("first_connection", true);
				if (firstConnection) {
					getDefaultAppLinks();
				} else {
					getFromPreferences();
				}
			}
		} else {
			getDefaultAppLinks();
		}
	}
	
	private void getFromPreferences() {
		// The Handler is created on the main thread, so reading the cached links and rebuilding
		// the menu runs there after onCreate returns. On any exception the menu keeps only its
		// base items.
		Handler h = new Handler();
		h.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					LinksPreferences.getInstance(MainActivity.this);
					List<AxaLink> links = LinksPreferences.getAxaLinksFromPreferences();
					setAppsAndLinks(links);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getDefaultAppLinks() {
		// The menu list is static: a recreated activity starts again from the base items.
		restartMenu();
		// Each section starts with an item built with the extra true flag, the same form
		// showAxaLinkItems uses. All entries except the lifeseasons one are always added; empty
		// ones are hidden afterwards.
		menuItems.add(new MenuItem(R.string.sidemenu_other_apps, R.drawable.axa_icon_menu, true));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_claims, R.drawable.icon_axa_claims));
		if (!getResources().getString(R.string.sidemenu_axa_lifeseasons).equals("")) {
			menuItems.add(new MenuItem(R.string.sidemenu_axa_lifeseasons, R.drawable.icon_seasonsoflife));
		}
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_as, R.drawable.icon_axa_claims));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_mbs, R.drawable.icon_axa_mbs));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_drive_be, R.drawable.ic_launcher));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_drive_es, R.drawable.ic_launcher));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_drive_ch, R.drawable.ic_launcher));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_car, R.drawable.icon_de_auto));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_house, R.drawable.icon_de_house));
		menuItems.add(new MenuItem(R.string.sidemenu_axa_app_health, R.drawable.icon_de_health));
		
		menuItems.add(new MenuItem(R.string.sidemenu_links, R.drawable.axa_icon_menu, true));
		menuItems.add(new MenuItem(R.string.sidemenu_experience, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_1, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_2, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_3, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_4, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_5, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_country, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_country_id2, R.drawable.icon_listdot));
		menuItems.add(new MenuItem(R.string.sidemenu_link_title_country_id3, R.drawable.icon_listdot));
		// Must run after every item is added, because it finds items through getMenuItem.
		defaultLinksVisibilities();
	}
	
	/**
	 * Hides each built-in entry whose target string resource is empty, and hides a section item
	 * only when every entry checked under it is empty. The second and third country links always
	 * start hidden; setCountryUrl shows them only for country code "id".
	 */
	private void defaultLinksVisibilities() {
		
		getMenuItem(R.string.sidemenu_link_title_country_id2).setHidden(true);
		getMenuItem(R.string.sidemenu_link_title_country_id3).setHidden(true);
		
		if (TextUtils.isEmpty(getString(R.string.axa_claims_app_id))) {
			getMenuItem(R.string.sidemenu_axa_claims).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_mbs_app_id))) {
			getMenuItem(R.string.sidemenu_axa_mbs).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_drive_be_app_id))) {
			getMenuItem(R.string.sidemenu_axa_drive_be).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_drive_es_app_id))) {
			getMenuItem(R.string.sidemenu_axa_drive_es).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_drive_ch_app_id))) {
			getMenuItem(R.string.sidemenu_axa_drive_ch).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_app_car))) {
			getMenuItem(R.string.sidemenu_axa_app_car).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_app_house))) {
			getMenuItem(R.string.sidemenu_axa_app_house).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_app_health))) {
			getMenuItem(R.string.sidemenu_axa_app_health).setHidden(true);
		}
		
		// The country-specific app is found by resource name for the current country code, as in
		// isEmptyCountrySidemenuApp.
		if (isEmptyCountrySidemenuApp()) {
			getMenuItem(R.string.sidemenu_axa_app_as).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.axa_claims_app_id)) && 
		TextUtils.isEmpty(getString(R.string.axa_mbs_app_id)) && 
		TextUtils.isEmpty(getString(R.string.axa_drive_be_app_id)) &&
		TextUtils.isEmpty(getString(R.string.axa_drive_ch_app_id)) &&
		TextUtils.isEmpty(getString(R.string.axa_drive_es_app_id)) &&
		TextUtils.isEmpty(getString(R.string.axa_app_car)) &&
		TextUtils.isEmpty(getString(R.string.axa_app_house)) &&
		TextUtils.isEmpty(getString(R.string.axa_app_health)) &&
		isEmptyCountrySidemenuApp()) {
			getMenuItem(R.string.sidemenu_other_apps).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_experience_link))) {
			getMenuItem(R.string.sidemenu_experience).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_1))) {
			getMenuItem(R.string.sidemenu_link_title_1).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_2))) {
			getMenuItem(R.string.sidemenu_link_title_2).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_3))) {
			getMenuItem(R.string.sidemenu_link_title_3).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_4))) {
			getMenuItem(R.string.sidemenu_link_title_4).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_link_5))) {
			getMenuItem(R.string.sidemenu_link_title_5).setHidden(true);
		}
		
		if (isEmptyCountrySidemenuUrl()) {
			getMenuItem(R.string.sidemenu_link_title_country).setHidden(true);
		}
		
		if (TextUtils.isEmpty(getString(R.string.sidemenu_experience_link)) && 
		TextUtils.isEmpty(getString(R.string.sidemenu_link_1)) && 
		TextUtils.isEmpty(getString(R.string.sidemenu_link_2)) &&
		TextUtils.isEmpty(getString(R.string.sidemenu_link_3)) &&
		TextUtils.isEmpty(getString(R.string.sidemenu_link_4)) &&
		TextUtils.isEmpty(getString(R.string.sidemenu_link_5)) &&
		isEmptyCountrySidemenuUrl()) {
			getMenuItem(R.string.sidemenu_links).setHidden(true);
		}
	}
	
	/**
	 * Adds the base items only when the list is null, so repeated calls keep any appended
	 * sections. The logout and developer hiding is reapplied on every call, but only ever sets
	 * hidden, never clears it.
	 */
	private void manageItems() {
		boolean userLogged = LoginManager.isUserLogged();
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
            menuItems.add(new MenuItem(R.string.sidemenu_home, R.drawable.icon_home));
	        menuItems.add(new MenuItem(R.string.sidemenu_profile, R.drawable.icon_profile));
	        menuItems.add(new MenuItem(R.string.sidemenu_community, R.drawable.icon_friends));
	        menuItems.add(new MenuItem(R.string.sidemenu_tips, R.drawable.icon_drivingtips));
	        menuItems.add(new MenuItem(R.string.sidemenu_help, R.drawable.icon_help));
			// The feedback item exists only when the boolean resource enables it, so getMenuItem
			// for it can return null.
			if(getResources().getBoolean(R.bool.is_provide_feedback_active)) {
				menuItems.add(new MenuItem(R.string.sidemenu_feedback, R.drawable.icon_feedback));
			}
	        menuItems.add(new MenuItem(R.string.sidemenu_settings, R.drawable.icon_settings));
	        menuItems.add(new MenuItem(R.string.sidemenu_logout, R.drawable.icon_logout));
	        menuItems.add(new MenuItem(R.string.sidemenu_developer, R.drawable.icon_settings));
        }

        if (!userLogged)
    		getMenuItem(R.string.sidemenu_logout).setHidden(true);
        
		if (!Config.DEVELOPER_VERSION)
			getMenuItem(R.string.sidemenu_developer).setHidden(true);
	}
	
	/**
	 * The result arrives in onWebServiceResponse as RequestTypeGetAxaApps.
	 */
	private void getAsyncItems() {
		WebServices.getAxaApps(this);
	}
	
	private void openCountrySelection() {
		// The dialog shows these ids with no preselection (-1) and cannot be cancelled. The chosen
		// position indexes getCountriesCodes, so both arrays must be in the same order.
		List<Integer> countries = UtilsLanguage.getCountriesIds();
		SelectionDialogFragment dialog = new SelectionDialogFragment();
		dialog.setItemPositions(countries);
		dialog.setCancelable(false);
		dialog.setSelected(-1);
		
		final SelectionDialogFragment current_dialog = dialog;
		
		dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {
			
			@Override
			public void onSelectionDialogResult(int position, boolean isChecked) {
				current_dialog.dismiss();
				String counCode = UtilsLanguage.getCountriesCodes()[position];
				MainActivity.this.setCountry(counCode);
			}
			
			@Override
			public void onDismissDialog() { 
			}
			
		});
		
		FragmentManager fm = getSupportFragmentManager();
		dialog.show(fm, "fragment_countrydialog");
	}
	
	private void setCountry(String counCode) {
		UtilsLanguage.setCountry(counCode);
	}
	
	public void setAnalyticsId(String counCode) {
		// The resource is found by name, for example country "es" gives googleanalytics_key_es.
		int analyticsId = getResources().getIdentifier("googleanalytics_key_" + counCode.toLowerCase(), "string", getPackageName());
		String trackingId = getString(analyticsId);
		// A new tracking id only takes effect after a restart. onDestroy kills the process when
		// this flag is set, so it is set only when the id changes, not for the id already saved.
		if (!trackingId.equals(Persistence.getGanalyticsId())) {
			Config.mustRestart = true;
		}
		AdTracker.setTrackingId(this, trackingId);
	}
	
	/**
	 * Shows the country link entry and the links section when sidemenu_link_<country> is
	 * non-empty, and hides only the entry when it is empty. When a fetched list has replaced the
	 * built-in entries, getMenuItem returns null here. The NullPointerException is then caught and
	 * refreshMenu is skipped.
	 */
	public void setCountryUrl(String country) {
		try {
			int urlItemId = getResources().getIdentifier("sidemenu_link_" + country.toLowerCase(), "string", getPackageName());
			String urlCountry = getString(urlItemId);
			if (urlCountry.isEmpty()) {
				getMenuItem(R.string.sidemenu_link_title_country).setHidden(true);
			} else {
				getMenuItem(R.string.sidemenu_link_title_country).setHidden(false);
				getMenuItem(R.string.sidemenu_links).setHidden(false);
			}
			
			// Only country "id" shows the two extra built-in links.
			if (country.equalsIgnoreCase("id")) {
				getMenuItem(R.string.sidemenu_link_title_country_id2).setHidden(false);
				getMenuItem(R.string.sidemenu_link_title_country_id3).setHidden(false);
				getMenuItem(R.string.sidemenu_links).setHidden(false);
			} else {
				getMenuItem(R.string.sidemenu_link_title_country_id2).setHidden(true);
				getMenuItem(R.string.sidemenu_link_title_country_id3).setHidden(true);
			}
			refreshMenu();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		
	}
	
	/**
	 * Same pattern as setCountryUrl, based on axa_app_<country>. The app entry and the other-apps
	 * section are shown or hidden together.
	 */
	public void setCountryApp(String country) {
		try {
			int urlItemId = getResources().getIdentifier("axa_app_" + country.toLowerCase(), "string", getPackageName());
			String urlCountry = getString(urlItemId);
			if (urlCountry.isEmpty()) {
				getMenuItem(R.string.sidemenu_axa_app_as).setHidden(true);
				getMenuItem(R.string.sidemenu_other_apps).setHidden(true);
			} else {
				getMenuItem(R.string.sidemenu_axa_app_as).setHidden(false);
				getMenuItem(R.string.sidemenu_other_apps).setHidden(false);
			}
			refreshMenu();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	/**
	 * A missing resource makes getIdentifier return 0, which counts as empty, just like an empty
	 * string. Example: code "FR" looks up sidemenu_link_fr.
	 */
	public boolean isEmptyCountrySidemenuUrl() {
		String counCode = UtilsLanguage.getCurrentCountryCode();
		boolean empty;
		int urlItemId = getResources().getIdentifier("sidemenu_link_" + counCode.toLowerCase(), "string", getPackageName());
		if (urlItemId == 0) {
			empty = true;
		} else {
			String urlCountry = getString(urlItemId);
			empty = TextUtils.isEmpty(urlCountry);
		}
		
		return empty;
	}
	
	/**
	 * Same lookup as isEmptyCountrySidemenuUrl with the axa_app_ prefix.
	 */
	public boolean isEmptyCountrySidemenuApp() {
		String counCode = UtilsLanguage.getCurrentCountryCode();
		boolean empty;
		int urlItemId = getResources().getIdentifier("axa_app_" + counCode.toLowerCase(), "string", getPackageName());
		if (urlItemId == 0) {
			empty = true;
		} else {
			String urlCountry = getString(urlItemId);
			empty = TextUtils.isEmpty(urlCountry);
		}
		
		return empty;
	}
	
	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AdTracker.onActivityStop(this);
		Ad4PushManager.getAd4PushManager((Application)getApplication()).stopActivity(this);
		// Closes the menu and forwards onStop to the current fragment before the framework stop.
		closeMenu();
		getFragment().onStop();
	    super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Log.d( "profileImage", "onActivityResult - MAINACTIVITY" );
	    // This request code comes from the repair dialog in checkGooglePlayServices. If the
	    // services are still unavailable afterwards, the activity finishes. All other results go
	    // to the current fragment.
	    if (requestCode == REQUEST_CODE_PLAY_SERVICES) {
	    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    	if (status != ConnectionResult.SUCCESS) {
	    		Toast.makeText(this, R.string.googleplay_install_cancelled, Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
	    } else {
	    	getFragment().onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("nfcTests","New Intent...");
        // Replacing the stored intent makes getIntent return the latest one.
        setIntent(intent);
        checkForNotifications(intent);
    }

    /**
     * Checks in order: an NFC NDEF message (only when logged in), then URI data, then non-empty
     * extras (only when logged in). The NFC and URI branches clear the action or data afterwards,
     * so the same intent does not trigger them again.
     */
    private void checkForNotifications(Intent intent) {
        Log.d("nfcTests","- checkForNotifications -");
        if (intent != null) {
        	if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && LoginManager.isUserLogged()) {
	            Log.d("nfcTests", "- ACTION_NDEF_DISCOVERED -");
	            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
	            // Only the first NDEF message is read. Its first data item is the user id sent by
	            // the callback in setNFCCallbacks, and that profile is then opened.
	            NdefMessage msg = (NdefMessage) rawMsgs[0];				
				List<String> data = UtilsNFC.readFromNdefMessage(msg);
				Log.d("nfcTests", "DATA --> " + data);
				switchToProfileById(data.get(0));
				intent.setAction(null);
	        } else if (intent.getData() != null) {
	        	getIntentData(intent);
	        } else if (intent.getExtras()!=null && intent.getExtras().size()>0 && LoginManager.isUserLogged()) {
	            Bundle extras = intent.getExtras();
	            switchToFragmentFromNotification(extras);
	            intent.getExtras().clear();
	        }
        }
    }
    
    /**
     * Acts only when both host and scheme match the push resources. The last path segment names
     * the screen, and the lookup returns a fragment, a menu item or null.
     */
    private void getIntentData(Intent intent) {
        String host = intent.getData().getHost();
        String scheme = intent.getData().getScheme();
        String information = intent.getData().getLastPathSegment();
    	Log.d("a4s", "******************");
        Log.d("a4s", "host --> " + host);
        Log.d("a4s", "scheme --> " + scheme);
        Log.d("a4s", "information --> " + information);
        if(host.equals(getResources().getString(R.string.ad4push_host)) && 
				scheme.equals(getResources().getString(R.string.ad4push_scheme))) {
        	Log.d("a4s", "ES PANTALLA AD4PUSH!");
			Object item = Ad4PushScreenRedirections.getAd4PushFragment(this, information);
			if (item != null) {
				if (item instanceof SlideMenuFragment) {
					Log.d("a4s", "Lanzamos fragment " + information);
					switchFragment((SlideMenuFragment)item);
				} else if (item instanceof MenuItem) {
					Log.d("a4s", "Lanzamos menuItem " + information);
					switchToMenuItem((MenuItem)item);
				}
			}
		}
        intent.setData(null);
    }
    
    /**
     * The connecting dialog stays up until onWebServiceResponse hides it. The friend profile then
     * reaches its final branch, which opens a WallFragment. If the user is logged out, the dialog
     * is hidden at once.
     */
    private void switchToProfileById(String id) {
    	try {	        
	        Log.d("nfcTests", "BEGIN switchToProfileById");	        
	        WebServicesUtil.showConnectingDialog(this, R.string.message_connecting_connecting);
	        if (LoginManager.isUserLogged()) {
	        	Log.d("nfcTests", "USER LOGGED! -> LAUNCH GET PROFILE DE LA ID: " + id);
	        	WebServices.getFriendProfile(id, MainActivity.this);
	        } else {
	        	WebServicesUtil.hideConnectingDialog();
	        }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("nfcTests", "ERROR --> " + e);
        }
    }
    
    /**
     * Same request as switchToProfileById, but without the connecting dialog.
     */
    public void getUserProfile(String id) {
    	if (LoginManager.isUserLogged()) {
    		WebServices.getFriendProfile(id, MainActivity.this);
    	} 
    }
    
    
    /**
     * Branches on the notification id stored under UtilsNotification.KEY_NOTIFICATION, then
     * removes the notification with that id in every case.
     */
    private void switchToFragmentFromNotification(Bundle extras) {
    	int notificationId = extras.getInt(UtilsNotification.KEY_NOTIFICATION);
    	Log.d("stop_automatic", "notificationId --> " + notificationId);
		switch (notificationId) {
		case NOTIFICATION_FRIEND_ACCEPTED:
			// The friend id arrives as an int extra and is passed on as its decimal string.
			int userId = extras.getInt("userId");
			switchToProfileById(userId + "");
			break;
		case Constants.NOTIFICATION_SERVICE:
			Log.d("stop_automatic", "OPEN APPLICATION FROM SERVICE NOTIFICATION");
			WebServices.getUserExperience(this);
			break;
		case 7:
			if (LoginManager.isUserLogged()) {
				switchFragment(new FindFriendsFragment());
            } else {
            	UtilsNotification.showAlertError(this, R.string.error_not_logged, R.string.general_ok);
            }
			break;
		case NOTIFICATION_ACTION_DISABLE_START_AUTOMATIC:
			// Runs off the main thread. It turns off the auto-start preference, clears the
			// recording flag, then stops driving for a logged-in user or deletes the service
			// otherwise. Finally it removes notifications 4 and 3.
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.d("stop_automatic", "ELIMINAMOS EL SERVICIO DE START AUTOM\u00c1TICO");
						DrivingServicePreferences dsp = DrivingServicePreferences.getInstance(MainActivity.this);
						dsp.setStartService(false);
						DrivingService.isRecording = false;
						if (drivingService != null) {
							Log.d("stop_service", "SERVICE IS NOT NULL");
							if (LoginManager.isUserLogged()) {
								drivingService.stopDriving(true, true);
							} else {
								drivingService.deleteService(Application.getContext());
							}
						}
						UtilsNotification.removeNotification(MainActivity.this, 4);
						UtilsNotification.removeNotification(MainActivity.this, 3);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}).start();
			break;
		default:
			break;
		}
		UtilsNotification.removeNotification(this, notificationId);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Registered here and unregistered in onPause, so shakes are detected only while this
    	// activity is in the foreground.
    	mSensorManager.registerListener(mShakeDetector, mAccelerometer,SensorManager.SENSOR_DELAY_UI);
        Ad4PushManager.getAd4PushManager((Application)getApplication()).onResume(this);
        // Runs the deferred login callback once, after the login screen has closed.
        if (executeLoginCallbackOnResume) {
        	executeLoginCallbackOnResume = false;
	        if (loginCallback != null) {
	        	loginCallback.onLogged();
	        	loginCallback = null;
		    }
        }
        if (!getResources().getString(R.string.mat_advertiser_id).isEmpty() && !getResources().getString(R.string.mat_conversion_key).isEmpty()) {
        	mobileAppTracker.measureSession();
        }
        isApplicationActive = true;
        // A recording already in progress brings the session screen forward on each resume.
        if (DrivingService.isRecording) {
        	switchFragment(new SessionFragment());
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	mSensorManager.unregisterListener(mShakeDetector);
    	isApplicationActive = false;
    }

	private void checkGooglePlayServices() {
		// Skipped entirely when Application.countryChina() is true. A recoverable status shows a
		// dialog that cannot be dismissed, and its result returns through onActivityResult. An
		// unrecoverable status shows a toast and finishes.
		if (!Application.countryChina()) {
	    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    	if (status != ConnectionResult.SUCCESS) {
	    		if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
	    		   Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE_PLAY_SERVICES);
	    		   dialog.setCancelable(false);
	    		   dialog.setCanceledOnTouchOutside(false);
	    		   dialog.show();
	    		} else {
	    			Toast.makeText(this, R.string.googleplay_device_not_supported, Toast.LENGTH_LONG).show();
	    			finish();
	    		}
	    	}
		}
	}
	
	@Override
	protected boolean isInstanceOfInitialFragment(Fragment f) {
		return f instanceof HomeFragment;
	}

	@Override
	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * Linear scan by title resource id that returns the first match, or null when the item is not
	 * in the current list.
	 */
	@Override
	protected MenuItem getMenuItem(int titleId) {
		for (Iterator<MenuItem> iter = menuItems.iterator(); iter.hasNext(); ) {
			MenuItem item = iter.next();
			if (item.getTitleResourceId() == titleId) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Checks in order: logout, then fetched link items (with an AxaLink), then built-in entries by
	 * title id, and finally a fragment switch for anything else. Every click is then tracked.
	 */
	@Override
	protected void onMenuItemClicked(MenuItem item) {
		int id = item.getTitleResourceId();
		if (id == R.string.sidemenu_logout) {
			ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Account::Log-out::Log-out_pop-up", "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion", "sidemenu_logout");
			new AlertDialog.Builder(this).setTitle(R.string.logout_alert_message)
			.setNegativeButton(R.string.general_no_uppercase, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Log-out::Log-out_pop-up--NO_button", "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_NO", "sidemenu_logout_no");
				}
			})
			.setPositiveButton(R.string.general_yes_uppercase, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Log-out::Log-out_pop-up--YES_button", "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_SI", "sidemenu_logout_yes");
					// Logging out triggers onLoginChanged(false) through the registered listener
					// before the home switch, if LoginManager notifies listeners synchronously.
					LoginManager.logOut();
					switchToHome();
				}
	        }).show();
		} else if (item.getAxaLink() != null) {
			if (item.getAxaLink().getType() == AxaLink.AxaLinkTypes.LinkTypeApp) {
				launchApp(item.getAxaLink().getBundleId());
			} else {
				try {
					// For non-app links the bundle id holds the URL. An empty one falls back to
					// getIosId2. Any failure to start the view is printed.
					if (item.getAxaLink().getBundleId() != null) {						
						String link = item.getAxaLink().getBundleId();
						if (link != null && link.equals("")) {
							link = item.getAxaLink().getIosId2();
						}
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.string.sidemenu_axa_claims) {
			launchApp(getString(R.string.axa_claims_app_id));
        } else if (id == R.string.sidemenu_axa_mbs) {
        	launchApp(getString(R.string.axa_mbs_app_id));
        } else if (id == R.string.sidemenu_axa_drive_be) {
        	launchApp(getString(R.string.axa_drive_be_app_id));
        } else if (id == R.string.sidemenu_axa_drive_es) {
        	launchApp(getString(R.string.axa_drive_es_app_id));
        } else if (id == R.string.sidemenu_axa_drive_ch) {
        	launchApp(getString(R.string.axa_drive_ch_app_id));
        } else if (id == R.string.sidemenu_axa_app_car) {
        	launchApp(getString(R.string.axa_app_car));
        } else if (id == R.string.sidemenu_axa_app_house) {
        	launchApp(getString(R.string.axa_app_house));
        } else if (id == R.string.sidemenu_axa_app_health) {
        	launchApp(getString(R.string.axa_app_health));
        } else if (id == R.string.sidemenu_axa_app_as) {
        	// The country app is resolved by resource name at click time, from the current country
        	// code.
        	String ax_app_country = "axa_app_" + UtilsLanguage.getCurrentCountryCode().toLowerCase();
        	int axa_app_country_id = getResources().getIdentifier(ax_app_country, "string", getPackageName());
        	launchApp(getString(axa_app_country_id));
        } else if (id == R.string.sidemenu_experience) {
			String link = getString(R.string.sidemenu_experience_link);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_1) {
        	String link = getString(R.string.sidemenu_link_1);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_2) {
        	String link = getString(R.string.sidemenu_link_2);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_3) {
        	String link = getString(R.string.sidemenu_link_3);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_4) {
        	String link = getString(R.string.sidemenu_link_4);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_5) {
        	String link = getString(R.string.sidemenu_link_5);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_country) {
        	String ax_link_country = "sidemenu_link_" + UtilsLanguage.getCurrentCountryCode().toLowerCase();
        	int ax_link_country_id = getResources().getIdentifier(ax_link_country, "string", getPackageName());
        	String link = getString(ax_link_country_id);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_country_id2) {
        	String link = getString(R.string.sidemenu_link_id2);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (id == R.string.sidemenu_link_title_country_id3) {
        	String link = getString(R.string.sidemenu_link_id3);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} else if (id == R.string.sidemenu_axa_lifeseasons) {
			launchApp(getString(R.string.axa_axa_lifeseasons));
		} else {
			switchToMenuItem(item);
		}
				
		// Built-in items are tracked by list position, for example the third item gives
		// side_menu_2. Fetched links are tracked by link name with the bundle id.
		if (item.getAxaLink() == null) {
			AdTracker.trackEvent("side_menu_" + menuItems.indexOf(item), getString(id));
		} else {
			AdTracker.trackEvent("side_menu_" + item.getAxaLink().getName(), item.getAxaLink().getBundleId());
		}
	}
	
	/**
	 * Maps title ids to new fragment instances. Any id not listed falls back to HomeFragment.
	 */
	@Override
	public SlideMenuFragment getFragmentForItem(MenuItem item) {
		int id = item.getTitleResourceId();
		return (id == R.string.sidemenu_home? new HomeFragment() :
				id == R.string.sidemenu_my_sessions? new SessionsFragment() :
				id == R.string.sidemenu_profile? new WallFragment() :
				id == R.string.sidemenu_friends? new FriendsFragment() :
				id == R.string.sidemenu_tips? new TipsFragment() :
				id == R.string.sidemenu_help? new HelpFragment() :
				id == R.string.sidemenu_settings? new SettingsFragment() :
				id == R.string.sidemenu_developer? new DeveloperFragment() :
				id == R.string.sidemenu_feedback? new SendFeedbackFragment() : 
				id == R.string.sidemenu_community? new CommunityFragment() : 
					new HomeFragment());
	}

	@Override
	public void launchLogin(LoginManager.LoginCallback callback) {
		// Stored until onLoginChanged(true), and then run in onResume.
		loginCallback = callback;
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onLoginChanged(boolean logged) {
		// Null when the list has no logout item, so the null check is needed.
		MenuItem logout = getMenuItem(R.string.sidemenu_logout);
		if (logout!=null) {
			logout.setHidden(!logged);
		}
		if (logged) {
			if (loginCallback != null) {
	        	// We delay the callback from this activity until onResume. 
				executeLoginCallbackOnResume = true;
		    }
			// Login may make the auto-start conditions true, so the service is started if the
			// preference allows.
			startDrivingService(checkDrivingService());
		} else {
			if (drivingService != null) {
				drivingService.deleteService(Application.getContext());
			}
			// Reset the Ad4Push user linked to this device.
			Ad4PushManager.getAd4PushManager().updateDeviceInfoResetUser();
			LoginManager.checkLogin(this);
		}
		
		// Refreshed so the changed logout visibility shows up.
		refreshMenu();

	}
	
	@Override
	public void onNotificationsChanged(Notifications notif) {
		// Shows the new friend request count on the friends item, if that item is present.
		setNotificationsForMenuItem(R.string.sidemenu_friends, notif.getNewFriendRequests());
	}
	
	protected void launchApp(String packageName) {
		try {
			String http = "http://";
			String s = packageName.replaceAll(http, "");
			if (s != null && !s.equals("")) {
				ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Exit", "Other AXA apps::::--#App_Name# link".replace("#App_Name#", s), "Otras apps AXA::::\u2014#App_Name# link".replace("#App_Name#", s), "title_tech");
				// An installed app is launched through its launch intent; otherwise its store page
				// is opened. Any failure to start either is caught and printed.
				boolean installed = checkAppInstalled(s);
				if (installed) {
					Intent i = getPackageManager().getLaunchIntentForPackage(s);
					startActivity(i);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + s)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * NameNotFoundException from getPackageInfo means the package is not installed.
	 */
	private boolean checkAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
		    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		    app_installed = false;
		}

		return app_installed;
	}
	
	public void initializeMAT() {
		if (!getResources().getString(R.string.mat_advertiser_id).isEmpty() && !getResources().getString(R.string.mat_conversion_key).isEmpty()) {
			MobileAppTracker.init(Application.getContext(), getResources().getString(R.string.mat_advertiser_id), getResources().getString(R.string.mat_conversion_key));
			mobileAppTracker = MobileAppTracker.getInstance();
			mobileAppTracker.setReferralSources(this);
			
			// AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread.
			// If it fails, the tracker simply has no advertising id.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
						mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
					} catch (IOException e) {
						
					} catch (GooglePlayServicesNotAvailableException e) {
						
					} catch (GooglePlayServicesRepairableException e) {
						
					}
				}
			}).start();
		}
		
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
		// The dialog is hidden for every response, but only responses without an error are acted
		// on.
		WebServicesUtil.hideConnectingDialog();
        if (error == WebServices.ServiceError.ServiceErrorNone) {
        	if (type == WebServices.RequestType.RequestTypeGetTripPoints || type == WebServices.RequestType.RequestTypeGetStoredTripPoints) {
        		// The trip set by saveTrip receives the raw points JSON and is persisted.
        		// checkNewBadges then reports to onNewBadges and onNewRecord, which do nothing
        		// here.
        		TripPoints tripPoints = UtilsJSON.getTripPointsFromJSON(json);
        		if (tripPoints != null) {
        			trip.setExperiencePointsJSON(json.toString());
        			Log.d("tripid", "TRIP ID onWebServiceResponse --> " + trip.getId());
        			Persistence.updateTrip(trip);
        			UtilsBadges.checkNewBadges(tripPoints, trip, this);
        		}
        	} else if (type == WebServices.RequestType.RequestTypeNewTrip) {
        		// Marks the uploaded trip as no longer pending and stores the user points and
        		// badges from the same response.
        		if (trip != null) {
        			trip.setPending(false);
        			Persistence.updateTrip(trip);
        			UserProfile user = Persistence.getUserProfile();
        			UserPoints points = UtilsJSON.getUserPointsFromJSON(json);
        			user.setUserPoints(points);
        			Persistence.saveUserProfile(user);
        			List<UserBadge> badges = UtilsJSON.getUserBadgesFromJSON(json);
        			Persistence.saveUserBadges(badges);
        		}
        		// With auto-start on, the service goes back to watching speed for the next trip.
        		// Otherwise stopDrive removes it.
        		if (DrivingServicePreferences.getInstance(this).mustServiceStart()) {
        			drivingService.lookForSpeed();
				} else {
        			stopDrive();
				}
        	} else if (json != null) {
        			
				if (type == WebServices.RequestType.RequestTypeGetAxaApps) {
        		    SharedPreferences prefs = Application.getSharedPreferences();
   				    // Once a fetch succeeds, later offline launches read the cached list instead
   				    // of the built-in one.
   				    prefs.edit().putBoolean("first_connection", false).commit();
					List<AxaLink> links = UtilsJSON.getAxaLinksByJson(json);
		        	setAppsAndLinks(links);
		        	LinksPreferences.getInstance(this).insertItemInPreferences(links);
				} else if (type == WebServices.RequestType.RequestTypeGetUserExperience) {
					// Nothing to show for the user experience response.
				} else {
					// Any other response type with JSON is taken as a friend profile and shown on
					// a WallFragment.
					FriendProfile friend = UtilsJSON.getFriendProfileFromJSON(json);
					WallFragment f = new WallFragment();
					f.setFriendProfile(friend);
					switchFragment(f);
				}
			} else {
				try {				
					// A null JSON body only alerts for the friend-profile case; null app-list and
					// user-experience bodies are ignored.
					if (type != WebServices.RequestType.RequestTypeGetAxaApps && type != WebServices.RequestType.RequestTypeGetUserExperience) {
						new AlertDialog.Builder(this)
							.setTitle("Profile")
							.setMessage(R.string.error_friends_invite_profile)
							.setPositiveButton(R.string.general_ok, null)
							.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
           
        }
	}
	
	/**
	 * Rebuilds from the base items and then appends only the fetched sections. The built-in app
	 * and link entries are dropped, so an empty list leaves just the base items.
	 */
	private void setAppsAndLinks(List<AxaLink> links) {
		restartMenu();
		if (links.size() > 0) {
			showAxaLinkItems(links);
		}
		refreshMenu();
	}
	
	private void restartMenu() {
		menuItems = null;
		manageItems();
	}
	
	/**
	 * Splits links by type and keeps their order. Each non-empty group gets its section item
	 * followed by one item per link; for example 2 apps and no links give a section item plus 2
	 * items, and no links section.
	 */
	private void showAxaLinkItems(List<AxaLink> links) {
		List<AxaLink> apps = new ArrayList<AxaLink>();
		List<AxaLink> external_links = new ArrayList<AxaLink>();
		for (int i=0;i<links.size();i++) {
			AxaLink link = links.get(i);
			if (link.getType() == AxaLink.AxaLinkTypes.LinkTypeApp) {
				apps.add(link);
			} else {
				external_links.add(link);
			}
		}
		
		if (apps.size() > 0) {
			menuItems.add(new MenuItem(R.string.sidemenu_other_apps, R.drawable.axa_icon_menu, true));
			addLinkItems(apps);
		}
		
		if (external_links.size() > 0) {
			menuItems.add(new MenuItem(R.string.sidemenu_links, R.drawable.axa_icon_menu, true));
			addLinkItems(external_links);
		}
	}
	
	private void addLinkItems(List<AxaLink> links) {
		for (int j=0;j<links.size();j++) {
			menuItems.add(new MenuItem(links.get(j)));
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setNFCCallbacks(){
		
		 // The beam callbacks exist from API 14. On older versions nothing is registered.
		 if(Build.VERSION.SDK_INT >= 14){
			 NfcAdapter.CreateNdefMessageCallback cNDEFMsgCallback = new NfcAdapter.CreateNdefMessageCallback() {	
					public NdefMessage createNdefMessage(NfcEvent nfcEvent) {
						UserProfile user = Persistence.getUserProfile();
				        // Sends the current user's id, which the receiving device reads in
				        // checkForNotifications to open this profile.
				        String text = user.getUserId();
						Log.d("nfcTests","SENDING DATA --> "+text);
						return UtilsNFC.createNDefMessageFromText(MainActivity.this,text);
					}};
					
			NfcAdapter.OnNdefPushCompleteCallback onNDEFCallback = new NfcAdapter.OnNdefPushCompleteCallback() {	
					public void onNdefPushComplete(NfcEvent nfcEvent) {
						Log.d("nfcTests","** onNdefPushComplete **");
						
					}};
			
			 Log.d("nfcTests","** registering NFC callbacks! **");
			 nfcAdapter.setNdefPushMessageCallback(cNDEFMsgCallback, this);
			 nfcAdapter.setOnNdefPushCompleteCallback(onNDEFCallback, this);
		 }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(this);
		LoginManager.removeListener(this);
		UtilsLanguage.removeListener(this);
		Application.removeNotificationsListener(this);
		// Set by setAnalyticsId when the tracking id changed. The flag is cleared and the process
		// is killed, so the next launch starts with the new id.
		if (Config.mustRestart) {
			Config.mustRestart = false;
			int id = android.os.Process.myPid();
	        android.os.Process.killProcess(id);
		}
	}

	@Override
	public void onCountryChanged(String counCode) {
		setCountryUrl(counCode.toLowerCase());
		setCountryApp(counCode.toLowerCase());
		setAnalyticsId(counCode.toLowerCase());
		// Fetches the link list again for the new country. A successful answer replaces the
		// country entries set just above.
		getAsyncItems();
		AdTracker.setS4MAnalytics(this);
	}
	
	/**
	 * Both the auto-start preference and a logged-in user are required.
	 */
	public boolean checkDrivingService() {
		return DrivingServicePreferences.getInstance(this).mustServiceStart() && LoginManager.isUserLogged();
	}
	
	public Intent getIntentBind() {
		if (intentBind == null) {
			intentBind = new Intent(this, DrivingService.class);
		}
		return intentBind;
	}
	
	/**
	 * Calls startService whenever mustStart is true. The one-time init, guarded by the static
	 * isServiceActive flag, runs here only if the service is already bound; otherwise
	 * onServiceConnected does it.
	 */
	public void startDrivingService(boolean mustStart) {
		if (mustStart) {
			Log.d("stop_service", "RUN START SERVICE");
			startService(getIntentBind());
			if (!DrivingService.isServiceActive && drivingService != null) {
				DrivingService.isServiceActive = true;
				initDrivingService();
				drivingService.generateNotification();
			}
		}
	}
	
	/**
	 * Needs drivingService to be bound and non-null. The listener is set before driving starts, so
	 * beginDrive, stopDrive and saveTrip reach this activity.
	 */
	public void startDrivingServiceDirectly() {
		drivingService.setBeginListener(this);
		startService(getIntentBind());
		drivingService.startDriving();
	}

	@Override
	public void onConnectionChanged(boolean hasConnection) {
		Log.d("getAxaApps", "Connection Changed!! -->" + hasConnection);
		// Fetches the link list again on every reconnect, without checking the dynamic-links
		// resource flag.
		if (hasConnection) {
			WebServices.getAxaApps(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("stop_service", "onServiceConnected");
    	drivingService = ((DrivingService.DrivingServiceBinder)service).getService();
    	if (drivingService != null) {
    		initDrivingService();
    	}
	}
	
	/**
	 * For a service marked active, attaches this activity as listener, then shows the session
	 * screen if recording or starts watching for speed. Either way, when the auto-start preference
	 * is off, the service is deleted afterwards.
	 */
	private void initDrivingService() {
		if (DrivingService.isServiceActive && drivingService != null) {
			Log.d("begin_listener", "INIT BEGIN LISTENER");
			drivingService.setBeginListener(this);
			if (DrivingService.isRecording) {
				Log.d("start_automatic", "-- IS RECORDING --");
				switchFragment(new SessionFragment());
			} else {
				Log.d("start_automatic", "-- Looking for the speed --");
				drivingService.lookForSpeed();
			}
		}

		if (!DrivingServicePreferences.getInstance(this).mustServiceStart()) {
			drivingService.deleteService(Application.getContext());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	public DrivingService getDrivingService() {
		return drivingService;
	}

	@Override
	public void beginDrive() {
		Log.d("begin_listener", "currentFragment --> " + currentFragment);
	}

	@Override
	public void stopDrive() {
		// Removes the service only when auto-start is off; with it on, the service keeps running.
		if (!DrivingServicePreferences.getInstance(this).mustServiceStart()) {
			if (drivingService != null) {
				drivingService.deleteService(Application.getContext());
			}
			startDrivingService(false);
		}
	}
	
	@Override
	public void saveTrip(Trip trip) {
		// Only trips for which checkValidTrip returns 0 are kept. The trip is persisted, then
		// uploaded, and the upload answer clears its pending flag in onWebServiceResponse.
		if (trip != null && UtilsAlgorithm.checkValidTrip(this, trip) == 0) {
			this.trip = trip;			
			Log.d("begin_listener", "EMPEZAMOS A GUARDAR EL TRIP");
			Persistence.saveTrip(trip);
			WebServices.newTrip(trip, this);
		}
	}
	

	public boolean isApplicationActive() {
		return isApplicationActive;
	}

	@Override
	public void onNewBadges(ArrayList<Badge> badges) {
		
	}

	@Override
	public void onNewRecord(ArrayList<Record> record) {
		
	}

	@Override
	public void redirectToScreen(Object item) {
		Log.d("a4s", "redirectToScreen --> " + item);
		if (item != null) {
			if (item instanceof SlideMenuFragment) {
				switchFragment((SlideMenuFragment)item);
			}
			else if (item instanceof MenuItem) {
				switchToMenuItem((MenuItem)item);
			}
		}
		
	}
	
	@Override
	public void onShake() {
		// Ignored while the pop-up is already open or a drive is being recorded.
		if (!isShakeCalled && !DrivingService.isRecording) {
			Log.d("shake", "SHAKE SHAKE SHAKE!");
			isShakeCalled = true;
			showShakePopUp();
		} else {
			Log.d("shake", "ESTAMOS EN FEEDBACK O CONDUCIENDO!!");
		}
	}
	
	private void showShakePopUp() {
		new AlertDialog.Builder(this).setTitle(R.string.sidemenu_feedback)
		.setMessage(R.string.feedback_shake_provide_feedback)
		.setNegativeButton(R.string.general_cancel_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only cancel resets the flag. After OK, shakes stay ignored until something calls
				// setShakeCalled(false).
				isShakeCalled = false;
			}
		})
		.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				switchFragment(new SendFeedbackFragment());
			}
        }).show();
	}
	
	public void setShakeCalled(boolean isShakeCalled) {
		this.isShakeCalled = isShakeCalled;
	}
	
	@Override
	public void onLogged() {
		switchToHome();
		ContestManager.getInstance().askForContestRegistration(this);
	}
	
}
