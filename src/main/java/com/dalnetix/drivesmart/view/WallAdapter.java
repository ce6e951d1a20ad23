/*
 * Adapts a list of community events to views for a feed list. Each getView call builds a new view
 * object chosen by the event's numeric type, and all of them share one image downloader.
 * updateEvents either replaces the list or appends to it, then notifies the list so it redraws.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.view.communityEvents.BadgeEvent;
import com.dalnetix.drivesmart.view.communityEvents.BaseEvent;
import com.dalnetix.drivesmart.view.communityEvents.CommunityViewHolder;
import com.dalnetix.drivesmart.view.communityEvents.FriendEvent;
import com.dalnetix.drivesmart.view.communityEvents.RecordEvent;
import com.dalnetix.drivesmart.view.communityEvents.TripEvent;

import java.util.ArrayList;
import java.util.List;

public class WallAdapter  extends BaseAdapter {
	
	
	/**
	 * Starts empty, so getCount returns 0 until events are supplied.
	 */
	private List<Event> events = new ArrayList<Event>();
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener;
	private CommunityViewHolder holder;
	private final ImageDownloader imageDownloader;
	private Context context;
	
	public WallAdapter(Context context, View.OnClickListener clickListener) {
		super();
		this.clickListener = clickListener;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A single downloader is handed to every event view that this adapter creates.
		imageDownloader = new ImageDownloader();
	}
	
	/**
	 * Actualizar eventos
	 * @param new_events
	 */
	public void updateEvents(List<Event> new_events, boolean isAddEvents) {
		// Appends to the list currently held; after a replace, that is the caller's own list
		// object.
		if(isAddEvents){
			Log.d("community", "-- AÑADIMOS EVENTOS A LOS QUE YA HABÍAN!! --");
			this.events.addAll(new_events);
		}else{
			Log.d("community", "-- NUEVOS EVENTOS!! --");
			this.events = new_events;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Actualizar eventos
	 * @param new_events
	 */
	public void updateEvents(List<Event> new_events) {
		// Same as updateEvents with isAddEvents false: the caller's list is kept by reference.
		this.events = new_events;
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Event event = events.get(position);
		// A new event object and view are built on every call; convertView is returned unchanged
		// only when the type is not one of the four known codes.
		BaseEvent currentEvent = null;
		// event types: 1 badge, 2 friend, 3 record, 4 trip
		if(event.getEvent_type() == 1){
			currentEvent = new BadgeEvent(context, inflater, event, imageDownloader);
		}else if(event.getEvent_type() == 2){
			currentEvent = new FriendEvent(context, inflater, event, imageDownloader);
		}else if(event.getEvent_type() == 3){
			currentEvent = new RecordEvent(context, inflater, event, imageDownloader);
		}else if(event.getEvent_type() == 4){
			currentEvent = new TripEvent(context, inflater, event, imageDownloader);
		}
		
		if(currentEvent != null){
			vi = currentEvent.getView();
		}
		
		return vi;
	}
}
