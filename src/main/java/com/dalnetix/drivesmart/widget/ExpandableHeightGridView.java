package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures itself to the height of all its rows, so it can sit inside a scrolling
 * list or scroll view without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

	/**
	 * Only the XML constructor exists, so the view is made from layouts.
	 */
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size MeasureSpec can hold, so every row is laid out.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting by two keeps the size below 2^30, clear of the two mode bits. The width spec
		// passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
