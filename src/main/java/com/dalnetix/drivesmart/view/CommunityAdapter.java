/*
 * Feeds one ListView with either the community news feed or the friends list, choosing by the
 * static CommunityFragment.CURRENT_TAB on every count, item, view and enabled call. updateEvents
 * supplies events, each turned into a view by one of four event classes. updateFriends supplies
 * friends, built into rows by buildFriendUiRow with headers that depend on listType. On the
 * friends tab, while requests is above zero and no search is running, a requests row takes
 * position 0 and every friend is shifted down one row. Searches replace filteredFriends through
 * FriendsFilter, setFilteredItems and setFiltering.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.view.communityEvents.BadgeEvent;
import com.dalnetix.drivesmart.view.communityEvents.BaseEvent;
import com.dalnetix.drivesmart.view.communityEvents.CommunityViewHolder;
import com.dalnetix.drivesmart.view.communityEvents.FriendEvent;
import com.dalnetix.drivesmart.view.communityEvents.RecordEvent;
import com.dalnetix.drivesmart.view.communityEvents.TripEvent;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommunityAdapter extends BaseAdapter implements Filterable{

	/**
	 * EVENTS & FRIENDS LIST
	 */
	private List<Event> events = new ArrayList<Event>();
	private List<Friend> friends = new ArrayList<Friend>();
	private LayoutInflater inflater = null;
	/**
	 * Holder of the most recently built row. Each builder replaces it, and each row keeps its own
	 * holder in its tag.
	 */
	private CommunityViewHolder holder;
	
	/**
	 * LISTENERS
	 */
	private View.OnClickListener clickListener;
	private final View.OnLongClickListener longClick;

	/**
	 * One of the TYPE_ constants; it only changes which header text getHeaderText returns.
	 */
	private int listType;
	
	/**
	 * SEARCHING FRIENDS
	 */
	private boolean isFiltering = false;
	/**
	 * Rows shown on the friends tab. updateFriends points it at the same list as friends, and
	 * setFilteredItems replaces it with search results.
	 */
	private List<Friend> filteredFriends = new ArrayList<Friend>();
	private FriendsFilter filter;
	/**
	 * Number of entries in filteredFriends that use the app, counted in updateHeaderStrings for
	 * the first social header.
	 */
	private int totalUsingApp;
	/**
	 * HEADER LINES
	 */
	private String headerTypeReceivedRequests;
	private String headerTypeSocialFriends1;
	private String headerTypeSocialFriends2;
	
	/**
	 * REQUEST ELEMENT
	 */
	private boolean requestsViewIsShowing = false;
	/**
	 * Read once in the constructor from the notifications, so a later change in pending requests
	 * shows only in a new adapter.
	 */
	private final int requests;
	private Context context;

	/**
	 * Values for listType. The constructor does not check them, and any other value gives no
	 * headers.
	 */
	public static final int TYPE_APP_FRIENDS = 0;
	public static final int TYPE_RECEIVED_REQUESTS = 1;
	public static final int TYPE_SOCIAL_FRIENDS = 2;
	private final ImageDownloader imageDownloader;

	public CommunityAdapter(Context context, View.OnClickListener listener, View.OnLongClickListener longListener, int listType) {

		this.clickListener = listener;
		this.longClick = longListener;
		this.listType = listType;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader();
		requests = Application.getNotifications().getNewFriendRequests();
	
	}

	public void updateFriends(List<Friend> friends) {
		this.friends = friends;
		filteredFriends = friends;
		if(filter != null){
			filter.updateCompleteList(friends);
		}
		
		// Headers are rebuilt only here, so their friend count matches the list just passed in.
		updateHeaderStrings();

		// The list is refreshed only when the friends tab is current; on the other tab the new
		// data waits for a later notifyDataSetChanged.
		if (CommunityFragment.CURRENT_TAB == CommunityFragment.TAB_FRIENDS) {
			// Friends Tab!
			notifyDataSetChanged();
		}
	}

	public void updateEvents(List<Event> new_events, boolean isAddEvents) {

		// Appending adds to whatever list events already holds, which after a replace is the
		// caller's list itself, not a copy.
		if(isAddEvents){
			// Añadimos eventos a la lista
			Log.d("community", "-- AÑADIMOS EVENTOS A LOS QUE YA HABÍAN!! --");
			events.addAll(new_events);
		}else{
			Log.d("community", "-- NUEVOS EVENTOS!! --");
			events = new_events;
		}
		
		if (CommunityFragment.CURRENT_TAB == CommunityFragment.TAB_NEWSFEED) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = 0;

		switch (CommunityFragment.CURRENT_TAB) {
		case CommunityFragment.TAB_NEWSFEED: {
			count = events.size();
			break;
		}
		case CommunityFragment.TAB_FRIENDS: {
			Log.d("search", "isFiltering COUNT ----> " + isFiltering);
			Log.d("search", "requests COUNT ----> " + requests);
			// One extra row for the requests entry, left out during a search. With 5 friends and 2
			// pending requests, the count is 6.
			if (!isFiltering && requests > 0) {
				// Will be showing a "friend requests" item in the list
				Log.d("search", "SIZE ----> " + filteredFriends.size() + "1");
				count = filteredFriends.size() + 1;
			} else {
				Log.d("search", "SIZE ----> " + filteredFriends.size());
				count = filteredFriends.size();
			}
			break;
		}
		}

		// A tab other than the news feed or friends gives a count of 0.
		return count;
	}

	@Override
	public Object getItem(int i) {
		switch (CommunityFragment.CURRENT_TAB) {
		case CommunityFragment.TAB_NEWSFEED:
			return events.get(i);

		case CommunityFragment.TAB_FRIENDS:
			// A friend's position, without the requests row: getView and isEnabled take it off first.
			return filteredFriends.get(i);
		}

		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		
		switch (CommunityFragment.CURRENT_TAB) {
		case CommunityFragment.TAB_NEWSFEED: {

			Event event = events.get(i);
			BaseEvent currentEvent = null;

			// 1: badge, 2: friend, 3: record, 4: trip
			if (event.getEvent_type() == 1) {
				currentEvent = new BadgeEvent(context, inflater, event, imageDownloader);
			} else if (event.getEvent_type() == 2) {
				currentEvent = new FriendEvent(context, inflater, event, imageDownloader);
			} else if (event.getEvent_type() == 3) {
				currentEvent = new RecordEvent(context, inflater, event, imageDownloader);
			} else if (event.getEvent_type() == 4) {
				currentEvent = new TripEvent(context, inflater, event, imageDownloader);
			}

			// A new event object and view are made on every call, so convertView is not reused. An
			// unknown type code leaves view as convertView, which may be null.
			if (currentEvent != null) {
				view = currentEvent.getView();
			}
			break;
		}

		case CommunityFragment.TAB_FRIENDS: {
			
			Log.d("search", "***********");
			Log.d("search", "isFiltering ----> " + isFiltering);
			Log.d("search", "requestsViewIsShowing ----> " + requestsViewIsShowing);
			Log.d("search", "position ----> " + i);
			Log.d("search", "requests ----> " + requests);
		
			// Position 0 is the requests row only while requests exist and no search is running,
			// matching the extra row counted in getCount.
			if (requests > 0 && i == 0 && !isFiltering) {
				
				view = buildPendingFriendsRequest(convertView, viewGroup);
				
				// Once set this flag is never cleared in the adapter.
				requestsViewIsShowing = true;
				Log.d("search", "requestsViewIsShowing position 0 puesto a TRUE");
			} else {
				if (requests > 0 && !isFiltering) {
					// Will be showing the "friend request" item, so we have
					// to adjust the position accordingly
					i--;
				}
				Friend friend = filteredFriends.get(i);
				
				// The shifted index is passed on, so header lookups in buildFriendUiRow index
				// filteredFriends directly.
				view = buildFriendUiRow(convertView, i, viewGroup, friend);
				
				view.setOnClickListener(clickListener);
				view.setOnLongClickListener(longClick);
			}
			break;
		}
		}

		return view;
	}

	private View buildPendingFriendsRequest(View convertView, ViewGroup viewGroup) {
		// Always inflates a new row. A count of 1 uses the singular string; a higher count uses
		// the plural one with the count.
		View view = inflater.inflate(R.layout.list_item_friends_request, viewGroup, false);
		holder = new CommunityViewHolder();
		holder.txt_friends_request = (TextView) view.findViewById(R.id.txt_friends_request);
		
		if (requests == 1) {
			holder.txt_friends_request.setText(context.getResources().getString(R.string.community_friendship_request));
		} else {
			holder.txt_friends_request.setText(context.getResources().getString(R.string.community_friendship_requests, requests));
		}

		holder.row_content = view;
		
		
		holder.row_content.setOnClickListener(clickListener);
		
		// Saving ViewHolder so the View is cached
		view.setTag(holder);
		
		return view;
	}
	
	private View buildFriendUiRow(View convertView, int position, ViewGroup parent, Friend friend) {
		UserPoints points = friend.getUserPoints();
		
		View view;
		
		// The current user's own entry uses a separate layout, and the null checks below cover
		// child views that a layout lacks.
		if (LoginManager.getUserId().equalsIgnoreCase(friend.getUserId())) {
			view = inflater.inflate(R.layout.list_item_friends_its_you, null);
		} else {
			view = inflater.inflate(R.layout.list_item_friends, null);
		}

		// Taking view references
		holder = new CommunityViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.header = (TextView) view.findViewById(R.id.header);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.points = (TextView) view.findViewById(R.id.points);
		holder.levelname = (TextView) view.findViewById(R.id.levelname);
		holder.button = (Button) view.findViewById(R.id.button);
		holder.btnAccept = (ImageButton) view.findViewById(R.id.btnAccept);
		holder.btnDeny = (ImageButton) view.findViewById(R.id.btnDeny);
		holder.friend = friend;

		if (holder.button != null) {
			holder.button.setOnClickListener(clickListener);
		}
		if (holder.btnAccept != null) {
			holder.btnAccept.setOnClickListener(clickListener);
		}
		if (holder.btnDeny != null) {
			holder.btnDeny.setOnClickListener(clickListener);
		}
		
		// Saving ViewHolder so the View is cached
		view.setTag(holder);

		// NAME
		holder.name.setText(friend.getFullName());

		// IMAGE
		holder.image.setImageResource(R.drawable.profile);

		if (holder.header != null) {
			// HEADER
			String headerText = getHeaderText(position);
			boolean hasHeader = false;
			// A header shows only on the first row of a group. Row 0 gets any non-null header,
			// since position -1 gives null. Later rows get one only when their text differs from
			// the row above. With social friends A and B using the app and C not, rows 0 and 2
			// show headers.
			if (headerText != null && !headerText.equals(getHeaderText(position - 1))) {
				hasHeader = true;
			}
			if (hasHeader) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(headerText);
			} else {
				holder.header.setVisibility(View.GONE);
			}
		}
		if (holder.levelname != null) {
			// LEVEL NAME
			String levelName = points.getLevelName();
			holder.levelname.setText(levelName == null ? "" : UtilsLanguage.toUpperCase(levelName, Locale.getDefault()));
		}
		if (holder.points != null) {
			// User Points
			String points_formatted = NumberFormat.getIntegerInstance().format(points.getPoints());
			holder.points.setText(points_formatted + " " + context.getString(R.string.general_pts));
		}

		// BUTTON
		if (holder.button != null) {
			// Each button carries its friend in its tag, where the shared clickListener can read
			// it.
			holder.button.setTag(friend);
			// ACCEPT / DENY BUTTONS
			holder.btnAccept.setTag(friend);
			holder.btnDeny.setTag(friend);

			holder.button.setVisibility(View.VISIBLE);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnDeny.setVisibility(View.GONE);
			// Button states are checked in order. Connected hides the button. A received request
			// swaps it for accept and deny. A sent request shows the sent label. App users get a
			// send request button plus points. Everyone else gets an invite button without points.
			if (friend.isConnected()) {
				holder.button.setVisibility(View.GONE);
			} else if (friend.isConnectRequestReceived()) {
				holder.button.setVisibility(View.GONE);

				holder.btnAccept.setVisibility(View.VISIBLE);
				holder.btnDeny.setVisibility(View.VISIBLE);
			} else if (friend.isConnectRequestSent()) {
				holder.button.setText(R.string.find_friends_button_request_sent);
				holder.button.setBackgroundResource(R.drawable.btn_req_sent);
			} else if (friend.isUsingApp()) {
				// Points
				holder.points.setVisibility(View.VISIBLE);
				holder.levelname.setVisibility(View.VISIBLE);

				// Send Request
				holder.button.setText(R.string.find_friends_button_send_request);
				holder.button.setBackgroundResource(R.drawable.btn_add_friend);
			} else {
				// No points
				holder.points.setVisibility(View.GONE);
				holder.levelname.setVisibility(View.GONE);

				holder.button.setText(R.string.find_friends_button_invite);
				holder.button.setBackgroundResource(R.drawable.btn_add_friend);
			}
		}

		// Setting its image (the locally stored one if it's the user's own)
		if (LoginManager.getUserId().equalsIgnoreCase(friend.getUserId())) {
			// The user's own picture comes from local storage; if none is stored, the profile
			// placeholder remains.
			Bitmap userImageBitmap = FileUtil.getUserImageBitmap();
			if (userImageBitmap != null) {
				holder.image.setImageBitmap(userImageBitmap);
			}
		} else if (friend.getImageURL() != null) {
			imageDownloader.download(friend.getImageURL(), holder.image);
		}

		// Checked last, so it hides the button whatever state was chosen above.
		if (friend.isMyFriend()) {
			holder.button.setVisibility(View.GONE);
		}
		
		return view;
	}

	private String getHeaderText(int position) {
		String headerText = null;

		// Negative positions, such as the one before row 0, give null. position here is a friend
		// index, not a list row.
		if (position >= 0) {
			Friend item = (Friend) getItem(position);
			switch (listType) {
				// App friends get no header.
				case TYPE_APP_FRIENDS:
					
					break;
				case TYPE_RECEIVED_REQUESTS:
					headerText = headerTypeReceivedRequests;
					break;
				// App users and non-users get separate headers, so a new header appears wherever
				// the list moves between the two.
				case TYPE_SOCIAL_FRIENDS:
					// Facebook friends
					headerText = item.isUsingApp() ? headerTypeSocialFriends1 : headerTypeSocialFriends2;
					break;
			}
		}

		return headerText;
	}

	private void updateHeaderStrings() {
		totalUsingApp = 0;
		for (Friend item : filteredFriends){
			if (item.isUsingApp()) {
				totalUsingApp++;
			}
		}

		headerTypeReceivedRequests = context.getString(R.string.find_friends_incoming_request);
		// The count fills the first social header, which is uppercased in the default locale.
		headerTypeSocialFriends1 = UtilsLanguage.toUpperCase((context.getString(R.string.find_friends_x_facebook_friends, totalUsingApp)), Locale.getDefault());
		headerTypeSocialFriends2 = context.getString(R.string.find_friends_invite_facebook);
	}

	@Override
	public boolean isEnabled(int position) {
		if (CommunityFragment.CURRENT_TAB == CommunityFragment.TAB_FRIENDS) {
			// On the friends tab the requests row and the app friends list are clickable, but never
			// the current user's own row.
			if (!isFiltering && requests > 0 && position-- == 0) {
				return true;
			}
			// Whenever the requests row exists, position here is already one lower because of the
			// post-decrement above. That decrement runs only when the first two checks hold.
			return listType == TYPE_APP_FRIENDS && !LoginManager.getUserId().equalsIgnoreCase(((Friend) getItem(position)).getUserId());
		}

		// Every news feed row is enabled.
		return true;
	}
	
	@Override
	public Filter getFilter() {
		if (CommunityFragment.CURRENT_TAB == CommunityFragment.TAB_FRIENDS) {

			// Created lazily with the friends list of that moment; updateFriends hands later lists
			// to it. Off the friends tab, no filter is returned.
			if (filter == null) {
				filter = new FriendsFilter(CommunityAdapter.this, friends);
			}
			Log.d("search", "**getFilter**");
			return filter;
		}

		return null;
	}

	/**
	 * Does not notify the list, and the headers keep the counts from the last updateFriends.
	 */
	public void setFilteredItems(List<Friend> filteredList) {
		filteredFriends = filteredList;
		
	}
	
	/**
	 * While true, the requests row is left out of counts, positions and enabled checks.
	 */
	public void setFiltering(boolean value){
		this.isFiltering = value;
	}

}
