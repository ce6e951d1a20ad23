/*
 * Feeds a ViewPager with the pages of one tutorial. The constructor resolves the Tutorial for the
 * given type, and the page count and page views are delegated to it. Each created view is itself
 * the key that the pager tracks and later removes in destroyItem.
 */
package com.dalnetix.drivesmart.tutorials;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Defines how the pagination works (number of pages and what happens in each
 * one of them).
 * 
 */
public class DynamicPagerAdapter extends PagerAdapter {

	private Tutorial tutorial;

	public DynamicPagerAdapter(Activity activity_to_use,TutorialType tutotial) {
		tutorial = Tutorials.getTutorial(activity_to_use,tutotial);
		// A missing tutorial closes the hosting activity.
		if(tutorial==null) activity_to_use.finish();
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager) collection).removeView((View) object);
	}
	
	@Override
	public int getCount() {
		return tutorial.getNumberOfPages();
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		View view =null;
		
		int i=0;
		
		try {
			
			view = tutorial.getViewByPosition(position);
			
			((ViewPager) collection).addView(view, 0);

			} 
		catch (Exception e) {
		
			e.printStackTrace();
			
			// Single retry with a freshly created view
			if(i <5)
			{
				
				view = tutorial.getViewByPosition(position);
				
				// A view can have only one parent, so it is detached from any earlier parent
				// before being added to the pager.
				if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
			
				((ViewPager) collection).addView(view, 0);

				i++;
				
				}
			else
				view = null;
		
		}

		return view;
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

}
