/*
 * Builds the signed-in user's profile screen in a single pass in onCreateView. It reads the
 * profile, points, trips and badges from Persistence, fills the text fields, the badge grid and
 * either a first-score line or a trip graph, and sends tracking events. Clicks on the buttons, on
 * a grid item or on the sessions area replace this fragment with another one through
 * switchFragment, while the info button starts GraphicActivity. The right-hand title-bar button,
 * enabled once the activity is created, opens profile editing only when a network connection is
 * available.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.GraphicActivity;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.widget.ExpandableHeightGridView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends SlideMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = ProfileFragment.class.getSimpleName();

	private TextView txtFullName, txtAddress1, txtCar, txtDistance, txtSession, txtFriends, txtNumBadges;
	private ImageView imgAvatar;
	private ExpandableHeightGridView gridView;
	private BadgesListAdapter listAdapter;
	private TextView levelName, leveldescription;
	private LinearLayout graphic;
	private View moreSessions, sessionsdata;
	private TextView txtFirstScore;
	private TextView txtExperiencePoints;
	private UserPoints points;
	private List<Trip> trips;
    private TextView txt_last_trip;
	private List<UserBadge> badgesReceived;
	/**
	 * Holds the same badges, in the same order, as the grid adapter's items, so onItemClick can
	 * map a grid position straight to a Badge.
	 */
	private List<Badge> badges;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.my_account_title_bar);

        // These tracking calls run every time the view is created, so they fire again on each
        // return to this screen and on each recreation.
        AdTracker.trackEvent("user_profile", "user profile page");

        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Friend_profile","Amigos::::Perfil_amigo","friend_profile");
        Ad4PushManager.getAd4PushManager().addState("Profile");

		View gv = inflater.inflate(R.layout.fragment_profile, null);
		gv.findViewById(R.id.buttonAddFriends).setOnClickListener(this);
		gv.findViewById(R.id.buttonAllBadges).setOnClickListener(this);
		gv.findViewById(R.id.info).setOnClickListener(this);
		imgAvatar = (ImageView)gv.findViewById(R.id.imgAvatar);
		txtFullName = (TextView)gv.findViewById(R.id.txtFullName);
		txtAddress1 = (TextView)gv.findViewById(R.id.txtLocation);
		txtCar = (TextView)gv.findViewById(R.id.txtCar);
		txtExperiencePoints = (TextView)gv.findViewById(R.id.txtExperiencePoints);
		txtDistance = (TextView)gv.findViewById(R.id.txtDistance);
		txtSession = (TextView)gv.findViewById(R.id.txtSession);
		txtFriends = (TextView)gv.findViewById(R.id.txtFriends);
		txtNumBadges = (TextView)gv.findViewById(R.id.txtNumBadges);
		gridView = (ExpandableHeightGridView) gv.findViewById(R.id.gridView);
		levelName = (TextView)gv.findViewById(R.id.levelname);
		leveldescription = (TextView)gv.findViewById(R.id.leveldescription);
		moreSessions = gv.findViewById(R.id.moreSessions);
		sessionsdata = gv.findViewById(R.id.sessionsdata);
		txtFirstScore = (TextView)gv.findViewById(R.id.txtFirstScore);
		graphic = (LinearLayout)gv.findViewById(R.id.graphicView);
		txt_last_trip = (TextView)gv.findViewById(R.id.txt_last_trip);

		gridView.setOnItemClickListener(this);
		sessionsdata.setOnClickListener(this);

		UserProfile person = Persistence.getUserProfile();
        points = person.getUserPoints();
		trips = new ArrayList<Trip>();
		trips = Persistence.getTripsByDate();

		badgesReceived = Persistence.getUserBadges();
        badges = Persistence.getBadges(badgesReceived);
        // With no badges the grid gets no adapter and stays empty, so onItemClick can never fire.
        if(badges.size() != 0) {
            List<BadgesListAdapter.BadgeItem> items = new ArrayList<BadgesListAdapter.BadgeItem>();        

            for(Badge badge : badges) {
            	BadgesListAdapter.BadgeItem item = new BadgesListAdapter.BadgeItem();
            	item.badge = badge;
            	// A badge counts as unlocked when a UserBadge with the same id is stored for the
            	// user.
            	item.unlocked = Persistence.getUserBadge(badge.getId()) != null;
                items.add(item);
            }

            listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_badge, items);
            gridView.setAdapter(listAdapter);
            gridView.setFocusable(false);
        }

    	int friends = Application.getNotifications().getTotalFriends();
    	int numBadges = badgesReceived.size();
    	int sessions = points.getSessions();

		// Each call gets a single-item string resource, a counted string resource and the count to
		// pick and fill one of them.
		UtilsView.setTextByNumber(getActivity(), txtFriends, R.string.my_account_one_friend, R.string.my_account_num_friends, friends);
		UtilsView.setTextByNumber(getActivity(), txtNumBadges, R.string.my_account_one_badge, R.string.my_account_num_badges, numBadges);
		UtilsView.setTextByNumber(getActivity(), txtSession, R.string.my_account_one_session, R.string.my_account_num_sessions, sessions);
		txtFullName.setText(person.getFullName());
        txtAddress1.setText(person.getAddressCity());
		// Formatted with the default locale's grouping, so 12345 points appears as 12,345 in an
		// English locale.
		txtExperiencePoints.setText(NumberFormat.getIntegerInstance().format(points.getPoints()));
		levelName.setText(UtilsLanguage.toUpperCase(points.getLevelName(), Locale.getDefault()));
        txtDistance.setText(UtilsView.formatDistance(points.getDistance(), R.string.my_account_num_kms));
        txtCar.setText(CombustionTypes.getText(person.getVehicleCombustion()));
		// Hide the level description when there is no next level
		if(points.getNextLevel() > 0){
			// The formatted next-level number and the lowercased next-level name are placed into
			// the text; any exception while building it, such as a null name, is printed and the
			// description keeps its layout text.
			try {
				String nextLevel = points.getNextLevelName().toLowerCase(Locale.getDefault());
				leveldescription.setText(getString(R.string.home_points_to_next_level, 
						NumberFormat.getIntegerInstance().format(points.getNextLevel()), nextLevel));	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			leveldescription.setVisibility(View.GONE);
		}
		
		// Set image avatar
		Bitmap avatar = FileUtil.getUserImageBitmap();
		// Without a stored image, the avatar view keeps whatever the layout set.
		if(avatar != null){
			imgAvatar.setImageBitmap(avatar);
		}

		// No trips hides both the first-score line and the graph area. One trip shows its global
		// score truncated by the int cast, so 87.6 shows as 87. Two or more hide the score and
		// draw a graph of all trips into graphic.
		if (trips.size() == 0) {
			txtFirstScore.setVisibility(View.GONE);
			moreSessions.setVisibility(View.GONE);
		} else if (trips.size() == 1) {
			txtFirstScore.setVisibility(View.VISIBLE);
			moreSessions.setVisibility(View.GONE);
			String text = getString(R.string.my_account_profile_first_score, 
					(int)(trips.get(0).getScoreGlobal()));
			txtFirstScore.setText(text);
		} else {
			txtFirstScore.setVisibility(View.GONE);
			moreSessions.setVisibility(View.VISIBLE);
			GraphicActivity.initGraph(trips, graphic, getActivity());
		}
        
        // Sends the same counts that were just shown on screen, each turned into a string.
        ZentaTixCTagManager.sharedTCDemoTagManager().clickProfileEvent("My_profile::::My_profile_screen", "Mi_perfil::::Pantalla_mi_perfil", "user_profile",
				""+friends, ""+points.getPoints(), ""+points.getNextLevel(), 
				""+sessions, ""+points.getDistance(), ""+numBadges);
		return gv;
	}
	
	@Override
	protected boolean needsLogin() {
		// Returns true so the base class treats this screen as one that needs a logged-in user.
		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clicks on this button arrive in onRightButtonClicked.
		enableRightButton(R.string.general_edit_button);
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.buttonAddFriends:
			switchFragment(new FindFriendsFragment());
			break;	
		case R.id.buttonAllBadges:
			AdTracker.trackEvent("account_badges_listall", "list all available badges");
			switchFragment(new BadgesFragment());
			break;
		case R.id.info:
			AdTracker.trackEvent("session_detail_graph", "display detailed graph");
			startActivity(new Intent(getActivity(), GraphicActivity.class));
			break;
		case R.id.sessionsdata:
			switchFragment(new SessionsFragment());
			break;
		}
	}

	@Override
	protected void onRightButtonClicked() {
		// Editing is blocked while offline: a no-connection dialog is shown instead and the
		// profile screen stays.
		if(UtilsConnection.isNetworkAvailable(getActivity())) {
			AdTracker.trackEvent("account_edit", "edit account");
			switchFragment(new EditProfileFragment());
		} else {
			UtilsConnection.showNoConnectionDialog(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes badges directly because the adapter items were built from this list in
		// the same order.
		final Badge badge = badges.get(position);
		
		final BadgeFragment f = new BadgeFragment();
		f.setBadge(badge);
		switchFragment(f);
	}

}
