/*
 * Shows a community screen whose single list switches between a news feed and a friends list
 * through a radio group. The static CURRENT_TAB decides how load-more, pull-to-refresh, clicks and
 * long clicks behave. onViewCreated requests the first news-feed page and the friends list, and
 * onWebServiceResponse dispatches every reply by its request type. News-feed paging uses
 * current_index_page, which load-more advances and refresh resets to 0, together with
 * canGetMoreEvents, which a short page turns off. Unfriending from a long-click dialog triggers a
 * fresh friends-list request, which is sorted by points before it reaches the adapter.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.GlobalTextWatcher;
import com.dalnetix.drivesmart.util.LoadMoreListView;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.CommunityAdapter;
import com.dalnetix.drivesmart.view.communityEvents.CommunityViewHolder;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * This class represents the Community fragment, a view that can display either
 * the feed community events or just a list of the user's friends.
 */
public class CommunityFragment extends SlideMenuFragment implements RadioGroup.OnCheckedChangeListener, WebServiceRequest.WebServicesCallback, LoadMoreListView.OnLoadMoreListener, View.OnClickListener, OnRefreshListener, View.OnLongClickListener {

    public static final int TAB_NEWSFEED = 0;
    public static final int TAB_FRIENDS = 1;
    /**
     * Static, so the value is shared by all instances and outlives this fragment. onStop puts it
     * back to TAB_NEWSFEED.
     */
    public static int CURRENT_TAB = TAB_NEWSFEED;
    public static final int COMMUNITY_ID_VIEW = 1;
    /**
     * Zero-based page index for the news feed; page 0 is handled as the first page when events
     * arrive.
     */
    public int current_index_page = 0;

    private static final String TAG = CommunityFragment.class.getSimpleName();

    private CommunityAdapter communityAdapter;

    private RadioGroup radioGroup;
    private RadioButton radioBtnCommunity;

    private LoadMoreListView list;
    private LinearLayout ll_search;
    private EditText edit_search;

    private GlobalTextWatcher globalTextWatcher;

    private ViewGroup content_list;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Set from the size of each news-feed page and reset to true on pull-to-refresh.
     */
    private boolean canGetMoreEvents = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	getActivity().setTitle(R.string.general_community);
	View gv = inflater.inflate(R.layout.fragment_community_feed, null);

	radioGroup = (RadioGroup) gv.findViewById(R.id.radioGroup);
	radioBtnCommunity = (RadioButton) gv.findViewById(R.id.radioBtnCommunity);
	// The checked-change listener is only attached in onViewCreated, so checking the button here
	// does not run onCheckedChanged.
	radioBtnCommunity.setChecked(true);

