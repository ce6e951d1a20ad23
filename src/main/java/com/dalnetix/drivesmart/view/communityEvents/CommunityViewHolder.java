/*
 * Keeps references to the widgets of one community row, so each view is looked up once by
 * BaseEvent or a subclass and then changed through these public fields. Each builder fills only
 * the fields its layout has, and fields no builder binds stay null.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.model.Friend;

public class CommunityViewHolder {

    public TextView txt_time, txt_name, txt_description;
    public ImageView event_image;
    
    ////////////// Main bottom rows //////////////
    public TextView txt_num_likes, txt_num_shares;
    public TextView txt_point_separator, txt_shared_title;
    public View view_me;
    /**
     * getRow_content and getFriend return these fields as they were set, and may return null.
     */
    public View row_content;

    public LinearLayout ll_like, ll_share;
    public LinearLayout ll_is_shared;
    public ImageView img_like, img_share;
    
    public ImageButton btnDeny, btnAccept;
	public Button button;
	public Friend friend;
	public TextView header;
	public ImageView image;
	public TextView levelname;
	public TextView points;
	public TextView name;
	public ImageView image_badge;
	public ImageView image_new_friend;
	public TextView txt_name_new_friend;
    public TextView txt_friends_request;

	public Friend getFriend() {
		return friend;
	}

	public View getRow_content() {
		return row_content;
	}
}
