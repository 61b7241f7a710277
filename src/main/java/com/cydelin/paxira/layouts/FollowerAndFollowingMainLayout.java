/*
 * Shows a following list and a followers list as two tabs in the follow_follower_main_layout
 * pager; the base class inflates the layout, finds the pager and builds the tabs from
 * getChildFragments, so initFragment has nothing to add.
 */
package com.cydelin.paxira.layouts;

import android.view.View;

import com.cydelin.paxira.R;
import com.cydelin.paxira.fragments.FollowersFragment;
import com.cydelin.paxira.fragments.FollowingFragment;
import com.cydelin.paxira.fragments.PaxChildFragment;

public class FollowerAndFollowingMainLayout extends PaxFragmentLayout {

	public FollowerAndFollowingMainLayout() {
	}

	@Override
	public int getLayoutID() {
		return R.layout.follow_follower_main_layout;
	}

	@Override
	public void initFragment(View layout) {
	}

	@Override
	public int getViewPagerID() {
		return R.id.follower_following_pager;
	}

	@Override
	public int getTitle() {
		return R.string.social;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// Array order is tab order: following first, followers second; a fresh pair is built on
		// each call.
		return new PaxChildFragment[] { new FollowingFragment(), new FollowersFragment() };
	}

	@Override
	public String getTagString() {
		return "follow_follower_layout";
	}
}
