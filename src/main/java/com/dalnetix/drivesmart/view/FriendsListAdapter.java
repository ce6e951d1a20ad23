/*
 * Binds Friend objects to list rows for one of three list kinds set by the type constant: app
 * friends, received requests or social friends. getView reuses rows through a ViewHolder, uses a
 * separate layout for the logged-in user's own row, and sets buttons, points and level from each
 * friend's connection state. Section header texts are precomputed by updateHeaderStrings, which
 * runs in the constructor and again after every notifyDataSetChanged, so the count of app users
 * stays current.
 */
package com.dalnetix.drivesmart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class FriendsListAdapter extends ArrayAdapter<Friend> {

	/**
	 * Only received-requests and social-friends lists get section headers, and only app-friends
	 * rows are clickable.
	 */
	public final static int TYPE_APP_FRIENDS = 0;
	public final static int TYPE_RECEIVED_REQUESTS = 1;
	public final static int TYPE_SOCIAL_FRIENDS = 2;

	private int listType;
	private int layoutId;
	private Context context;
	private List<Friend> items;
	private LayoutInflater inflator = null;
	private String headerTypeReceivedRequests;
	private String headerTypeSocialFriends1;
	private String headerTypeSocialFriends2;



	private int totalUsingApp;

	private View.OnClickListener clickListener;

	private ImageDownloader imageDownloader;

	public FriendsListAdapter(Context context, List<Friend> items, View.OnClickListener clickListener, int type) {
		super(context, R.layout.list_item_friends, R.id.name, items);
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = R.layout.list_item_friends;
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
		this.listType = type;
		imageDownloader  = new ImageDownloader();
		updateHeaderStrings();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Friend friend = getItem(position);
		final UserPoints points = friend.getUserPoints();

		if (convertView == null) {
			// The own row gets its own layout; getItemViewType gives it type 1, so a view inflated
			// here is only recycled for that row again.
			if(LoginManager.getUserId().equalsIgnoreCase(friend.getUserId()))
				convertView = inflator.inflate(R.layout.list_item_friends_its_you, null);
			else
				convertView = inflator.inflate(layoutId, null);
	
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.points = (TextView) convertView.findViewById(R.id.points);
			holder.levelname = (TextView) convertView.findViewById(R.id.levelname);
			holder.button = (Button) convertView.findViewById(com.facebook.android.R.id.button);
			holder.btnAccept = (ImageButton) convertView.findViewById(R.id.btnAccept);
			holder.btnDeny = (ImageButton) convertView.findViewById(R.id.btnDeny);
			
			// Layouts may lack these buttons, so each is checked before the shared listener is
			// attached, once per inflated view.
			if (holder.button != null)
				holder.button.setOnClickListener(clickListener);
			if (holder.btnAccept != null)
				holder.btnAccept.setOnClickListener(clickListener);
			if (holder.btnDeny != null)
				holder.btnDeny.setOnClickListener(clickListener);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(friend.getFullName());
		// Reset to the default picture so a recycled row never shows the previous friend's image
		// while a download runs.
		holder.image.setImageResource(R.drawable.profile);

		if (holder.header != null) {
			// Show the section header only on the first row of each section
			String header = getHeaderText(position);
			// A header shows only where its text changes from the row above; for position 0 the
			// lookup at -1 returns null, so the first row of a headed list always shows it. With
			// friends A and B using the app and C not, rows 0 and 2 show headers.
			boolean visible = (header != null) && !header.equals(getHeaderText(position - 1));
			if (visible) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(header);
			}
			else {
				holder.header.setVisibility(View.GONE);
			}
		}
		
		if (holder.levelname != null) {
			String levelname = points.getLevelName();
			holder.levelname.setText(levelname == null ? "" : UtilsLanguage.toUpperCase(levelname, Locale.getDefault()));
		}
		if (holder.points != null) {
			// Default-locale grouping, e.g. 12345 becomes "12,345" in English, followed by the
			// points suffix.
			String pointsStr = NumberFormat.getIntegerInstance().format(points.getPoints());
			holder.points.setText(pointsStr + " " + context.getString(R.string.general_pts));
		}

		// All controls are reset first because recycled views keep the last friend's state; accept
		// and deny are used unchecked, so a layout with the main button must also have them.
		if (holder.button != null) {
			holder.button.setTag(friend);
			holder.btnAccept.setTag(friend);
			holder.btnDeny.setTag(friend);
			holder.button.setVisibility(View.VISIBLE);
			holder.btnAccept.setVisibility(View.GONE);
			holder.btnDeny.setVisibility(View.GONE);
			holder.points.setVisibility(View.VISIBLE);
			holder.levelname.setVisibility(View.VISIBLE);
			holder.button.setEnabled(true);
			
			// Precedence: connected hides the button; a received request swaps it for accept and
			// deny; a sent request shows a disabled button; an app user gets a send-request
			// button; anyone else gets invite, with points and level hidden.
			if (friend.isConnected()) {
				holder.button.setVisibility(View.GONE);
			}
			else {
				if (friend.isConnectRequestReceived()) {
					holder.button.setVisibility(View.GONE);
					holder.btnAccept.setVisibility(View.VISIBLE);
					holder.btnDeny.setVisibility(View.VISIBLE);
				}
				else if (friend.isConnectRequestSent()) {
					holder.button.setText(R.string.find_friends_button_request_sent);
					holder.button.setBackgroundResource(R.drawable.btn_req_sent);
					holder.button.setEnabled(false);
				}
				else if (friend.isUsingApp()) {
					holder.points.setVisibility(View.VISIBLE);
					holder.levelname.setVisibility(View.VISIBLE);
					holder.button.setText(R.string.find_friends_button_send_request);
					holder.button.setBackgroundResource(R.drawable.btn_add_friend);
				}
				else {
					holder.points.setVisibility(View.GONE);
					holder.levelname.setVisibility(View.GONE);
					holder.button.setText(R.string.find_friends_button_invite);
					holder.button.setBackgroundResource(R.drawable.btn_add_friend);
				}
			}
		}

		// The own row uses the locally stored bitmap and others download from their URL; both keep
		// the default picture when there is no bitmap or no URL.
		if (LoginManager.getUserId().equalsIgnoreCase(getItem(position).getUserId())) {
			Bitmap bitmap = FileUtil.getUserImageBitmap();
			if (bitmap != null)
				holder.image.setImageBitmap(bitmap);
		}
		else {
			if(friend.getImageURL() != null)
			{
				imageDownloader.download(friend.getImageURL(), holder.image);
			}
		}
		
		// Runs last, so an existing friend never shows the action button whatever the branches
		// above chose.
		if (friend.isMyFriend() && holder.button != null) {
			holder.button.setVisibility(View.GONE);			
		}

		return convertView;
	}

	/**
	 * Null for negative positions and for app-friends lists; social friends split into app users
	 * and others.
	 */
	private String getHeaderText(int position) {
		String text = null;
		if (position >= 0) {
			Friend friend = getItem(position);
			switch (listType) {
				case TYPE_RECEIVED_REQUESTS:
					text = headerTypeReceivedRequests;
					break;
				case TYPE_SOCIAL_FRIENDS:
					text = (friend.isUsingApp() ? headerTypeSocialFriends1 : headerTypeSocialFriends2);
					break;
			}
		}
		return text;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Never enabled for the logged-in user's own row.
		return listType == TYPE_APP_FRIENDS && !LoginManager.getUserId().equalsIgnoreCase(getItem(position).getUserId());
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public Friend getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Matches getViewTypeCount's two types, so recycled views only go to rows of the same
		// layout.
		return LoginManager.getUserId().equalsIgnoreCase(getItem(position).getUserId()) ? 1 : 0;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// Rebuilt after each change, recounting app users for the social header.
		updateHeaderStrings();
	}
	
	private void updateHeaderStrings() {
		totalUsingApp = 0;
		for (Friend item : items) {
			if (item.isUsingApp()) {
				totalUsingApp++;
			}
		}
	
		headerTypeReceivedRequests = context.getString(R.string.find_friends_incoming_request);
		headerTypeSocialFriends1 = UtilsLanguage.toUpperCase(context.getString(R.string.find_friends_x_facebook_friends, totalUsingApp), Locale.getDefault());
		headerTypeSocialFriends2 = context.getString(R.string.find_friends_invite_facebook);
	}
	
	class ViewHolder {

		private ImageView image;
		private TextView header;
		private TextView name;
		private TextView points;
		private TextView levelname;
		private Button button;
		private ImageButton btnAccept;
		private ImageButton btnDeny;

	}

	
}
