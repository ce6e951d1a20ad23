/*
 * Shows a profile wall for either the signed-in user or a friend. onCreateView picks a reduced
 * layout for another user's non-public profile, or the normal layout built around a
 * LoadMoreListView. For the normal layout, onViewCreated inflates the header sections, fills them
 * from Persistence (own profile) or from the FriendProfile, stacks them as list headers and
 * requests the first news feed page. The radio tabs swap which headers are attached. Feed pages
 * arrive in onWebServiceResponse and are appended to events, while load-more and pull-to-refresh
 * drive current_index_page and canGetMoreEvents; CURRENT_TAB decides whether events are shown.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.GraphicActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.LoadMoreListView;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.view.SessionsView;
import com.dalnetix.drivesmart.view.WallAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.dalnetix.drivesmart.widget.ExpandableHeightGridView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The fragment registers itself as the listener for button clicks, badge grid taps, both radio
 * groups, web service replies, load-more and pull-to-refresh, so every callback below runs against
 * the same shared fields.
 */
public class WallFragment extends SlideMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, WebServiceRequest.WebServicesCallback, LoadMoreListView.OnLoadMoreListener, OnRefreshListener {

	public static final int MY_WALL_TAB_WALL = 0;
    public static final int MY_WALL_TAB_SESSIONS = 1;
    public static final int MY_WALL_TAB_BADGES = 2;

    /**
     * Static, so it is shared by every instance. onCheckedChanged sets it and onResume resets it
     * to the wall tab. onLoadMore and onWebServiceResponse read it so that events are only paged
     * and shown while the wall tab is active.
     */
    public static int CURRENT_TAB = MY_WALL_TAB_WALL;

    /**
     * Compared against friendProfile.getRelationship() in manageMainButton and
     * manageMainButtonClick.
     */
    public static final int PROFILE_TYPE_NO_FRIEND = 0;
    public static final int PROFILE_TYPE_FRIEND_REQUESTED = 1;
    public static final int PROFILE_TYPE_FRIEND = 2;

    /**
     * Passed as the first argument of WebServices.getNewsFeed to tell apart the own wall (2) from
     * a friend's wall (3).
     */
    public static final int WALL_ID_VIEW = 2;
    public static final int WALL_FRIEND_ID_VIEW = 3;

	private static final String TAG = "WallFragment";

	private TextView txtFullName;
	private ImageView imgAvatar;
	private TextView txtAddress1;
	private TextView txtCar;
	private TextView txtExperiencePoints;
	private TextView txtDistance;
	private TextView txtSession;
	private TextView txtFriends;
	private TextView txtNumBadges;
	private RadioButton radioBtnSessions;
	private RadioButton radioBtnGlobal;
	private Button buttonAddFriends;
	private Button buttonAllBadges; 
	private ExpandableHeightGridView gridView;
	private LinearLayout graphic;
	private TextView leveldescription;
	private TextView txtFirstScore;

	private TextView levelName;
	private TextView txt_empty;
	private TextView txt_last_trip;

	private View mainView;
	private View tabsView;
	private View tabSessionsView;
	private View globalSessionsView;
	private View badgesView;
	private View sessionsdata;
	private View emptyView;
	private View progressWallView;
	private View emptySeparatorView;
	private LinearLayout ll_graphicView;

	private WallAdapter wallAdapter;
	private BadgesListAdapter listAdapter;
    private ViewGroup gv;
    private LayoutInflater inflater;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Zero-based page index sent to getNewsFeed. onLoadMore increments it; refresh and view
     * creation reset it to 0.
     */
    private int current_index_page = 0;
    /**
     * Recomputed after each successful feed page; onLoadMore asks for another page only while this
     * is true, and refresh sets it back to true.
     */
    private boolean canGetMoreEvents = true;
    
	private FriendProfile friendProfile;
	private UserProfile person;

    //info sesiones
    private List<Trip> trips;
	private List<Badge> badges;
	private List<Event> events;
	private List<UserBadge> badgesReceived;

