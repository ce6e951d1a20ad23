/*
 * Shows a new-friend community event: on top of the shared rows it adds the related user's name
 * and photo. Tapping that name is handled in BaseEvent.onClick, which opens the related user's
 * profile.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;

public class FriendEvent extends BaseEvent {

	public FriendEvent(Context _context, LayoutInflater _inflater, Event _event, ImageDownloader _imageDownloader) {
		super(_context, _inflater, _event, _imageDownloader);
	}

	@Override
	public void buildCustomView(View _view) {

		holder.image_new_friend = (ImageView) _view.findViewById(R.id.img_new_person);
		holder.txt_name_new_friend = (TextView) _view.findViewById(R.id.txt_name_new_friend);
		holder.txt_name_new_friend.setOnClickListener(this);
		// The placeholder covers events with no related user, no photo URL, or a download still in
		// progress.
		holder.image_new_friend.setImageResource(R.drawable.profile);
		// With no related user, the name keeps the text the layout gives it, while the click
		// listener stays attached.
		if (event.getRelatedUser() != null) {
			if (event.getRelatedUser().getName() != null) {
				holder.txt_name_new_friend.setText(event.getRelatedUser().getName());
			}
			if (event.getRelatedUser().getPhotoURL() != null && !event.getRelatedUser().getPhotoURL().equals("")) {
				// The photo is requested at 75 by 75, a smaller size than the author photo, which
				// is downloaded without a size.
				imageDownloader.download(event.getRelatedUser().getPhotoURL(), holder.image_new_friend, 75, 75);
			}
		}
	}

	@Override
	public int getContentLayout() {
		return R.layout.list_item_friend_event;
	}

}
