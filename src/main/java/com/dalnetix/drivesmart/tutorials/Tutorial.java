package com.dalnetix.drivesmart.tutorials;

import android.view.View;

/**
 * Abstract class with the minimum elements needed to implement a Tutorial.
 * 
 */
public abstract class Tutorial{

	/**
	 * Returns the view to show for a page index from 0 to getNumberOfPages minus one.
	 */
	protected abstract View getViewByPosition(int position);

	/**
	 * Page count used by the pager and the indicator dots.
	 */
	protected abstract int getNumberOfPages();

}
