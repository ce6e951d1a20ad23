/*
 * Shows the score screen for one driving trip: three category scores with colour bands and
 * animated bars, a global score, distance, date, experience points with a rule and badge list, and
 * a route tab with a map. The trip is handed in through setTrip and read back in onCreateView,
 * where an id of 0 marks a session that has not been stored yet. Points come from the tripPoints
 * field, from JSON cached on the trip, or from a web request. Every web request is tracked in one
 * list and answered in onWebServiceResponse, which updates the trip, persistence and the controls.
 * Two static helpers draw the same score bars for other screens.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.HowWorksActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.RuleItem;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.RouteViewHelper;
import com.dalnetix.drivesmart.util.RouteViewHelperBaidu;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.RulesListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, web service responses, badge checks, tab changes and
 * rule list taps, so each of these events arrives at a method of this class.
 */
public class ScoreFragment extends SlideMenuFragment implements View.OnClickListener,
		WebServiceRequest.WebServicesCallback, UtilsBadges.CheckNewAchievementsCallback,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	
	/**
	 * Used only by the Log.e calls; the other log calls pass literal tags.
	 */
	private static final String TAG = ScoreFragment.class.getSimpleName();

	/**
	 * Root view of the screen. It is kept across onCreateView calls, so a previous instance may
	 * still be attached to a parent when the view is rebuilt.
	 */
	private View gv;
	private TextView txtScoreTurns;
	private TextView txtScoreBraking;
	private TextView txtScoreAcceleration;
	private TextView txtGlobalScore;
	private TextView subtxtScoreTurns;
	private TextView subtxtScoreBraking;
	private TextView subtxtScoreAcceleration;
	private TextView txtTurns100;
	private TextView txtBraking100;
	private TextView txtAcceleration100;
	private TextView txtDistance;
	private TextView tagDate;
	private TextView txtHowDoes;
	private View experiencePoints;
	private TextView txtExperiencePoints;
	private TextView tv_points;
	private TextView txtAnalysisTitle;
	private ListView listView;
	private ImageView iconTrash;
	private ImageView _iconExpand;
	private ListView _listViewRoute;
	private RelativeLayout legend;
	private RelativeLayout header;

	/**
	 * Trip on display. An id of 0 means it has no local row yet; getTripPoints gives it one
	 * through Persistence.saveTrip.
	 */
	private Trip trip;

	/**
	 * Every request started here is added to this list so onDetach can cancel them all. Finished
	 * requests stay in the list until that clear.
	 */
	private final List<WebServiceRequest> webservices = new ArrayList<WebServiceRequest>();

	// Progress bars
	private ProgressBar pb_xp;
	private ProgressBar pbAcceleration;
	private ProgressBar pbTurn;
	private ProgressBar pbBraking;
	/**
	 * Set by expandView and cleared by contractiVew. While it is true, onBackPressed collapses the
	 * map instead of leaving the screen.
	 */
	private boolean isMapExpanded;
	/**
	 * Fixed once in onCreateView from the trip id being 0. It stays true even after getTripPoints
	 * assigns the trip an id.
	 */
	private boolean fromNewSession;
	/**
	 * Starts true for stored trips and becomes true after a successful new-trip upload. It drives
	 * the trash icon, the right button, back navigation and the badge pop-up.
	 */
	private boolean tripSaved;

	// View to display while points are being retrieved
	private View experiencePointsLoading;

	// Experience points of current route
	private TripPoints tripPoints;
	
	// True if user was not logged in when the view was created
	// (then we must update trip points and badges after saving)
	private boolean needsPointsUpdate;

	//Segmented buttons
	private RadioButton radioBtnAnalysis;
	private RadioGroup radioGroup;
	private View route;
	private View analysis;

	// Current session experience
	private List<RuleItem> ruleItems;

	// Experience adapter
	private RulesListAdapter listAdapter;

	// Google maps fragment helpers
	private RouteViewHelper routeViewHelper;

	// Baidu maps helper
	private RouteViewHelperBaidu routeViewHelperBaidu;
	
	// Background task to update view
	private AnimScoreAsyncTask updateBarsTask;
	
	private boolean useBaiduMaps;
	
	
	

	/**
	 * onCreateView replaces the trip field with whatever recoverObject returns, so the trip is
	 * also passed to saveObject here rather than only kept in the field.
	 */
	public void setTrip(Trip trip) {
		this.trip = trip;
		saveObject(trip);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// CTAG
		AdTracker.trackEvent("session_detail","detail of a driving session");
		//DEM
		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_analysis::Trip_analysis_screen",
				"Pantalla_viaje::Analisis_viaje::Pantalla_analisis_viaje", "session_detail-up");

		
		Log.d("score_fragment", "Create Score Fragment");
		
		// Read once per view creation. It decides which map helper is built, and
		// routeViewHelperCanShow consults only that helper.
		useBaiduMaps = getResources().getBoolean(R.bool.use_baidu_maps);

		// Recover data
		trip = (Trip) recoverObject(savedInstanceState);

		// If trip id equals 0, we come from new session, if not it's a stored trip
		fromNewSession = trip.getId() == 0;

		// If trip id is diferent than 0, we are viewing a saved trip
		tripSaved = trip.getId() != 0;

		// If user is not logged in now, we must retrieve points
		needsPointsUpdate = !LoginManager.isUserLogged();

		// Set header title
		getActivity().setTitle(R.string.general_session);

		// Initialize Baidu Maps SDK if necessary
		if (useBaiduMaps) {
			// The map SDK is initialised with the application context before RouteViewHelperBaidu
			// is constructed further down in this method.
			SDKInitializer.initialize(this.getActivity()
					.getApplicationContext());
		}

		// Falls back to an inflater built from the activity when none is supplied.
		if (inflater == null) {
			inflater = LayoutInflater.from(getActivity());
		}

		// A root view from an earlier call may still sit in a parent. It is detached before a new
		// root is inflated and assigned to gv.
		if (gv != null) {
			ViewGroup parent = (ViewGroup) gv.getParent();
			if (parent != null) {
				parent.removeView(gv);
			}
		}

		// Inflated without a parent, so nothing is attached here. The returned view is what the
		// fragment machinery places on screen.
		gv = inflater.inflate(R.layout.fragment_score, null);

		gv.findViewById(R.id.iconTrash).setOnClickListener(this);
		gv.findViewById(R.id.txtHowDoes).setOnClickListener(this);


		analysis = gv.findViewById(R.id.analysis);
		route = gv.findViewById(R.id.route);
		
		txtScoreTurns = (TextView) gv.findViewById(R.id.scoreTurns);
		txtScoreBraking = (TextView) gv.findViewById(R.id.scoreBraking);
		txtScoreAcceleration = (TextView) gv
				.findViewById(R.id.scoreAcceleration);
		txtGlobalScore = (TextView) gv.findViewById(R.id.txtScoreGlobal);
		subtxtScoreTurns = (TextView) gv.findViewById(R.id.subtxtTurns);
		subtxtScoreBraking = (TextView) gv.findViewById(R.id.subtxtBraking);
		subtxtScoreAcceleration = (TextView) gv
				.findViewById(R.id.subtxtAcceleration);
		txtTurns100 = (TextView) gv.findViewById(R.id.txtTurns100);
		txtBraking100 = (TextView) gv.findViewById(R.id.txtBraking100);
		txtAcceleration100 = (TextView) gv.findViewById(R.id.txtAcceleration100);
		txtDistance = (TextView) gv.findViewById(R.id.txtDistance);
		txtAnalysisTitle = (TextView) gv.findViewById(R.id.txtAnalysisTitle);
		
		txtHowDoes = (TextView) gv.findViewById(R.id.txtHowDoes);

		// Referencias a las progress bars
		pbAcceleration = (ProgressBar) gv
				.findViewById(R.id.progressBarAcceleration);
		pbTurn = (ProgressBar) gv.findViewById(R.id.progressBarTurn);
		pbBraking = (ProgressBar) gv.findViewById(R.id.progressBarBraking);
		// All four bars must be looked up before resetProgressBars runs just below, because it
		// calls setProgress on each of them.
		pb_xp = (ProgressBar) gv.findViewById(R.id.pb_xp);
		
		//Resets progress bars to 0
		resetProgressBars();
		
		// Experience points
		txtExperiencePoints = (TextView) gv
				.findViewById(R.id.txtExperiencePoints);
		tv_points = (TextView) gv.findViewById(R.id.tv_points);
		listView = (ListView) gv.findViewById(R.id.listView);
		tagDate = (TextView) gv.findViewById(R.id.tagDate);
		iconTrash = (ImageView) gv.findViewById(R.id.iconTrash);
		
		
		//Segmented
		radioBtnAnalysis = (RadioButton) gv.findViewById(R.id.radioBtnAnalysis);
		// Checked before the change listener is attached a few lines below, so this first
		// selection does not run onCheckedChanged.
		radioBtnAnalysis.setChecked(true);
		radioGroup = (RadioGroup) gv.findViewById(R.id.radioGroup);
		
		
		//Route
		_iconExpand = (ImageView) gv.findViewById(R.id.iconExpand);
		_listViewRoute = (ListView) gv.findViewById(R.id.listViewRoute);
		legend = (RelativeLayout) gv.findViewById(R.id.legend);
		header = (RelativeLayout) gv.findViewById(R.id.header);
		
		
		// Maneja el compurtamiento de los radio button
		radioGroup.setOnCheckedChangeListener(this);
		
		// Data
		experiencePoints = gv
				.findViewById(R.id.experiencePoints);
		
		// This view and experiencePoints take turns. animateExperiencePointsLoaded hides this one
		// and fades the points in, and a points error hides both.
		experiencePointsLoading = gv
				.findViewById(R.id.experiencePointsLoading);
		
		analysis = gv.findViewById(R.id.analysis);
		route = gv.findViewById(R.id.route);
		
		
		// Apply data
		applyStyleScore(txtScoreTurns, subtxtScoreTurns, txtTurns100,
				pbTurn, trip.getScoreTurns());
		applyStyleScore(txtScoreBraking, subtxtScoreBraking, txtBraking100,
				pbBraking, trip.getScoreBraking());
		applyStyleScore(txtScoreAcceleration, subtxtScoreAcceleration,
				txtAcceleration100, pbAcceleration, trip.getScoreAcceleration());
		// "%.0f" rounds half up, so a global score of 87.5 shows as "88".
		txtGlobalScore.setText(String.format("%.0f", trip.getScoreGlobal()));
		txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
		
		tagDate.setText(UtilsDate.formatLong(trip.getStartDate()));
		UtilsView.underlineTextView(txtHowDoes);
		

		Log.d("ANIMATION","0-"+Calendar.getInstance().get(Calendar.SECOND));
		// Kept in a field so onDetach can cancel it. It starts after applyStyleScore has set the
		// bar drawables and the bars were reset to 0, so each bar grows from zero.
		updateBarsTask = new AnimScoreAsyncTask();
		excecuteDirectly(updateBarsTask);

        // If experience points are passed ,we use them
		if (tripPoints != null) {
			// tripPoints lives on the fragment instance and is not reset, so when the view is
			// rebuilt after points were loaded they appear at once. onResume then runs showPoints
			// to build the rule list.
			experiencePointsLoading.setVisibility(View.INVISIBLE); 
			experiencePoints.setVisibility(View.VISIBLE);
			txtExperiencePoints.setText(String.valueOf(tripPoints.getTripPoints()));

		}
		// If no trip points passed into, Searching in trip object.
		// If still no points, servicios will be invoked
		else if (trip.getExperiencePointsJSON() != null) {
			// The JSON was cached by a successful points response in onWebServiceResponse. A parse
			// error is only logged and leaves the loading view showing.
			try {
				JSONObject json = new JSONObject(
						trip.getExperiencePointsJSON());
				tripPoints = UtilsJSON.getTripPointsFromJSON(json);
				showPoints();

			} catch (JSONException e) {
				Log.e(TAG, "Error parsing experience points", e);
			}
		}
		
		else {
			// With neither source available, points are requested from the server and arrive in
			// onWebServiceResponse.
			getTripPoints(trip);
		}
		
		// Exactly one of the two helpers is created, matching useBaiduMaps; the other field stays
		// null.
		if (useBaiduMaps) {
			routeViewHelperBaidu = new RouteViewHelperBaidu(trip,
					ScoreFragment.this, gv, R.id.map);
		} else {
			routeViewHelper = new RouteViewHelper(trip,
					ScoreFragment.this, gv, R.id.map);
		}

		// Funcion para abrir los mapas
		
		_iconExpand.setOnClickListener(this);

		return gv;
	}
	
	
	private Trip generateFakeTrip() {
		double acc = 1;
		double brake = 6;
		double turns = 98;
		double distance = 680000;
		
		
		
		trip.setScoreAcceleration(acc);
		trip.setScoreBraking(brake);
		trip.setScoreTurns(turns);
		trip.setTotalDistance(distance);
		trip.setScoreGlobal(acc + brake + turns);
		
		return trip;
		
	}
	
	
	/**
	 * Stops the driving service, locks the screen to portrait, and for a fresh session saves the
	 * trip right away. The auto-save needs a logged-in user; otherwise saving waits for the Save
	 * button in onRightButtonClicked.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);	
		
		Log.d("SCOREFRAGMENT","EN ON ACTIVITY CREATED");
		// Delete driving service
		((MainActivity) getActivity()).getDrivingService()
				.deleteService(getActivity());

		// Force portrait orientation
		forceOrientation(SlideMenuActivity.OrientationTypes.ORIENTATION_PORTRAIT);

		// If we come from new session, save the trip automatically
		if (fromNewSession && !tripSaved && LoginManager.isUserLogged()) {
			actionSave();

		}
		
		Ad4PushManager.getAd4PushManager().trackEvent();
	}
	
	

	/**
	 * Runs on every resume. It resets the title and buttons for the current saved and login state,
	 * and rebuilds the rule list when points are already known.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("CHECK MAP", "On Resume ScoreFragment");
		
		
		Log.d("test", "-- onResume ScoreFragment--");
			
		
		// Update UI
		updateUI();
		
		

		// If we have trip points, show them
		if (tripPoints != null) {
			showPoints();
			
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		
		Log.d("test", "-- onPause ScoreFragment--");
		onDestroyView();
		
	}

	/**
	 * Stops the bar animation, asks each tracked request to cancel, and then empties the list.
	 */
	@Override
	public void onDetach() {

		super.onDetach();
		if (updateBarsTask!=null)
			updateBarsTask.cancel(true);

		// Cancel web service requests
		for (WebServiceRequest ws : webservices) {
			ws.cancelRequest();

		}
		webservices.clear();
	}

	/**
	 * Priority order: an expanded map collapses first. An unsaved trip asks for confirmation, a
	 * saved trip reached from a new session returns home, and a stored trip navigates back.
	 */
	@Override
	public boolean onBackPressed() {
		
		
		if (!isMapExpanded) {
			
			
			// Actions
			// If we are in a new trip, show are you sure cancel hint
			if (!tripSaved) {
				actionCancelSession();
			}
			// If we enter to score fragment after a new session, return back to main fragment
			else if (fromNewSession) {
				switchToHome();
			} else {
				
				navigateBack();
			}
			
			
		} else {
			contractiVew();
			
		}

		
		return false;
	}

	/**
	 * updateUI labels this button Save only when the trip is unsaved and nobody is logged in, and
	 * Share when the trip is saved. The Save path resets the id to 0 and then runs the
	 * login-then-save flow.
	 */
	@Override
	protected void onRightButtonClicked() {

		if (!LoginManager.isUserLogged()) {
			// CTAG
			AdTracker.trackEvent("session_save","Save button clicked");
			// If user is not logged in, do login and save it to web
			trip.setId(0);
			actionSave();

		} else {

			// If user is logged in, allow sharing the trip score
			ShareFragment f = new ShareFragment();
			f.setObjectToShare(trip);
			doAddFragment(f);

		}
	}

	@Override
	public void onClick(View v) {
		// Handles the trash icon, the "how does it work" link and the map expand icon.
		switch (v.getId()) {
		case R.id.iconTrash:

			// CTAG
			AdTracker.trackEvent("session_delete","delete driving session");
			
			// Actions
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.my_sessions_delete_trip_title)
					.setMessage(R.string.my_sessions_delete_trip_message)
					.setNegativeButton(R.string.general_cancel_button, null)
					.setPositiveButton(R.string.general_delete_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Runs only after the user confirms. It sends the server
									// delete; the local row is removed only when the response in
									// onWebServiceResponse reports success.
									deleteTrip(trip);
								}
							}).show();

			break;

		case R.id.txtHowDoes:
			Intent info = new Intent(getActivity(), HowWorksActivity.class);
			startActivity(info);
			break;
			
		case R.id.iconExpand:
			expandView();
			break;

		default:
			break;

		}
	}
	
	/**
	 * Builds one RuleItem per rule and hands out badges in order to rules whose id is 0. It is
	 * guarded by isAdded because it is also called from asynchronous web responses.
	 */
	@SuppressLint("DefaultLocale")
	private void showPoints() {
		
		
		if (isAdded()){
			// Prepara la lista de reglas y la muestra
			List<Badge> badges = Persistence.getBadges(tripPoints
					.getBadges());
			List<Rule> rules = tripPoints.getRules();
			ruleItems = new ArrayList<RuleItem>(rules.size());

			// Recorre las reglas y las añade a la lista
			int i = 0;
			for (Rule rule : rules) {
				// Crea el objeto que representa una fila en la lista
				RuleItem item = new RuleItem();
				item.setRule(rule);

				// Si la regla tiene asociada una insignia, la añadimos
				if (rule.getId() == 0) {
					
					// Worked example: rule ids [5,0,7,0] with badges [A,B] give A to the second
					// row and B to the fourth. With only [A], the fourth row gets no badge, the
					// error is logged, and i stays at 1.
					if (badges != null && badges.size() > i) {
						item.setBadge(badges.get(i));
						i++;
					} else {
						
						// The index and the cached points JSON go into the error log so the
						// mismatch can be traced.
						String msg = String.format("index:%d, json:%s", i,
								trip.getExperiencePointsJSON());

						// CTAG
						AdTracker.logError("badges index error", msg);

					}

				}

				ruleItems.add(item);

			}

			// Crea un adaptador con la informacion de las reglas
			listAdapter = new RulesListAdapter(getActivity(),
					R.layout.list_item_rule, ruleItems);


			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);

			
			// The count uses locale grouping, so 12345 shows as "12,345" in an English locale,
			// unlike the plain String.valueOf used in onCreateView.
			pb_xp.setVisibility(View.GONE);
			txtExperiencePoints.setText(NumberFormat.getIntegerInstance().format(tripPoints.getTripPoints()));
			txtExperiencePoints.setVisibility(View.VISIBLE);
			tv_points.setVisibility(View.VISIBLE);

			animateExperiencePointsLoaded();
		
		}
	}

	/**
	 * Anima el marcador de la puntuacion del viaje (convirtiendolo en un
	 * fade_in) y retira el marcador de carga de los puntos para evitar que se
	 * quede tapado el marcador
	 */
	public void animateExperiencePointsLoaded() {
		
		// Carga la animacion del cambio de estado
		Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in); 
		// INVISIBLE keeps the loading view's space in the layout while the points view fades in
		// over it.
		experiencePointsLoading.setVisibility(View.INVISIBLE); 
		experiencePoints.setVisibility(View.VISIBLE);
		experiencePoints.startAnimation(animationFadeIn);
	}

	/**
	 * saveTrip runs only from onLogged, so nothing is stored or sent until the login check reports
	 * a logged-in user.
	 */
	private void actionSave() {
		
		LoginManager.checkLogin(new LoginManager.LoginCallback() {

			@Override
			public void onLogged() {
				saveTrip();
			}

		});

	}

	// Crea un viaje y lo almacena en la BBDD para poder pasarlo al web
	// service
	private void saveTrip() {
		
		
		// Save trip to persistent store
		Persistence.saveTrip(trip);
		
		// Send trip to web
		WebServicesUtil.showConnectingDialog(getActivity(),
				R.string.message_connecting_connecting);
		
		
		
		// The trip is written locally first, so a failed upload still leaves a row that the error
		// branch of onWebServiceResponse marks as pending. The response also hides the connecting
		// dialog.
		webservices.add(WebServices.newTrip(trip, this));
		
		
		// Counts the trips after the save above, so the count passed to the push manager includes
		// this trip.
		List<Trip> trips = Persistence.getTripsByDate();
		
		//Ad4push notify that new trip has been created
		
		Ad4PushManager.getAd4PushManager().updateDeviceInfoTrip(trips.size());

	}
	
	/**
	 * The parameter shadows the field. Only the server request is sent here; the local delete
	 * waits for a successful response.
	 */
	private void deleteTrip(Trip trip) {
		webservices.add(WebServices.deleteTrip(trip, this));
	}
	

	/**
	 * Gives a trip with id 0 a local id first, then picks the request by how the screen was
	 * opened. Stored trips are queried by id in a one-element array.
	 */
	private void getTripPoints(Trip trip) {
		
		if (trip.getId() == 0) {
			trip.setId(Persistence.saveTrip(trip));
			
		}
		
		// Uses the flag set at creation, not the current id. A new session saved just above still
		// takes this branch.
		if (fromNewSession) {
			// First time experience points from a new trip
			webservices.add(WebServices.getTripPoints(trip, this));
			
			
			
		} else {

			// Trip already synced in server, we have experience points ID, but
			// we don't have experience points yet
			webservices.add(WebServices
					.getStoredTripsPoints(new long[] { trip.getId() }, this));
		}

	}

	/**
	 * Shows the cancel dialog. Confirming goes home and drops the session; declining only records
	 * the choice and keeps the screen.
	 */
	private void actionCancelSession() {
		
		
		// CTAG
		AdTracker.trackEvent("session_cancel","cancel driving session");
				
		final SessionCancelDialogFragment dialog = new SessionCancelDialogFragment();
		SessionCancelDialogFragment.setDialogType(dialog);
		dialog.setListener(new SessionCancelDialogFragment.SessionCancelDialogListener() {

			@Override
			public void onCancelDialogResult(boolean sessionCancelled) {
				
				dialog.dismiss();

				if (sessionCancelled) {
					
					// CTAG
					AdTracker.trackEvent("session_canceled","driving session canceled");
					
					//DEM
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation","Axa_Drive::::Cancel_pop-up--Delete_your_session_button",
							"Axa_Drive::::Pop-up_cancelar--Boton_cancelar_sesion",
							"drive_main_cancel_delete");

					
					// Teardown session
					switchToHome();
				} else {
					
					// CTAG
					AdTracker.trackEvent("session_not_canceled","driving session not canceled");
					
					//DEM
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation","Axa_Drive::::Cancel_pop-up--Continue_tour_trip_button",
							"Axa_Drive::::Pop-up_cancelar--Boton_continuar_sesion",
							"drive_main_cancel_continue");
				}

			}
		});

		// The dialog is shown through the activity's support fragment manager under a fixed tag.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		dialog.show(fm, "fragment_sessioncanceldialog");

	}

	/**
	 * Saved trips get the trash icon, the Share button and the sliding menu. Unsaved trips hide
	 * the trash icon and lock the menu. The right button is hidden for logged-in users, because
	 * onActivityCreated saves for them, and shows Save otherwise.
	 */
	private void updateUI() {

		// Text title bar
		getActivity().setTitle(R.string.general_session);
		
		if (isAdded())
		
		if (tripSaved) {
			iconTrash.setVisibility(View.VISIBLE);
			enableRightButton(R.string.general_share_button);
			enableSlidingMenu();
		} else {

			iconTrash.setVisibility(View.GONE);

			if (LoginManager.isUserLogged()) {
				disableRightButton();
			} else {
				enableRightButton(R.string.general_save_button,
						1);
			}

			disableSlidingMenu();

		}

	}

	/**
	 * Web responses can arrive after the fragment is detached, so the toast is skipped unless it
	 * is still added.
	 */
	private void showToast(int message) {
		if (isAdded())
			Toast.makeText(getActivity(), getResources().getString(message),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Single entry point for all requests from this screen. It hides the connecting dialog for
	 * every response, including those that never showed it, then branches first on success and
	 * then on request type.
	 */
	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error,
			byte[] data, JSONObject json) {
		
		
		WebServicesUtil.hideConnectingDialog();

		// No error, we process the response
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			
			if (type == WebServices.RequestType.RequestTypeGetTripPoints ||
					type == WebServices.RequestType.RequestTypeGetStoredTripPoints) {

				// Only a parsed, non-null result is cached, stored and shown. A null result leaves
				// the view as it was.
				tripPoints = UtilsJSON.getTripPointsFromJSON(json);

				if (tripPoints != null) {

					// Save points to trip
					trip.setExperiencePointsJSON(json.toString());
					Log.d("tripid",
							"TRIP ID onWebServiceResponse --> "
									+ trip.getId());
					Persistence.updateTrip(trip);
					
					
					showPoints();
					
					// The badge check reports back through onNewBadges and onNewRecord on this
					// fragment.
					UtilsBadges.checkNewBadges(tripPoints, trip, this);

				}
				

			} else if (type == WebServices.RequestType.RequestTypeNewTrip) {

				// Update trip status
				trip.setPending(false);
				// Clearing pending marks the local row as synced, the reverse of the failure
				// branch below.
				Persistence.updateTrip(trip);

				// Process experience points

				UserProfile user = Persistence.getUserProfile();
				// Prepara el json de puntos de usuario
				UserPoints points = UtilsJSON.getUserPointsFromJSON(json);

				// Points from the save response replace those held in the stored profile.
				user.setUserPoints(points);
				Persistence.saveUserProfile(user);

				// Recibe y almacena las insignias del usuario
				List<UserBadge> badges = UtilsJSON
						.getUserBadgesFromJSON(json);
				Persistence.saveUserBadges(badges);

				showToast(R.string.general_trip_saved);

				// Set before updateUI, so the trash icon, the Share button and the sliding menu
				// appear at once.
				tripSaved = true;

				// Trace: a user who logged in through the Save button has needsPointsUpdate true.
				// Since fromNewSession is still true, getTripPoints sends the new-trip points
				// request.
				if (needsPointsUpdate) {
					// If user has logged in in current session, request new
					// points and badges
					getTripPoints(trip);
				}

				// Update UI
				updateUI();

			} else if (type == WebServices.RequestType.RequestTypeDeleteTrip) {

				
				// The local row goes only after the server has confirmed the delete.
				Persistence.deleteTrip(trip);

				// Return to home
				switchToHome();
			}

		}

		// Show error to user
		else {
			// Update UI
			if (type == WebServices.RequestType.RequestTypeNewTrip) {
				Log.e(TAG, "Error sending trip to server: " + error);
				// Update the trip in db so it can be sent again
				trip.setPending(true);
				// Keeps the locally saved trip marked as pending, which the existing comment ties
				// to sending it again.
				Persistence.updateTrip(trip);
				showToast(R.string.general_trip_not_saved);

			}
			// We had problem to retrieve trip points from server
			else if (type == WebServices.RequestType.RequestTypeGetTripPoints ||
					type == WebServices.RequestType.RequestTypeGetStoredTripPoints) {
				// Both points views are hidden so the loading view does not stay on screen
				// forever.
				experiencePoints.setVisibility(View.GONE);
				experiencePointsLoading.setVisibility(View.GONE);
				showToast(R.string.ws_incorrect_rules);

			} else if (type == WebServices.RequestType.RequestTypeDeleteTrip) {
				// A failed server delete leaves both the local row and the screen unchanged.
				showToast(R.string.alert_dialog_trip_not_deleted);
			}

		}

	}

	/**
	 * The pop-up appears only while tripSaved is false and the fragment is attached. Badges
	 * reported for a saved or stored trip are not announced here.
	 */
	@Override
	public void onNewBadges(final ArrayList<Badge> badges) {
		
		// Muestra el pop up de nueva insignia
		if (!tripSaved && isAdded()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();
			newBadgeDialog.setParams(badges, this);
			newBadgeDialog.show(fm, "fragment_newbadgedialog");
		}

	}
	
	/**
	 * Unlike onNewBadges, this shows a dialog whenever the list is non-empty, whatever the value
	 * of tripSaved. Any exception raised on the way is caught and printed.
	 */
	@Override
	public void onNewRecord(final ArrayList<Record> records) {

		try{
			
			Log.d("record","***** TOTAL --> " + records.size() + " RECORDS");
			
			if(records!=null && records.size()>0){
				
				FragmentManager fm = getActivity().getSupportFragmentManager();
				NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();
				newBadgeDialog.setRecordParams(records, this);
				newBadgeDialog.show(fm, "fragment_newbadgedialog");
			}
		
		}catch(Exception ex) {
			ex.printStackTrace();
		
		}

	}
	
	

	//Segmented buttons
	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// The route tab opens only when the active map helper reports that it can show the route.
		if(checkedId == R.id.radioBtnRoute && routeViewHelperCanShow()) {
			
			// CTAG
			AdTracker.trackEvent("session_route","display session route page");
			
			//DEM
			ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent(
					"Trip_screen::Trip_route::Trip_route_screen",
					"Pantalla_viaje::Ruta_viaje::Pantalla_ruta_viaje",
					"session_route");
			
			analysis.setVisibility(View.GONE);
			route.setVisibility(View.VISIBLE);

			// The analysis title colour follows the selected tab: white while the route is shown,
			// grey on the analysis tab.
			txtAnalysisTitle.setTextColor(getResources().getColor(R.color.text_white));
			
			// Both panels request a new layout after their visibility swap.
			analysis.requestLayout();
			route.requestLayout();
		
		}
		else if(checkedId == R.id.radioBtnRoute && !routeViewHelperCanShow()) {
			// CTAG
			AdTracker.trackEvent("session_detail_map_nomap","no map available for thession");

			// Re-checking the analysis button calls onCheckedChanged again with the analysis id,
			// which keeps the analysis panel visible before the alert appears.
			radioBtnAnalysis.setChecked(true);
			
			//DEM
			ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent(
					"Trip_screen::Trip_analysis::No_route_info_pop-up",
					"Pantalla_viaje::Analisis_viaje::Pop-up_sin_informacion_de_la_ruta",
					"No_route_info_pop-up");
			
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.results_no_route_title)
			.setMessage(getString(R.string.results_no_route_message))
			.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
							"Trip_screen::Trip_analysis::--No_route_info_pop-up--OK_button",
							"Pantalla_viaje::Analisis_viaje::Pop-up_sin_informacion_de_la_ruta--Boton_aceptar",
							"drive_trip_analysis_no_route_info_ok_button");
					
				}
			}).show();
			
		}

		else if(checkedId == R.id.radioBtnAnalysis) {
			

			// CTAG
			AdTracker.trackEvent("session_detail","detail of a driving session");
			
			// Restores the analysis panel and hides the route panel, the reverse of the route
			// branch.
			route.setVisibility(View.GONE);
			analysis.setVisibility(View.VISIBLE);	
			
			txtAnalysisTitle.setTextColor(getResources().getColor(R.color.grey));
			
		}
	
       
    }

	
	/**
	 * position indexes ruleItems directly, because the adapter was built from that same list in
	 * showPoints.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		
		// Only rows whose rule has a badge open it; BadgeFragment needs one.
		Badge badge = ruleItems.get(position).getBadge();
		if (badge == null)
			return;

		BadgeFragment f = new BadgeFragment();
		f.setBadge(badge);
		doAddFragment(f);

	}

	/**
	 * Function to apply styles to trip score textviews depending on the
	 * percentage
	 * 
	 * @param txtScore
	 *            Score textview
	 * @param txtSubScore
	 *            Scoring descriptive subtext textview
	 * @param txtDivisor
	 *            "/100" textview
	 * @param progressbar
	 *            Control progressbar
	 * @param score
	 *            Percentage score
	 */
	public static void applyStyleScore(TextView txtScore,
			TextView txtSubScore, TextView txtDivisor, ProgressBar progressbar, double score) {
		
		Resources res =	Application.getContext().getResources();
		int textColor;
		int barDrawable;
		int text; // String resource
		
		// Bands: 100 and above is perfect, 85 or more excellent, 60 or more good, 35 or more ok,
		// and lower scores are too hard. Example: 72.4 gives orange and "good" and shows "72". A
		// NaN score fails every comparison and takes the pink band.
		if (score>=100){
			textColor = R.color.green_light;
			barDrawable = R.drawable.progressbar_green;
			text = R.string.general_score_text_perfect;

		}
		else	if (score >= 85) {
			textColor = R.color.green_light;
			barDrawable = R.drawable.progressbar_green;
			text = R.string.general_score_text_excellent;
			

		} else if (score >= 60) {
			textColor = R.color.orange;
			barDrawable = R.drawable.progressbar_orange;
			text = R.string.general_score_text_good;
			

		} else if (score >= 35) {
			textColor = R.color.orange;
			barDrawable = R.drawable.progressbar_orange;
			text = R.string.general_score_text_ok;
			

		} else  {
			textColor = R.color.pink;
			barDrawable = R.drawable.progressbar_pink;
			text = R.string.general_score_text_too_hard;
			
		} 
		
		
		// Seteamos color de texto principal
		txtScore.setTextColor(res.getColor(textColor));
		// Same half-up rounding as the global score, so 84.5 shows "85" while its band is still
		// good.
		txtScore.setText(String.format("%.0f", score));
		
		
		// Subtexto
		txtSubScore.setTextColor(res.getColor(textColor));
		// With a null typeface, the view uses the default font in italic.
		txtSubScore.setTypeface(null, Typeface.ITALIC);
		txtSubScore.setText(text);
		
		
		// Color del /100
		txtDivisor.setTextColor(res.getColor(textColor));
		
		// Barras de progreso
		progressbar.setProgressDrawable(res.getDrawable(barDrawable));
	}



	/**
	 * Builds a detached copy of the score bars for sharing, using the application context and a
	 * separate layout. The bars get their final values at once, with no animation.
	 */
	public static View createShareScoreView(Trip trip) {

		View gv = LayoutInflater.from(Application.getContext()).inflate(R.layout.fragment_score_bars,null);

		
		TextView txtScoreTurns = (TextView) gv.findViewById(R.id.scoreTurns);
		TextView txtScoreBraking = (TextView) gv.findViewById(R.id.scoreBraking);
		TextView txtScoreAcceleration = (TextView) gv.findViewById(R.id.scoreAcceleration);
		TextView txtGlobalScore = (TextView) gv.findViewById(R.id.txtScoreGlobal);
		TextView subtxtScoreTurns = (TextView) gv.findViewById(R.id.subtxtTurns);
		TextView subtxtScoreBraking = (TextView) gv.findViewById(R.id.subtxtBraking);
		TextView subtxtScoreAcceleration = (TextView) gv.findViewById(R.id.subtxtAcceleration);
		TextView txtTurns100 = (TextView) gv.findViewById(R.id.txtTurns100);
		TextView txtBraking100 = (TextView) gv.findViewById(R.id.txtBraking100);
		TextView txtAcceleration100 = (TextView) gv.findViewById(R.id.txtAcceleration100);
		TextView txtDistance = (TextView) gv.findViewById(R.id.txtDistance);
		TextView tagDate = (TextView) gv.findViewById(R.id.tagDate);


		// Referencias a las progress bars
		ProgressBar pbAcceleration = (ProgressBar) gv.findViewById(R.id.progressBarAcceleration);
		ProgressBar pbTurn = (ProgressBar) gv.findViewById(R.id.progressBarTurn);
		ProgressBar pbBraking = (ProgressBar) gv.findViewById(R.id.progressBarBraking);

		// Eliminamos iconos
		gv.findViewById(R.id.iconTrash).setVisibility(View.INVISIBLE);

		// Eliminamos informacion
		gv.findViewById(R.id.info).setVisibility(View.GONE);

		// Apply data
		applyStyleScore(txtScoreTurns, subtxtScoreTurns, txtTurns100, pbTurn, trip.getScoreTurns());
		applyStyleScore(txtScoreBraking, subtxtScoreBraking, txtBraking100, pbBraking, trip.getScoreBraking());
		applyStyleScore(txtScoreAcceleration, subtxtScoreAcceleration, txtAcceleration100, pbAcceleration,  trip.getScoreAcceleration());
		txtGlobalScore.setText(String.format("%.0f", trip.getScoreGlobal()));
		txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
		tagDate.setText(UtilsDate.formatLong(trip.getStartDate()));

		// The int cast truncates, so a score of 87.9 fills the bar to 87 while the text shows
		// "88".
		pbAcceleration.setProgress((int)trip.getScoreAcceleration());
		pbTurn.setProgress((int)trip.getScoreTurns());
		pbBraking.setProgress((int)trip.getScoreBraking());


		return gv;

	}



	private boolean routeViewHelperCanShow() {
		
		if (useBaiduMaps && !routeViewHelperBaidu.canShow()) {
		}

		// Only the helper matching useBaiduMaps is consulted. The && short-circuit means the
		// helper that was never created is not dereferenced.
		return (useBaiduMaps && routeViewHelperBaidu
				.canShow())
				|| (!useBaiduMaps && routeViewHelper
						.canShow());
	}
	
	
	// Expande la vista del mapa
		private void expandView() {
			
			
			// Shows the map legend and hides the expand icon, the route list and the header for
			// the full-size map.
			legend.setVisibility(View.VISIBLE);			
			_iconExpand.setVisibility(View.INVISIBLE);
			_listViewRoute.setVisibility(View.GONE);
			
			header.setVisibility(View.GONE);
			
			getActivity().setTitle(R.string.route_title_bar);
			disableRightButton();
			// Read by onBackPressed, which calls contractiVew to undo these changes.
			isMapExpanded = true;
					
		}
		
		
		// Contraer la vista del mapa
		private void contractiVew() {
			
			_iconExpand.setVisibility(View.VISIBLE);
			_listViewRoute.setVisibility(View.VISIBLE);
			legend.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
			
			getActivity().setTitle(R.string.general_session);
			// Restores the title and the Share button that expandView removed.
			enableRightButton(R.string.general_share_button);
			isMapExpanded = false;
		
		}


		/**
		 * Needs all four bar fields to be assigned already, so it runs only after the lookups in
		 * onCreateView.
		 */
		private void resetProgressBars() {
			pbAcceleration.setProgress(0);
			pbTurn.setProgress(0);			
			pbBraking.setProgress(0);
			pb_xp.setProgress(0);
			
		}

		static int badgesNotifications;
		
		
		
		public void saveLogs(String text) {

			  
			    try {
			        File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/axa_drive.txt");
			        
			        myFile.createNewFile();
			        FileOutputStream fOut = new FileOutputStream(myFile);
			        OutputStreamWriter myOutWriter = 
			                                new OutputStreamWriter(fOut);
			        myOutWriter.append(text);
			        

			        myOutWriter.close();

			        fOut.close();

			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			
		}

		/** Excecutes a given AsyncTask in a parallel thread */
		private void excecuteDirectly(AnimScoreAsyncTask updateBarsTask) {
			// From Honeycomb on, execute() runs tasks one at a time on a shared thread. The thread
			// pool lets this animation run alongside any other AsyncTask.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				updateBarsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else 
				updateBarsTask.execute();
		}
		
		

		/**
		 * Publishes the steps 0 to 100 with about 10 ms between them, roughly one second in all.
		 * Each bar follows the steps until they pass its score, and onPostExecute sets the final
		 * value.
		 */
		private class AnimScoreAsyncTask extends AsyncTask<Void, Integer, Void> {


			@Override
			protected Void doInBackground(Void... params) {
				

				// Raises the priority of the pool thread that runs this loop, to keep the steps
				// close to their 10 ms spacing.
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				Log.d("ANIMATION","1-"+Calendar.getInstance().get(Calendar.SECOND));
				for (int i=0;i<=100;i++) {
					try {
						// An interrupt only cuts that pause short; the loop still publishes the
						// step.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);

				}


				return null;
			}
			

			@Override
			protected void onProgressUpdate(Integer... values) {
				
				super.onProgressUpdate(values);
				
				Log.d("ANIMATION","2-"+Calendar.getInstance().get(Calendar.SECOND));
				
				int progress = values[0];
				
				// Compares against the double score. For 47.5, steps 0 to 47 are applied and 48 is
				// skipped. For 100, every step is applied.
				if (progress<=trip.getScoreAcceleration()){
					pbAcceleration.setProgress(progress);
				}
				if(progress<=trip.getScoreTurns()){
					pbTurn.setProgress(progress);
				}
				if(progress<=trip.getScoreBraking()){
					pbBraking.setProgress(progress);
				}
				
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.d("ANIMATION","3-"+Calendar.getInstance().get(Calendar.SECOND));
				// Sets the truncated score directly. For 47.5 the bars end at 47, the same last
				// step the loop reached.
				pbAcceleration.setProgress((int)trip.getScoreAcceleration());
				pbTurn.setProgress((int)trip.getScoreTurns());
				pbBraking.setProgress((int)trip.getScoreBraking());

				
			}
		
		}

		


	}
