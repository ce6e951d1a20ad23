/*
 * Builds a vertical list of the locally stored trips, with one inflated row per trip and a
 * month-and-year header wherever that label differs from the row before. The constructor records
 * analytics events, loads the trips once from persistence and renders them. Each row's tag is its
 * index in the trips list, so clicks and long clicks look the trip up by position. A tap opens the
 * trip's score screen in the parent fragment. A long press asks to confirm deletion, which deletes
 * on the server first, then removes the trip locally, rebuilds the rows and refreshes the user's
 * points, with a connecting dialog shown for the whole exchange.
 */
package com.dalnetix.drivesmart.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.fragment.ScoreFragment;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SessionsView implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {

	private static final String TAG = SessionsView.class.getSimpleName();
	/**
	 * Root layout that the rows are added to directly; it also contains the no-sessions message,
	 * which is why removeTripViews only removes children that contain a trip row.
	 */
	private LinearLayout sessionsView;
	private final LayoutInflater inflater;
	private TextView tv_no_sessions;
	/**
	 * Loaded once in the constructor; row tags are indices into this list, so after any removal
	 * updateUI must run to renumber the rows.
	 */
	private List<Trip> trips;
	private final SlideMenuFragment	parentFragment;		

	
	
	public SessionsView(SlideMenuFragment parentFragment, LayoutInflater inflater) {
		this.parentFragment = parentFragment;
		this.inflater = inflater;
		AdTracker.trackEvent("sessions_list", "list of past sessions");
		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trips::::Trips_list", "Viajes::::Lista_viajes", "sessions_list");
		Ad4PushManager.getAd4PushManager().addState("Historic of trip");
		// Inflated with no parent; the caller attaches it through getSessionsView.
		this.sessionsView = (LinearLayout) inflater.inflate(R.layout.sessions_veiew_layout, null);
		this.tv_no_sessions = (TextView) this.sessionsView.findViewById(R.id.tv_no_sessions);
		//Retrieve trips from database
		this.trips = Persistence.getTripsByDate();
		
		// Shows either the empty message or one row per loaded trip.
		updateUI();
	}
	
	
	/** Create views of trips */
	private void createViews() {
		for (int i=0; i<trips.size(); i++) {
			Trip trip = trips.get(i);
			View view = inflater.inflate(R.layout.list_item_trips, null);
			
			RelativeLayout rl_trip = (RelativeLayout)view.findViewById(R.id.rl_trip);
			TextView header = (TextView)view.findViewById(R.id.header);
			TextView txtDate = (TextView)view.findViewById(R.id.txtDate);
			TextView txtDistance = (TextView)view.findViewById(R.id.txtDistance);
			TextView txtScoreGlobal = (TextView)view.findViewById(R.id.txtScoreGlobal);
			
			
			// determine if we need a date header above this item
			String headerText = getItemHeaderText(i);
			// For i = 0 the previous text is null and equals(null) is false, so the first row
			// always gets a header; trips in March, March and April show headers on rows 0 and 2
			// only.
			boolean showHeader = !headerText.equals(getItemHeaderText(i-1));
			
			if (showHeader) {
				header.setVisibility(TextView.VISIBLE);
				header.setText(headerText);
			} else {
				header.setVisibility(TextView.GONE);
			}
			
			
			txtDate.setText(UtilsDate.formatMedium(trip.getStartDate()));
			txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
			txtScoreGlobal.setText(String.format("%.0f", trip.getScoreGlobal()));
			
			// The boxed index is unboxed again by onClick and onLongClick to find the trip.
			rl_trip.setTag(Integer.valueOf(i));
			// Both the click and long-click listeners are registered on the row.
			rl_trip.setOnClickListener(this);
			rl_trip.setOnLongClickListener(this);
			
			sessionsView.addView(view);
		}
	}
	
	
	public View getSessionsView() {
		return sessionsView;
	}

	
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// The index matches the list because rows are rebuilt every time a trip is removed.
		Trip trip = trips.get(position);
		ScoreFragment f = new ScoreFragment();
		f.setTrip(trip);
		this.parentFragment.switchFragment(f);
	}

	@Override
	public boolean onLongClick(View v) {
		int position = (Integer) v.getTag();
		final Trip trip = trips.get(position);

		// Uses the parent fragment's activity, so the fragment must still be attached when the
		// long press happens.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentFragment.getActivity());
		alertDialogBuilder.setTitle(R.string.my_sessions_delete_trip_title)
		    .setMessage(R.string.my_sessions_delete_trip_message)
		    .setNegativeButton(R.string.general_cancel_button, null)
			.setPositiveButton(R.string.general_delete_button, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The captured Trip object is passed rather than the position, so deletion
					// works on the object itself.
					deleteTrip(trip);
				}
			}).show();
		
		
		// Returning true consumes the long press, so the row's click listener does not also open
		// the score screen.
		return true;
	}
	
	
	
	private void updateUI() {
		removeTripViews();
		if (trips.isEmpty()) {
			tv_no_sessions.setVisibility(TextView.VISIBLE);
		} else {
			tv_no_sessions.setVisibility(TextView.GONE);
			// Rows are appended to sessionsView after any previous rows have been removed.
			createViews();
		}
	}


	private void removeTripViews() {
		// Walks backwards so that removing a child does not shift the indices of children not yet
		// checked.
		for (int i = sessionsView.getChildCount() - 1; i >= 0; i--) {
			View child = sessionsView.getChildAt(i);
			// findViewById also matches the child itself; children without a trip row, such as the
			// empty message, are kept.
			if (child.findViewById(R.id.rl_trip) != null) {
				sessionsView.removeViewAt(i);
			}
		}
	}


	
	
	private void deleteTrip(final Trip trip) {
		// This dialog is closed in the failure branch below, or by updateUserExperiencePoints
		// after a successful delete.
		WebServicesUtil.showConnectingDialog(parentFragment.getActivity(), R.string.message_connecting_connecting);
		WebServices.deleteTrip(trip, new WebServiceRequest.WebServicesCallback() {
			
			@Override
			public void onWebServiceResponse(WebServices.RequestType requestType,
					WebServices.ServiceError serviceError, byte[] response,
					JSONObject jsonobject) {
				
				// Local removal happens only after the server confirms; on any error the trip and
				// its row stay and a toast is shown.
				if (serviceError==WebServices.ServiceError.ServiceErrorNone) {
					deleteTripFromDatabase(trip);
					updateUserExperiencePoints();
				} else {
					WebServicesUtil.hideConnectingDialog();
					Toast.makeText(parentFragment.getActivity(), R.string.alert_dialog_trip_not_deleted, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	private void updateUserExperiencePoints() {
		WebServices.getUserExperience(new WebServiceRequest.WebServicesCallback() {
			
			@Override
			public void onWebServiceResponse(WebServices.RequestType requestType,
					WebServices.ServiceError serviceError, byte[] response,
					JSONObject jsonobject) {
				if (serviceError == WebServices.ServiceError.ServiceErrorNone) {
					// update user points to show in slide menu
					UserPoints userPoints = UtilsJSON.getUserPointsFromJSON(jsonobject);
					UserProfile userProfile = Persistence.getUserProfile();
					userProfile.setUserPoints(userPoints);
					Persistence.saveUserProfile(userProfile);
				}
				
				// Runs whether or not the points request succeeded, closing the dialog opened by
				// deleteTrip.
				WebServicesUtil.hideConnectingDialog();
			}
			
		});
	}
	
	
	
	/**
	 * Deletes locally, then removes the first list element equal to the trip and rebuilds the
	 * rows.
	 */
	private void deleteTripFromDatabase(Trip trip) {
		
		//delete trip from database
		Persistence.deleteTrip(trip);		

		//update UI and refresh list
		trips.remove(trip);
		// Refreshes the empty message and rebuilds the rows from the remaining trips.
		updateUI();
		Toast.makeText(parentFragment.getActivity(), R.string.my_sessions_delete_trip_deleted, Toast.LENGTH_SHORT).show();
		
	}

	
	/** Determine text to show in header of specified item */
	private String getItemHeaderText(int position) {		
		// positions before the first item have no header text
		if (position < 0){
			// Null never equals a real header, so the item at position 0 always gets one.
			return null;
		}
		else{
		
		// header text is the month and year of the trip's start date
			Trip trip = trips.get(position);
			// A new formatter on each call, using the full month name and four-digit year in the
			// default locale.
			SimpleDateFormat headerF = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
			String headerText = headerF.format(trip.getStartDate());
			headerText = headerText.substring(0, 1) + headerText.substring(1);
			// Upper-casing makes the text for trips in the same month and year identical, which is
			// what the header comparison relies on.
			headerText = UtilsLanguage.toUpperCase(headerText, Locale.getDefault());
			return headerText;
		}
	}
}
