/*
 * Shows a trip event using only what BaseEvent binds: author, time, title, and the like and share
 * rows. The driving event layout supplies the rest of the content as fixed layout, with nothing
 * bound in code.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;

public class TripEvent extends BaseEvent {

	public TripEvent(Context _context, LayoutInflater _inflater, Event _event, ImageDownloader _imageDownloader) {
		super(_context, _inflater, _event, _imageDownloader);
	}

	@Override
	public void buildCustomView(View _view) {
	}

	@Override
	public int getContentLayout() {
		return R.layout.list_item_driving_event;
	}
}
