/*
 * Supplies the PaxFragmentLayout hooks with zero for the layout, pager and title IDs, an empty
 * child array and a setup step that does nothing, so only the tag string carries a distinct value.
 */
package com.cydelin.paxira.layouts;

import android.view.View;

import com.cydelin.paxira.fragments.PaxChildFragment;

public class AchievementsProfileLayout extends PaxFragmentLayout {

	@Override
	public int getLayoutID() {
		return 0;
	}

	@Override
	public void initFragment(View layout) {

	}

	@Override
	public int getViewPagerID() {
		return 0;
	}

	@Override
	public int getTitle() {
		return 0;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		return new PaxChildFragment[0];
	}

	@Override
	public String getTagString() {
		return "achievements_profile_layout";
	}

}
