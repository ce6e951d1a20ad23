package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.TripsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The fragment in which the user can see his sessions (trips "made")
 */
public class SessionsFragment extends SlideMenuFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = SessionsFragment.class.getSimpleName();

    private List<Trip> trips;
    private TripsListAdapter listAdapter;

    private ListView listView;
    private TextView tv_no_sessions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Update toolbar title
        getActivity().setTitle(R.string.my_sessions_title_bar);

        AdTracker.trackEvent("sessions_list", "list of past sessions");

        // Tag Commander
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trips::::Trips_list", "Viajes::::Lista_viajes", "sessions_list");

        // Ad4Push
        Ad4PushManager.getAd4PushManager().addState("Historic of trip");

        // The view is inflated with no parent; the fragment framework attaches the returned view
        // itself.
        View gv = inflater.inflate(R.layout.fragment_sessions, null);
        /**
         *     Contain:
         *     - ListView (listView): list View that contain the list of trip
         *     - TextView (tv_no_sessions): Message informing the user doesn't have trips
         */
        //mounting view
        listView = (ListView)gv.findViewById(R.id.listView);
        tv_no_sessions = (TextView)gv.findViewById(R.id.tv_no_sessions);
        //set list adapter
        trips = Persistence.getTripsByDate();
        listAdapter = new TripsListAdapter(getActivity(),trips);

        updateUI();

        return gv;


    }

    @Override
    protected boolean needsLogin() {
        // This screen shows the user's own trips and is only available to a logged-in user.
        return true;
    }

    /**
     * Navigate to the Score screen (Navigate to {@link com.dalnetix.drivesmart.view.fragment.ScoreFragment})
     * @param parent the ListInterface (listView)
     * @param position clicked position
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so it maps directly to the tapped
        // trip.
        Trip trip = trips.get(position);
        ScoreFragment f = new ScoreFragment();
        f.setTrip(trip);
        switchFragment(f);

    }

    /**
     * Delete a session from the list (Fragment View). An Alert Dialog Box is shown
     *
     * @param parent The ListView where the lick happened
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the same AdapterView in which the click happened
     * @param id The row id of the item that was clicked
     * @return True if the click was handled
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        final Trip trip = trips.get(position);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.my_sessions_delete_trip_title)
                .setMessage(R.string.my_sessions_delete_trip_message)
                .setNegativeButton(R.string.general_cancel_button,null)
                .setPositiveButton(R.string.general_delete_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The trip was captured when the dialog opened, so the dialog deletes that
                        // trip even if the list order changes while it is showing.
                        deleteTrip(trip);
                    }
                })
                .show();
        // Returning true consumes the long press so it does not also trigger onItemClick and open
        // the score screen.
        return true;
    }

    /**
     * Shows the "no sessions" message when there are no trips, otherwise refreshes the trip list
     */
    private void updateUI(){

        // With no trips only the message is made visible; the adapter and click listeners are
        // attached only when there is at least one trip.
        if(trips.isEmpty()){
            tv_no_sessions.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
        }else{
            tv_no_sessions.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
    }

    //Delete the trip

    /**
     * Delete a trip on the database and on the backend
     *
     * @param trip The target trip
     *
     * @see com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback
     */
    private void deleteTrip(final Trip trip){

        WebServicesUtil.showConnectingDialog(getActivity(),R.string.message_connecting_connecting);

        WebServices.deleteTrip(trip, new WebServiceRequest.WebServicesCallback() {
            @Override
            public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] body, JSONObject responseJSON
            ) {
                // The trip is removed locally only after the backend confirms the delete, so a
                // failed request leaves the list and database unchanged.
                if(error == WebServices.ServiceError.ServiceErrorNone) {
                    // The connecting dialog stays open here because the experience-points request
                    // that follows is what hides it on this path.
                    deleteTripFromDatabase(trip);

                    //refresh the user's experience points from the backend
                    updateUserExperiencePoints();

                }
                else {
                    // On failure there is no follow-up request, so the dialog must be hidden here
                    // or it would stay on screen.
                    WebServicesUtil.hideConnectingDialog();
                    Toast.makeText(getActivity(),R.string.alert_dialog_trip_not_deleted,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //Update user experience points

    /**
     * Updates the user experience points on the database
     * @see com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback
     */
    private void updateUserExperiencePoints(){
        WebServices.getUserExperience(new WebServiceRequest.WebServicesCallback() {
            @Override
            public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] body, JSONObject responseJSON) {
                // The saved profile keeps its old points when this request fails; only a
                // successful response overwrites them.
                if(error == WebServices.ServiceError.ServiceErrorNone) {

                    UserPoints userPoints = UtilsJSON.getUserPointsFromJSON(responseJSON);
                    UserProfile profile = Persistence.getUserProfile();
                    profile.setUserPoints(userPoints);
                    Persistence.saveUserProfile(profile);

                }
                // Runs whether or not the points request succeeded, so the dialog opened in
                // deleteTrip is always closed once the trip was deleted.
                WebServicesUtil.hideConnectingDialog();
            }
        });
    }

    private void deleteTripFromDatabase(Trip trip){
        Persistence.deleteTrip(trip);
        // The adapter was built over this same list, so removing the trip here and calling
        // updateUI refreshes the rows without a new adapter.
        trips.remove(trip);
        updateUI();
        Toast.makeText(getActivity(), R.string.my_sessions_delete_trip_deleted, Toast.LENGTH_SHORT).show();
    }

}