	// show/hide buttons & edit
	ll_search = (LinearLayout) gv.findViewById(R.id.ll_search);
	// The search bar starts hidden because the news feed tab is shown first. Only the friends tab
	// reveals it.
	ll_search.setVisibility(View.GONE);
	edit_search = (EditText) gv.findViewById(R.id.edit_search);
	// Searcher delete button
	View deleteButton = gv.findViewById(R.id.img_delete);
	deleteButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		restartEdittext();
	    }
	});

	content_list = (LinearLayout) gv.findViewById(R.id.content_list);

	list = (LoadMoreListView) gv.findViewById(R.id.list);

	// FORMAT VIEW AS PULL REFRESH
	mPullToRefreshLayout = new PullToRefreshLayout(content_list.getContext());

	// The pull-to-refresh layout is inserted around content_list, only the list child can be
	// pulled, and pulls call onRefreshStarted.
	ActionBarPullToRefresh.from(getActivity())
	.insertLayoutInto(content_list)
	.theseChildrenArePullable(R.id.list)
	.listener(this)
	.setup(mPullToRefreshLayout);

	return gv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	radioGroup.setOnCheckedChangeListener(this);
	
	// One connecting dialog covers both requests below. Every response calls hideConnectingDialog,
	// so any reply dismisses it.
	WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
	current_index_page = 0;
	// Always starts from page 0, so the reply is treated as the first page.
	WebServices.getNewsFeed(COMMUNITY_ID_VIEW, current_index_page, this);
	WebServices.getFriendsList(this);

	communityAdapter = new CommunityAdapter(getActivity(), this, this, CommunityAdapter.TYPE_APP_FRIENDS);
	list.setAdapter(communityAdapter);
	list.setOnLoadMoreListener(this);

	// SEARCHER TEXTWATCHER
	globalTextWatcher = new GlobalTextWatcher(communityAdapter);
	edit_search.addTextChangedListener(globalTextWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	enableRightButton(R.string.friends_add_friends, 1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// Switching tabs clears any search text and filtering before the adapter is told to redraw.
	restartEdittext();
	switch (checkedId) {
	case R.id.radioBtnCommunity:
	    if(ll_search!=null)
	    ll_search.setVisibility(View.GONE);
	    CURRENT_TAB = TAB_NEWSFEED;
	    communityAdapter.notifyDataSetChanged();
	    break;
	case R.id.radioBtnFriends:
	    if(ll_search!=null)
	    ll_search.setVisibility(View.VISIBLE);
	    CURRENT_TAB = TAB_FRIENDS;
	    communityAdapter.notifyDataSetChanged();
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void onRightButtonClicked() {
	super.onRightButtonClicked();
	restartEdittext();
	ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Friends::::Add_friends--Community_button", "Amigos::::Añadir_amigos--Boton_Community", "drive_invite_friends_community");
	CommunityFriendsFragment communityFriendsFragment = new CommunityFriendsFragment();
	switchFragment(communityFriendsFragment);
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
	// Any reply, successful or not, stops the pull-to-refresh indicator.
	WebServicesUtil.hideConnectingDialog();
	if (mPullToRefreshLayout != null) {
	    mPullToRefreshLayout.setRefreshComplete();
	}
	if (error == WebServices.ServiceError.ServiceErrorNone) {
	    if (type == WebServices.RequestType.RequestTypeGetFriendsList) {
		List<Friend> friends = UtilsJSON.getFriendsListFromJSON(json, false);
		for(Friend friend : friends){
		    friend.setConnected(true);
		}
		
		// Sort friends by points
		Collections.sort(friends, new Comparator<Friend>() {
		    @Override
		    public int compare(Friend f1, Friend f2) {
			// Highest points first
			return Long.valueOf(f2.getUserPoints().getPoints()).compareTo(Long.valueOf(f1.getUserPoints().getPoints()));
		    }
		});
		communityAdapter.updateFriends(friends);
		Notifications notif = Application.getNotifications();
		// The list holds the friends without the user's own entry.
		notif.setTotalFriends(friends.size());
		Application.setNotifications(notif);
	    }
	    // News feed events
	    else if (type == WebServices.RequestType.RequestTypeGetNewsFeed) {
		// Ends the load-more state before the page is processed, so the list can request further
		// pages.
		list.onLoadMoreComplete();
		List<Event> events = UtilsJSON.getEventsListFromJSON(json, "-1");
		// A full page, at least NUM_OF_EVENTS_PAGE events, keeps paging on. A shorter page means
		// the feed is exhausted, and onLoadMore stops requesting.
		canGetMoreEvents = events.size() >= Constants.NUM_OF_EVENTS_PAGE;
		Log.d("community", "canGetMoreEvents --> " + canGetMoreEvents);
		// Passes false for page 0 and true for later pages, so the adapter can tell a first page
		// from a follow-up.
		communityAdapter.updateEvents(events, (current_index_page == 0) ? false : true);
	    }
	    else if (type == WebServices.RequestType.RequestTypeUnfriend) {
		// Get the updated friend list
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		// The unfriend reply carries no list, so the friends list is requested again; its reply
		// goes through the branch above, including sorting and the friend count.
		WebServices.getFriendsList(this);
	    }
	} else {
	    // On failure the load-more state is still ended, so the list does not stay waiting.
	    if (type == WebServices.RequestType.RequestTypeGetNewsFeed) {
		list.onLoadMoreComplete();
	    }
	    WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
	}
    }

    @Override
    public void onLoadMore() {
	Log.d("community", "** LOAD MORE METHOD **");
	// Only the news feed pages. On the friends tab the load-more request is immediately marked
	// complete.
	switch (CURRENT_TAB) {
	case TAB_NEWSFEED:
	    if (canGetMoreEvents) {
		Log.d("community", "-- LoadMore --");
		// The index is advanced before the request. A failed page is not retried at the same
		// index.
		current_index_page++;
		WebServices.getNewsFeed(COMMUNITY_ID_VIEW, current_index_page, this);
	    }
	    else {
		Log.d("community", "-- LoadMore FINISH! --");
		list.onLoadMoreComplete();
	    }
	    break;
	case TAB_FRIENDS:
	    list.onLoadMoreComplete();
	    break;
	}
    }

    @Override
    public void onClick(View v) {
	// Any exception in the click handling is printed and swallowed rather than propagated.
	try {
	if (CURRENT_TAB == TAB_FRIENDS) { // click on one list item
		CommunityViewHolder holder = (CommunityViewHolder)v.getTag();
		Friend friend = holder.friend;
		// A row with content but no friend opens FindFriendsFragment. A row with a friend that has
		// a user id asks MainActivity to load that profile.
		if (holder != null && holder.getRow_content() != null && friend == null) {
		    restartEdittext();
		    switchFragment(new FindFriendsFragment()); // go to friends invitation
		} else if (friend != null && friend.getUserId() != null){
		    restartEdittext();
		    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		    ((MainActivity) getActivity()).getUserProfile(friend.getUserId());
		}
	}
	} catch (Exception e ){
	    e.printStackTrace();
	}
    }

    /*
     * Pull to refresh callback
     */
    @Override
    public void onRefreshStarted(View view) {
	Log.d("community", "-- onRefreshStarted --");
	// Refreshing re-enables paging, because the feed restarts from page 0 below.
	canGetMoreEvents = true;
	restartEdittext();
 	switch (CURRENT_TAB) {
	case TAB_NEWSFEED:
	    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
	    current_index_page = 0;
	    WebServices.getNewsFeed(COMMUNITY_ID_VIEW, current_index_page, this);
	    break;
	case TAB_FRIENDS:
	    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
	    WebServices.getFriendsList(this);
	    break;
	}
    }

    /**
     * Clearing the text and turning off adapter filtering together make the full list visible
     * again.
     */
    private void restartEdittext() {
	edit_search.setText("");
	communityAdapter.setFiltering(false);
    }

    @Override
    public boolean onLongClick(View v) {
	try {
	if (CURRENT_TAB == TAB_FRIENDS) { // click on one list item
		final CommunityViewHolder holder = (CommunityViewHolder)v.getTag();
		if (holder != null && holder.getFriend() != null) {
		    final Friend friend = holder.getFriend();
		    
		    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layout = layoutInflater.inflate(R.layout.popup_delete_friend, null);

		    TextView txt_description = (TextView) layout.findViewById(R.id.txtComments);
		    // The confirmation text is formatted with the friend's full name.
		    txt_description.setText(getActivity().getResources().getString(R.string.community_friendship_delete_message, friend.getFullName()));
		    
		    Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		    Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setView(layout);
		    // The dialog is built before the button listeners are set so both can dismiss it
		    // through the captured final reference.
		    final AlertDialog alertDialog = builder.create();
		    
		    btn_ok.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
			    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
			    // The reply arrives with RequestTypeUnfriend, which then requests the updated
			    // friends list.
			    WebServices.unfriend(friend, CommunityFragment.this);
			    alertDialog.dismiss();
			}
		    });
		    btn_cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
			    alertDialog.dismiss();
			}
		    });
		    
		    alertDialog.show();
		   
		}
	}
	} catch (Exception e ){
	    e.printStackTrace();
	}
	// Returns true on every tab, so the long press counts as consumed and no normal click follows
	// it.
	return true;
    }

    @Override
    public void onStop() {
	// Checking this button fires onCheckedChanged, which resets CURRENT_TAB to the news feed.
	radioBtnCommunity.setChecked(true);
	super.onStop();
    }

    public interface OnNameSpannableSelected {
	/**
	 * Use to know what event has been selected when user clicks on a
	 * NameSpannable
	 */
	public void onNameSpannableSelected(String name);

	/**
	 * Signals a selection of the span that stands for other people rather than a single named one.
	 */
	public void onOtherPeopleSpannableSelected();
    }
}
