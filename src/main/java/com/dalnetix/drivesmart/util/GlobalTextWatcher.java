package com.dalnetix.drivesmart.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

/**
 * Filters a list adapter with the text typed.
 */
public class GlobalTextWatcher implements TextWatcher {

	private final Filterable adapter;

	public GlobalTextWatcher(Filterable adapter) {
		this.adapter = adapter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
