package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.tutorials.Tutorial;

/**
 * Tutorial of automatic start and stop: three pages.
 * One layout a page; its skip and get-started buttons, where the page has them, close the tutorial.
 */
public class StartStopTutorial extends Tutorial {

	private static final int[] PAGES = {
			R.layout.fragment_start_stop_tutorial_a,
			R.layout.fragment_start_stop_tutorial_b,
			R.layout.fragment_start_stop_tutorial_c
	};

	private static StartStopTutorial instance;

	private Activity activity;

	private StartStopTutorial() {
	}

	/**
	 * A single shared instance is kept; pages are inflated for the activity passed last.
	 */
	public static StartStopTutorial getInstance(Activity activity) {
		if (instance == null) {
			instance = new StartStopTutorial();
		}
		instance.activity = activity;
		return instance;
	}

	@Override
	protected View getViewByPosition(int position) {
		View page = LayoutInflater.from(activity).inflate(PAGES[position], null);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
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
		return PAGES.length;
	}
}
