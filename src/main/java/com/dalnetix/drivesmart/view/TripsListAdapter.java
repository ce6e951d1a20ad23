/*
 * Adapts a list of trips to the same trip row layout used in SessionsView, for use with a list
 * widget that recycles rows. A new row caches its text views in a holder stored as the row's tag,
 * and recycled rows reuse that holder. Each row shows the start date, distance and rounded global
 * score, with a month-and-year header only when the label differs from the previous item's.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Custom list adapter for showing trip data.
 */
public class TripsListAdapter extends ArrayAdapter<Trip> {
	/**
	 * Obtained from the context's layout inflater service in the constructor.
	 */
	private LayoutInflater inflator;
	
	public TripsListAdapter(Context context, List<Trip> items) {
		// The passed list backs getItem and the item count.
		super(context, R.layout.list_item_trips, items);
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * Get view defined in R.layout.list_item_trips using the holder
	 * pattern.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		
		// No recycled row is available: inflate one and look up its text views once.
		if (row == null) {
			int layout_id = com.dalnetix.drivesmart.cn.R.layout.list_item_trips;
			row = inflator.inflate(layout_id, null);
			holder = new ViewHolder();
			
			holder.header = (TextView)row.findViewById(R.id.header);
			holder.txtDate = (TextView)row.findViewById(R.id.txtDate);
			holder.txtDistance = (TextView)row.findViewById(R.id.txtDistance);
			holder.txtScoreGlobal = (TextView)row.findViewById(R.id.txtScoreGlobal);
			
			row.setTag(holder);
		} else {
			// Recycled row: reuse the text view references cached when it was inflated.
			holder = (ViewHolder)row.getTag();
		}
		
		Trip trip = this.getItem(position);
		
		// determine if we need a date header above this item
		String headerText = getItemHeaderText(position);
		// At position 0 the previous text is null, so the first item always shows a header.
		boolean showHeader = !headerText.equals(getItemHeaderText(position-1));
		
		if (showHeader) {
			holder.header.setVisibility(TextView.VISIBLE);
			holder.header.setText(headerText);
		} else {
			// Set explicitly because a recycled row may still have its header visible from an
			// earlier position.
			holder.header.setVisibility(TextView.GONE);
		}
		
		holder.txtDate.setText(UtilsDate.formatMedium(trip.getStartDate()));
		holder.txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
		holder.txtScoreGlobal.setText(String.format("%.0f", trip.getScoreGlobal()));		
		return row;
	}
	
	@Override
	public int getViewTypeCount() {
		 return 2;
	 }
	
	@Override
	public Trip getItem(int position) {
		return super.getItem(position);
	}
	
	/** Determine text to show in header of specified item */
	private String getItemHeaderText(int position) {
		// positions before the first item have no header text
		if (position < 0){
			return null;
		}
		
		// header text is the month and year of the trip's start date
		Trip trip = this.getItem(position);
		// Same header rule as SessionsView: full month name and year, upper-cased in the default
		// locale.
		SimpleDateFormat headerF = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
		String headerText = headerF.format(trip.getStartDate());
		headerText = headerText.substring(0, 1) + headerText.substring(1);
		headerText = UtilsLanguage.toUpperCase(headerText, Locale.getDefault());
		return headerText;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
	
	/**
	 * Integrating the holder pattern.
	 */
	 class ViewHolder {
		/**
		 * References found once per inflated row and kept in the row's tag.
		 */
		private TextView header;
		private TextView txtDate;
		private TextView txtDistance;
		private TextView txtScoreGlobal; 
	}
}
