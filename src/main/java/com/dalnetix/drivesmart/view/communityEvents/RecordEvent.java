/*
 * Shows a record event by picking a local drawable for the event type id, with no network request.
 * It reuses the badge event layout and its img_badge view.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;

public class RecordEvent extends BaseEvent {

	public RecordEvent(Context _context, LayoutInflater _inflater, Event _event, ImageDownloader _imageDownloader) {
		super(_context, _inflater, _event, _imageDownloader);
		// These run after buildCustomView has already executed inside super, so they have no
		// effect on the image binding.
		event = _event;
		this.imageDownloader = _imageDownloader;
	}

	@Override
	public void buildCustomView(View _view) {

		holder.image_badge = (ImageView) _view.findViewById(R.id.img_badge);
		// Record.getImageFromEventRecord maps the type id to a drawable resource. Ids of zero or
		// below leave the layout's own image in place.
		if (event.getId_event_type() > 0)
			holder.image_badge.setImageDrawable(context.getResources().getDrawable(Record.getImageFromEventRecord(event.getId_event_type())));
	}

	@Override
	public int getContentLayout() {
		return R.layout.list_item_badge_event;
	}
}
