package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.tutorials.Tutorial;

/**
 * Tutorial of the community features: nine pages.
 * One layout a page; its skip and get-started buttons, where the page has them, close the tutorial.
 */
public class CommunityTutorial extends Tutorial {

	private static final int[] PAGES = {
			R.layout.fragment_community_tutorial_1,
			R.layout.fragment_community_tutorial_2,
			R.layout.fragment_community_tutorial_3,
			R.layout.fragment_community_tutorial_4,
			R.layout.fragment_community_tutorial_5,
			R.layout.fragment_community_tutorial_6,
			R.layout.fragment_community_tutorial_7,
			R.layout.fragment_community_tutorial_8,
			R.layout.fragment_community_tutorial_9
	};

	private static CommunityTutorial instance;

	private Activity activity;

	private CommunityTutorial() {
	}

	/**
	 * A single shared instance is kept; pages are inflated for the activity passed last.
	 */
	public static CommunityTutorial getInstance(Activity activity) {
		if (instance == null) {
			instance = new CommunityTutorial();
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
