/*
 * Full-screen activity that shows one tutorial in a ViewPager, with a row of indicator buttons,
 * one per page. The tutorial type comes from the launching intent's extras under
 * KEY_IS_MAIN_TUTORIAL and defaults to main. The adapter built from it gives the page count used
 * for the indicators. On each page change the indicators are reselected, and the first three pages
 * send analytics events; lifecycle callbacks forward to the tracking and push helpers.
 */
package com.dalnetix.drivesmart.tutorials;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Indicator buttons in page order; each index matches a pager position, filled by initBalls
	 * and read by onPageSelected.
	 */
	private List<ImageButton> radioButtons;

	public static final String FROM_SETTINGS = "FROM_SETTINGS"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AdTracker.trackEvent("tutorial_get_started","let's go");
		AdTracker.onActivityCreated(this);

		Ad4PushManager.getAd4PushManager(((Application) getApplication())).setA4S(this);

		// The listener is registered only after setCurrentItem(0), so page 1 is never reported
		// through onPageSelected at start, and its events are sent here instead.
		AdTracker.trackEvent("tutorial_1","tutorial page 1");
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::Tutorial::1_Welcome_to_Axa_Drive", "Ajustes::Tutorial::1_Bienvenido_a_Axa_Drive", "tutorial_1");
		
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fragment_tutorial);
		
		// Expects the intent to carry extras; only a missing value, not a missing bundle, falls
		// back to main.
		TutorialType tutorialTIPE= (TutorialType) getIntent().getExtras().getSerializable(TutorialManagement.KEY_IS_MAIN_TUTORIAL);

		tutorialTIPE = tutorialTIPE!=null?tutorialTIPE:TutorialType.main;
		
		DynamicPagerAdapter mAdapter = new DynamicPagerAdapter(this, tutorialTIPE);

		ViewPager mPager = (ViewPager) findViewById(R.id.pager);

		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(this);

		// The indicator count comes from the adapter, so it matches the tutorial's page count.
		initBalls(mAdapter.getCount());
		
	}

	private void initBalls(int count) {

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.indicator);

		LayoutInflater inflater = LayoutInflater.from(this);
		
		radioButtons = new ArrayList<ImageButton>();
		
		for (int i = 0; i < count; i++) {
			ImageButton rButton = (ImageButton) inflater.inflate(R.layout.radio_button_inflate_tutorial, null);
			
			// The first indicator starts selected to match the pager's initial page 0.
			if (i == 0)
				rButton.setSelected(true);
				
			radioGroup.addView(rButton);
			radioButtons.add(rButton);
			
			}

		}

	@Override
	protected void onResume() {
		super.onResume();
		Ad4PushManager.getAd4PushManager(((Application) getApplication())).onResume(this);
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		Ad4PushManager.getAd4PushManager(((Application) getApplication())).stopActivity(this);
		}
	
	@Override
	protected void onStart() {
		AdTracker.onActivityStart(this);
		super.onStart();
		}
	
	@Override
	protected void onStop() {
		AdTracker.onActivityStop(this);
		super.onStop();
		}

	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Clears every indicator and then selects the current one, so exactly one stays selected.
		for (int i = 0; i < radioButtons.size(); i++)
			radioButtons.get(i).setSelected(false);

		radioButtons.get(position).setSelected(true);
		
		// Only pages 0 to 2 send analytics; any later page sends none.
		switch (position) {
			case 0:
				AdTracker.trackEvent("tutorial_1","tutorial page 1");
		        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::Tutorial::1_Welcome_to_Axa_Drive", "Ajustes::Tutorial::1_Bienvenido_a_Axa_Drive", "tutorial_1");
				break;
			case 1:
				AdTracker.trackEvent("tutorial_2","tutorial page 2");
		        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::Tutorial::2_Discover_the analysis of your driving", "Ajustes::Tutorial::2_Conoce_y_mejora_tu_forma_de_conducir", "tutorial_2");
				break;
			case 2:
				AdTracker.trackEvent("tutorial_3","tutorial page 3");
		        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::Tutorial::3_Join_the_experience", "Ajustes::Tutorial::3_Unete_a_la_experiencia", "tutorial_3");
				break;
			}
		}

	}
