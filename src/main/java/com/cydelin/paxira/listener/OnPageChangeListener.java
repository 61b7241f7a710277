/*
 * Adds a callback for double-tapping the selected tab to the pager's page-change callbacks.
 */
package com.cydelin.paxira.listener;

import android.support.v4.view.ViewPager;

public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	
	public void onCurrentTabDoubleClicked();

}
