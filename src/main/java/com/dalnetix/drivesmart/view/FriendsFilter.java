package com.dalnetix.drivesmart.view;

import android.widget.Filter;

import com.dalnetix.drivesmart.model.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the community friends by name: a friend stays when the typed text is found, in any
 * letter case, in the friend's full name. An empty text gives the whole list.
 */
public class FriendsFilter extends Filter {

	private final CommunityAdapter adapter;
	private List<Friend> completeList;

	public FriendsFilter(CommunityAdapter adapter, List<Friend> completeList) {
		this.adapter = adapter;
		this.completeList = completeList;
	}

	public void updateCompleteList(List<Friend> completeList) {
		this.completeList = completeList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Runs on the filter's worker thread. A null complete list filters to an empty one.
		List<Friend> all = completeList != null ? completeList : new ArrayList<Friend>();
		List<Friend> filtered;
		if (constraint == null || constraint.length() == 0) {
			// With no text, the complete list itself is published, not a copy.
			filtered = all;
		} else {
			// Both sides are lowercased with the same default locale, so the match ignores letter
			// case.
			String text = constraint.toString().toLowerCase(Locale.getDefault());
			filtered = new ArrayList<Friend>();
			for (Friend friend : all) {
				if (friend.getFullName().toLowerCase(Locale.getDefault()).contains(text)) {
					filtered.add(friend);
				}
			}
		}
		FilterResults results = new FilterResults();
		results.values = filtered;
		results.count = filtered.size();
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Runs on the main thread, so the adapter can be changed and notified here.
		adapter.setFilteredItems((List<Friend>) results.values);
		adapter.notifyDataSetChanged();
	}
}
