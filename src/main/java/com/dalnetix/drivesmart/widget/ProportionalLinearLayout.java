package com.dalnetix.drivesmart.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalnetix.drivesmart.lib.R;

/**
 * Linear Layout that keeps its proportions when resized. It does it by adding
 * new attributes to xml files: proportionWidth and proportionHeight, both
 * integers, giving one dimension as a percentage of the other. Example:
 * app:proportionWidth="125"
 */
public class ProportionalLinearLayout extends LinearLayout {

	/**
	 * Proportions in percent; Integer.MAX_VALUE when not set
	 */
	double widthProportion;
	double heightProportion;

	public ProportionalLinearLayout(Context context) {
		super(context);
		widthProportion = heightProportion = Integer.MAX_VALUE;
	}

	public ProportionalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionalLinearLayout);
		// Integer.MAX_VALUE marks an attribute as absent, so that value cannot be used as a real
		// proportion.
		widthProportion = a.getInt(R.styleable.ProportionalLinearLayout_widthProportion, Integer.MAX_VALUE);
		heightProportion = a.getInt(R.styleable.ProportionalLinearLayout_heightProportion, Integer.MAX_VALUE);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		/*
		 * If both proportions are set, width takes priority.
		 */
		if (widthProportion != Integer.MAX_VALUE) {
			// Width is derived from the height spec, e.g. a proportion of 125 makes the width 125
			// percent of the height.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * widthProportion / 100), MeasureSpec.EXACTLY);
		} else if (heightProportion != Integer.MAX_VALUE) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * heightProportion / 100), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
