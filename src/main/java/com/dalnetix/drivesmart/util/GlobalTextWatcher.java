package com.dalnetix.drivesmart.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalnetix.drivesmart.view.CommunityAdapter;

/**
 * Filters a list adapter with the text typed.
 */
public class GlobalTextWatcher implements TextWatcher {

	private final CommunityAdapter adapter;

	public GlobalTextWatcher(CommunityAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering mode follows the text. Clearing the field turns it off before the filter runs.
		adapter.setFiltering(s.length() > 0);
		// Only the friends tab has a filter.
		if (adapter.getFilter() != null) {
			// Filter.filter works on a worker thread. The adapter gets the results later through
			// publishResults.
			adapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
