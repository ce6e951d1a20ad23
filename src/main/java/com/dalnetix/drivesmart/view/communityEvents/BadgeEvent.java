/*
 * Shows a community event for a badge, reusing the shared rows from BaseEvent and adding the badge
 * image. The badge is looked up in local storage by the event type id. When no stored badge with
 * an image URL is found, a badge request is sent with this object as the callback.
 * BaseEvent.onWebServiceResponse then saves the reply and loads the image into the same holder
 * field.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.webservices.WebServices;

public class BadgeEvent extends BaseEvent {

	public BadgeEvent(Context _context, LayoutInflater _inflater, Event _event, ImageDownloader _imageDownloader) {
		super(_context, _inflater, _event, _imageDownloader);
	}

	@Override
	public void buildCustomView(View _view) {

		holder.image_badge = (ImageView) _view.findViewById(R.id.img_badge);
		// Ids of zero or below leave the badge image as the layout draws it, and no lookup or
		// request is made.
		if (event.getId_event_type() > 0){
			Badge badge = Persistence.getBadge(event.getId_event_type());
            if (badge != null && badge.getSmallImageURL() != null){
            	imageDownloader.download(badge.getLargeImageURL(), holder.image_badge);
            } else {
            	// The request asks for the single badge whose id is the event type id, so the
            	// first badge in the reply is the one shown.
            	WebServices.getBadges(new int[]{event.getId_event_type()}, this);
            }
		}
	}

	@Override
	public int getContentLayout() {
		return R.layout.list_item_badge_event;
	}

}