	private UserPoints points;
    private View moreSessions;

    /**
     * Must be called before onCreateView to show a friend's wall; if it is never called,
     * friendProfile stays null and the own profile is shown.
     */
    public void setFriendProfile(FriendProfile friendProfile) {
		this.friendProfile = friendProfile;
		saveObject(this.friendProfile);
	}
	
	/**
	 * Set in onCreateView from whether friendProfile is null; nearly every later branch depends on
	 * it.
	 */
	private boolean isMyProfile = true;

	private LoadMoreListView list;
	/**
	 * These three counts are filled by getInformationData and used for the header texts and the
	 * tracking event in setData.
	 */
	private int friends;
	private int numBadges;
	private int sessions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.my_account_title_bar);
		this.inflater = inflater;

		AdTracker.trackEvent("user_profile", "user profile page");
		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Friend_profile", "Amigos::::Perfil_amigo", "friend_profile");

		// A null friendProfile is the only signal for the signed-in user's own profile, which also
		// registers the "Profile" state.
		if (friendProfile == null) {
			isMyProfile = true;
			Ad4PushManager.getAd4PushManager().addState("Profile");
		} else {
			isMyProfile = false;
			// Replaces the field with the object recovered through the saved-state bundle, the
			// counterpart of saveObject in setFriendProfile.
			friendProfile = (FriendProfile) recoverObject(savedInstanceState);
		}

		//view privada para profiles privados de otros usuarios
        if (!isMyProfile && !friendProfile.isPublic()) {
        	gv = createPrivateView();
        }
        //vista normal comun
        else { 
        	gv = (ViewGroup) inflater.inflate(R.layout.fragment_my_wall, null);
			list = (LoadMoreListView) gv.findViewById(R.id.list);
			events = new ArrayList<Event>();
			// Each new view starts with an empty event list at page 0.
			current_index_page = 0;
		}
		return gv;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Repeats the onCreateView test so the normal view is only built when fragment_my_wall was
    	// inflated; the private layout has no list for it to use.
    	if (isMyProfile || friendProfile.isPublic()) {
    		createNormalView();
    	}
	}

	/**
	 * The private layout shows only the name, the avatar and the friend button, with no list, feed
	 * or statistics.
	 */
	private ViewGroup createPrivateView() {
    	ViewGroup gv = (ViewGroup) inflater.inflate(R.layout.fragment_private_wall, null);
    	
    	txtFullName = (TextView) gv.findViewById(R.id.txtFullName);
    	txtFullName.setText(friendProfile.getFullName());
    	
		imgAvatar = (ImageView) gv.findViewById(R.id.imgAvatar);
		new ImageDownloader().download(friendProfile.getImageURL(), imgAvatar);
		
		buttonAddFriends = (Button) gv.findViewById(R.id.buttonAddFriends);
    	buttonAddFriends.setOnClickListener(this);
		
    	manageMainButton();

    	return gv;
    }

    /**
     * The order matters: the build steps create the TextViews that setData writes into,
     * getInformationData must run before setData, and the headers must be attached before the
     * adapter is set. The sessions switcher and the background sessions list exist only for the
     * own profile, so for a friend tabSessionsView, radioBtnGlobal and globalSessionsView stay
     * null.
     */
    private ViewGroup createNormalView() {
        buildMainView();
        buildTabsView();
        buildGraphicView();
        buildBadgesView();
        buildEmptyView();
        buildEmptySeparatorView();
        buildProgressWallView();
        if (isMyProfile) {
            buildSessionsSwitcherView();
            // globalSessionsView stays null until the task finishes, and updateGlobalTab skips it
            // until then.
            new GetSessionsListAsync().execute();
        }

        getInformationData();
        setData();

        // Header order is screen order: profile block, tabs, separator, then the progress row that
        // stays until the first feed reply.
        list.addHeaderView(mainView);
        list.addHeaderView(tabsView);
        list.addHeaderView(emptySeparatorView);
        list.addHeaderView(progressWallView);

        wallAdapter = new WallAdapter(getActivity(), this);
        list.setAdapter(wallAdapter);
        list.setOnLoadMoreListener(this);

    	mPullToRefreshLayout = new PullToRefreshLayout(getActivity());

    	// Wraps gv so that only the list can be pulled; onRefreshStarted is the listener.
    	ActionBarPullToRefresh.from(getActivity()).insertLayoutInto(gv)
        .theseChildrenArePullable(R.id.list)
        .listener(this)
        .setup(mPullToRefreshLayout);

        // The first request uses page 0, set in onCreateView.
        getWebserviceNewsFeed();

		return gv;
    }

    /**
     * For the own profile, numBadges counts the received badges, while badges also holds the
     * entries Persistence.getBadges returns for them. For a friend, both come from the friend's
     * badge list, so numBadges equals badges.size().
     */
    private void getInformationData() {
        trips = new ArrayList<Trip>();
    	if (isMyProfile) {
            person = Persistence.getUserProfile();
            points = person.getUserPoints();
            trips = Persistence.getTripsByDate();
            badgesReceived = Persistence.getUserBadges();
            badges = Persistence.getBadges(badgesReceived);
            friends = Application.getNotifications().getTotalFriends();
            numBadges = badgesReceived.size();
            sessions = points.getSessions();
    	} else {
    	    badges = Persistence.getBadges(friendProfile.getBadges());
    		points = friendProfile.getUserPoints();
    		friends = friendProfile.getFriends();
            numBadges = badges.size();
            sessions = points.getSessions();
            trips = friendProfile.getTrips();
    	}
    }

    /**
     * The sessionsdata block opens SessionsFragment only for the own profile; for a friend it gets
     * no click listener.
     */
    private void buildMainView() {
    	mainView = inflater.inflate(R.layout.my_wall_main_content_layout, null);

    	imgAvatar = (ImageView) mainView.findViewById(R.id.imgAvatar);
    	txtFullName = (TextView) mainView.findViewById(R.id.txtFullName);
    	txtAddress1 = (TextView) mainView.findViewById(R.id.txtLocation);
    	txtCar = (TextView) mainView.findViewById(R.id.txtCar);
    	txtExperiencePoints = (TextView) mainView.findViewById(R.id.txtExperiencePoints);
    	txtDistance = (TextView) mainView.findViewById(R.id.txtDistance);
    	txtSession = (TextView) mainView.findViewById(R.id.txtSession);
    	txtFriends = (TextView) mainView.findViewById(R.id.txtFriends);
        levelName = (TextView) mainView.findViewById(R.id.levelname);
    	leveldescription = (TextView) mainView.findViewById(R.id.leveldescription);

    	buttonAddFriends = (Button) mainView.findViewById(R.id.buttonAddFriends);
    	buttonAddFriends.setOnClickListener(this);

    	if (isMyProfile) {
    		mainView.findViewById(R.id.sessionsdata).setOnClickListener(this);
    	}
    }

    private void buildTabsView() {
    	tabsView = inflater.inflate(R.layout.my_wall_tabs_layout, null);
    	((RadioGroup) tabsView.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        radioBtnSessions = (RadioButton) tabsView.findViewById(R.id.radioBtnSessions);
    }

    /**
     * In createNormalView this runs before getInformationData, so on a first build trips is still
     * null and the graph is skipped here; setData later draws it into the inner graphicView when
     * there are at least two trips.
     */
    private void buildGraphicView() {
        ll_graphicView = (LinearLayout) inflater.inflate(R.layout.my_wall_graphic_layout, null);
        if(trips!=null){
        	GraphicActivity.initGraph(trips, ll_graphicView, getActivity());
        }
        ll_graphicView.findViewById(R.id.info).setOnClickListener(this);
        moreSessions = ll_graphicView.findViewById(R.id.moreSessions);
    	txtFirstScore = (TextView) ll_graphicView.findViewById(R.id.txtFirstScore);
    	graphic = (LinearLayout) ll_graphicView.findViewById(R.id.graphicView);
        txt_last_trip = (TextView) ll_graphicView.findViewById(R.id.txt_last_trip);
    }

    private void buildBadgesView() {
    	badgesView = inflater.inflate(R.layout.my_wall_badges_layout, null);
    	txtNumBadges = (TextView) badgesView.findViewById(R.id.txtNumBadges);
		gridView = (ExpandableHeightGridView) badgesView.findViewById(R.id.gridView);
		buttonAllBadges = (Button) badgesView.findViewById(R.id.buttonAllBadges);
		buttonAllBadges.setOnClickListener(this);
		// The full badge catalogue button is hidden on a friend's wall.
		if (!isMyProfile) buttonAllBadges.setVisibility(View.GONE);
		gridView.setOnItemClickListener(this);
    }

    private void buildSessionsSwitcherView() {
    	tabSessionsView = inflater.inflate(R.layout.my_wall_sessions_tabs_layout, null);
    	((RadioGroup) tabSessionsView.findViewById(R.id.radioGroupSessions)).setOnCheckedChangeListener(this);
		radioBtnGlobal = (RadioButton) tabSessionsView.findViewById(R.id.radioBtnGlobal);
    }

    /**
     * Called from GetSessionsListAsync.doInBackground, not from the UI thread.
     */
    private void buildSessionsListView() {
		SessionsView sessions = new SessionsView(this, inflater);
		globalSessionsView = sessions.getSessionsView();
    }

    private void buildEmptyView() {
    	emptyView = inflater.inflate(R.layout.my_wall_empty_layout, null);
    	txt_empty = (TextView) emptyView.findViewById(R.id.txt_empty);
    }

    private void buildEmptySeparatorView() {
    	emptySeparatorView = inflater.inflate(R.layout.my_wall_empty_separator_layout, null);
    }

    private void buildProgressWallView() {
    	progressWallView = inflater.inflate(R.layout.progress_wall_events_layout, null);
    }

	/**
	 * Requires the build steps and getInformationData to have run, since it dereferences their
	 * views and the person, points, badges and trips fields.
	 */
	private void setData() {

		UtilsView.setTextByNumber(getActivity(), txtFriends,
				R.string.my_account_one_friend, R.string.my_account_num_friends, friends);

		UtilsView.setTextByNumber(getActivity(), txtNumBadges,
				R.string.my_account_one_badge, R.string.my_account_num_badges,
				numBadges);

		UtilsView.setTextByNumber(getActivity(), txtSession,
				R.string.my_account_one_session,
				R.string.my_account_num_sessions, sessions);

		txtFullName.setText(isMyProfile ? person.getFullName() : friendProfile.getFullName());
		txtAddress1.setText(isMyProfile ? person.getAddressCity() : friendProfile.getAddressCity());
		txtExperiencePoints.setText(NumberFormat.getIntegerInstance().format(points.getPoints()));
        levelName.setText(UtilsLanguage.toUpperCase(points.getLevelName(), Locale.getDefault()));

		txtDistance.setText(UtilsView.formatDistance(points.getDistance(),R.string.my_account_num_kms));

		txtCar.setText(CombustionTypes.getText(isMyProfile ? person.getVehicleCombustion() : friendProfile.getVehicleCombustion()));

		//Badges
        if (badges.size() != 0) {
            List<BadgesListAdapter.BadgeItem> items = new ArrayList<BadgesListAdapter.BadgeItem>();
            for (Badge b : badges) {
                BadgesListAdapter.BadgeItem item = new BadgesListAdapter.BadgeItem();
                item.badge = b;
                // Compruebo si el badge está desbloqueado o no (los de un amigo los ha ganado él)
                item.unlocked = !isMyProfile || Persistence.getUserBadge(b.getId()) != null;
                items.add(item);
            }
            listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_badge, items, isMyProfile);
            gridView.setAdapter(listAdapter);
            gridView.setFocusable(false);
        }

        // A positive points-to-next-level value fills the description, for example 1500 points to
        // "gold" gives the formatted count and the lowercased name. Any exception while building
        // it is printed and the description keeps its previous text; zero or less hides it.
        if (points.getNextLevel()>0) {
			try{
				String nextLvlName = points.getNextLevelName().toLowerCase(Locale.getDefault());
				leveldescription.setText(getString(R.string.home_points_to_next_level,
                        NumberFormat.getIntegerInstance().format(points.getNextLevel()), nextLvlName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			leveldescription.setVisibility(View.GONE);
		}

		// The own avatar comes from the locally stored bitmap and is left unchanged if none
		// exists; a friend's avatar is downloaded and their friend button is styled.
		if (isMyProfile) {
			Bitmap bitmap = FileUtil.getUserImageBitmap();
			if (bitmap!=null) imgAvatar.setImageBitmap(bitmap);
		}else{
			new ImageDownloader().download(friendProfile.getImageURL(), imgAvatar);
			manageMainButton();
		}

		// Zero trips hides the score line and the graph link. One trip shows its global score cast
		// to int, so 87.9 shows as 87. Two or more draw the graph instead.
		if(trips.size() == 0){
			txtFirstScore.setVisibility(View.GONE);
			moreSessions.setVisibility(View.GONE);
		}
		else if(trips.size() == 1){
			txtFirstScore.setVisibility(View.VISIBLE);
			moreSessions.setVisibility(View.GONE);
			String strFirstScore = getString(R.string.my_account_profile_first_score, (int)(trips.get(0).getScoreGlobal()));
			txtFirstScore.setText(strFirstScore);
		}else{
			txtFirstScore.setVisibility(View.GONE);
			moreSessions.setVisibility(View.VISIBLE);
			GraphicActivity.initGraph(trips, graphic, getActivity());
		}

		ZentaTixCTagManager.sharedTCDemoTagManager().clickProfileEvent("My_profile::::My_profile_screen", "Mi_perfil::::Pantalla_mi_perfil", "user_profile",
																		   "" + friends, "" + points.getPoints(), "" + points.getNextLevel(), "" + sessions, "" + points.getDistance(), "" + numBadges );

	}

	/**
	 * Only the requested state disables clicks; a relationship value outside the three constants
	 * leaves the button as inflated.
	 */
	private void manageMainButton() {
		switch (friendProfile.getRelationship()) {
		case PROFILE_TYPE_NO_FRIEND:
			buttonAddFriends.setText(R.string.find_friends_button_send_request);
			buttonAddFriends.setBackgroundResource(R.drawable.btn_add_friend);
			break;
		case PROFILE_TYPE_FRIEND_REQUESTED:
			buttonAddFriends.setText(R.string.find_friends_button_request_sent);
			buttonAddFriends.setBackgroundResource(R.drawable.btn_req_sent);
			buttonAddFriends.setClickable(false);
			break;
		case PROFILE_TYPE_FRIEND:
			buttonAddFriends.setText(R.string.friends_button_unfriend);
			buttonAddFriends.setBackgroundResource(R.drawable.btn_req_sent);
			break;
		}
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the own profile gets the right-hand edit button, handled by onRightButtonClicked.
		if (isMyProfile) enableRightButton(R.string.general_edit_button);
		else disableRightButton();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// On the own profile the button opens friend search; on a friend's profile its action
		// depends on the relationship.
		case R.id.buttonAddFriends:
			if (isMyProfile){
				switchFragment(new CommunityFriendsFragment());
			}
			else{
				manageMainButtonClick();
			}
			break;
		case R.id.buttonAllBadges:
			AdTracker.trackEvent("account_badges_listall", "list all available badges");
			switchFragment(new BadgesFragment());
			break;
		case R.id.info:
			AdTracker.trackEvent("session_detail_graph", "display detailed graph");
			// A friend's trips are handed to GraphicActivity through its static setter before it
			// starts; for the own profile no trips are set here.
			if (!isMyProfile) GraphicActivity.setTrips(friendProfile.getTrips());
			startActivity(new Intent(getActivity(),GraphicActivity.class));
			break;
		case R.id.sessionsdata:
			switchFragment(new SessionsFragment());
			break;
		}
	}
	
	/**
	 * The requested state has no case, which matches the button being made unclickable for it.
	 */
	private void manageMainButtonClick() {
		
		switch (friendProfile.getRelationship()) {
		
			case PROFILE_TYPE_NO_FRIEND:{
				WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
				WebServices.sendFriendRequest(friendProfile, this);
				// The fragment navigates back right after sending, without waiting for the reply;
				// the reply still reaches onWebServiceResponse, which hides the dialog.
				navigateBack();
				break;
			}
				
			case PROFILE_TYPE_FRIEND:
				unfriend();
				break;
		}
	}
		
		
	/**
	 * Nothing is sent unless the user confirms; after a successful reply onWebServiceResponse
	 * navigates back.
	 */
	private void unfriend() {
		new AlertDialog.Builder(getActivity()) 
	    .setMessage(R.string.friends_unfriend_confirm_message)
	    .setNegativeButton(android.R.string.no, null)
	    .setPositiveButton(android.R.string.yes,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
	            	WebServices.unfriend(friendProfile, WallFragment.this);
	            }
	    }).show();
	}

	@Override
	protected void onRightButtonClicked() {
		// Editing is only opened when a network is available; otherwise the no-connection dialog
		// is shown.
		if (UtilsConnection.isNetworkAvailable(getActivity())) {
			AdTracker.trackEvent("account_edit", "edit account");
			switchFragment(new EditProfileFragment());
		} else {
			UtilsConnection.showNoConnectionDialog(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes badges directly because the grid adapter's items were built from
		// badges in the same order.
		Badge badge = badges.get(position);
		BadgeFragment f = new BadgeFragment();
		f.setBadge(badge);
		switchFragment(f);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    try {
            // The sessions switcher is kept while the Sessions tab is still checked, so a change
            // of sub-tab does not remove it.
            if(radioBtnSessions != null && !radioBtnSessions.isChecked() && tabSessionsView != null) {
                list.removeHeaderView(tabSessionsView);
            }
            if(globalSessionsView != null) {
                list.removeHeaderView(globalSessionsView);
            }

            list.removeHeaderView(ll_graphicView);
            list.removeHeaderView(badgesView);
            list.removeHeaderView(emptyView);
            list.removeHeaderView(emptySeparatorView);
            list.removeHeaderView(progressWallView);

            switch (checkedId) {
                case R.id.radioBtnGlobal:
                    updateGlobalTab();
                    break;
                case R.id.radioBtnEvolution:
                    updateEvolutionTab();
                    break;
                case R.id.radioBtnWall:
                    CURRENT_TAB = MY_WALL_TAB_WALL;
                    list.addHeaderView(emptySeparatorView);
                    // Load-more is only restored on the wall when more pages can still be fetched.
                    if(canGetMoreEvents) {
                        list.cancelOnLoadMoreComplete();
                    }
                    // With no events, the empty message is added as a non-selectable header.
                    if(events.size() == 0) {
                        txt_empty.setText(getActivity().getResources().getString(R.string.community_newsfeed_no_results));
                        list.addHeaderView(emptyView, null, false);
                    }
                    // The adapter is given the events kept in the field, which other tabs cleared
                    // from the adapter but not from memory.
                    wallAdapter.updateEvents(events);
                    break;
                case R.id.radioBtnSessions:
                    CURRENT_TAB = MY_WALL_TAB_SESSIONS;
                    if(tabSessionsView != null) {
                        list.addHeaderView(tabSessionsView);
                    }
                    // Sessions and Badges stop any load-more indicator and give the adapter an
                    // empty list, so no feed rows appear under them.
                    list.onLoadMoreComplete();
                    wallAdapter.updateEvents(new ArrayList<Event>());

                    // Reopens the sub-tab already checked; on a friend's wall radioBtnGlobal is
                    // null, so the evolution graph is always shown.
                    if(radioBtnGlobal != null && radioBtnGlobal.isChecked()) {
                        updateGlobalTab();
                    } else {
                        updateEvolutionTab();
                    }
                    break;
                case R.id.radioBtnBadges:
                    CURRENT_TAB = MY_WALL_TAB_BADGES;
                    list.onLoadMoreComplete();
                    list.addHeaderView(badgesView);
                    wallAdapter.updateEvents(new ArrayList<Event>());
                    break;
            }
        } catch(Exception e) {
	        e.printStackTrace();
        }
	}

    private void updateGlobalTab() {
        if(globalSessionsView != null) {
            list.addHeaderView(globalSessionsView);
        }
    }

    private void updateEvolutionTab() {
        // With no trips, the empty message replaces the graph header.
        if (trips.size() == 0) {
            txt_empty.setText(getActivity().getResources().getString(R.string.community_newsfeed_no_sessions));
            list.addHeaderView(emptyView);
        } else {
            list.addHeaderView(ll_graphicView);
        }
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] responseData, JSONObject response) {
        WebServicesUtil.hideConnectingDialog();

        if(mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }

        if(error == WebServices.ServiceError.ServiceErrorNone) {
            if(requestType == WebServices.RequestType.RequestTypeGetNewsFeed) {
                list.removeHeaderView(progressWallView);
                list.onLoadMoreComplete();
                // Parsed events are tagged with the id of the profile being shown, either the
                // signed-in user or the friend.
                String idProfile = isMyProfile ? LoginManager.getUserId() : friendProfile.getUserId();
                events.addAll(UtilsJSON.getEventsListFromJSON(response, idProfile));
                // Uses the total held, not the size of the page just received: a first page of 3
                // events gives false and stops paging, while 12 events give true.
                canGetMoreEvents = events.size() >= 5;

                // Rows are refreshed only on the wall tab; other tabs get the events when the user
                // switches back to the wall.
                if(CURRENT_TAB == MY_WALL_TAB_WALL) {
                    wallAdapter.updateEvents(events, false);
                }
                if(events.size() == 0 && CURRENT_TAB == MY_WALL_TAB_WALL) {
                    txt_empty.setText(getActivity().getResources().getString(R.string.community_newsfeed_no_results));
                    list.addHeaderView(emptyView);
                }
            } else if(requestType == WebServices.RequestType.RequestTypeUnfriend) {
                navigateBack();
            }
        } else {
            if(requestType == WebServices.RequestType.RequestTypeGetNewsFeed) {
                list.removeHeaderView(progressWallView);
                list.onLoadMoreComplete();
            }
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
        }
    }

    /**
     * Builds the global sessions view in doInBackground and stores it in globalSessionsView; it
     * overrides nothing else, so nothing runs on completion.
     */
    private class GetSessionsListAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            buildSessionsListView();
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts on the wall tab value, regardless of which radio button is still
        // checked.
        CURRENT_TAB = MY_WALL_TAB_WALL;
    }

    @Override
    public void onLoadMore() {
        // Another page is requested only on the wall tab with canGetMoreEvents true; otherwise the
        // loading footer is closed at once.
        if(canGetMoreEvents && CURRENT_TAB == MY_WALL_TAB_WALL) {
            current_index_page++;
            getWebserviceNewsFeed();
        } else {
            list.onLoadMoreComplete();
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // events is replaced, not cleared, so the adapter keeps showing the old rows until the
        // page 0 reply arrives and is appended to the new empty list.
        list.removeHeaderView(emptyView);
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_wall);
        canGetMoreEvents = true;
        current_index_page = 0;
        events = new ArrayList<Event>();
        getWebserviceNewsFeed();
    }

    /**
     * The friend variant also sends the friend's user id.
     */
    private void getWebserviceNewsFeed() {
        if(isMyProfile) {
            WebServices.getNewsFeed(WALL_ID_VIEW, current_index_page, this);
        } else {
            WebServices.getNewsFeed(WALL_FRIEND_ID_VIEW, current_index_page, friendProfile.getUserId(), this);
        }
    }

}
