package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.tutorials.Tutorial;

/**
 * One layout a page; its skip and get-started buttons, where the page has them, close the tutorial.
 * Pages are inflated for the activity passed last to the subclass's getInstance.
 */
abstract class PagedTutorial extends Tutorial {

	private final int[] pages;

	/**
	 * Package-private so that each subclass's getInstance can rebind it.
	 */
	Activity activity;

	PagedTutorial(int[] pages) {
		this.pages = pages;
	}

	@Override
	protected View getViewByPosition(int position) {
		// position must be in 0..pages.length-1. activity must already be bound by the subclass's
		// getInstance.
		View page = LayoutInflater.from(activity).inflate(pages[position], null);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
		// A page layout may lack either button, hence the null checks. Both buttons close the
		// tutorial by finishing the activity.
		View skip = page.findViewById(R.id.btnSkip);
		if (skip != null) {
			skip.setOnClickListener(close);
		}
		View getStarted = page.findViewById(R.id.btnGetStarted);
		if (getStarted != null) {
			getStarted.setOnClickListener(close);
		}
		return page;
	}

	@Override
	protected int getNumberOfPages() {
		return pages.length;
	}
}
