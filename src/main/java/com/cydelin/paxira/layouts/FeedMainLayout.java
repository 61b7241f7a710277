/*
 * PaxFragmentLayout for the feed screen: it supplies its layout, pager id, title and tag, and
 * builds two child pages in pager order. initFragment adds no setup of its own.
 */
package com.cydelin.paxira.layouts;

import android.view.View;

import com.cydelin.paxira.R;
import com.cydelin.paxira.fragments.FeedHomePage;
import com.cydelin.paxira.fragments.FeedWorldFragment;
import com.cydelin.paxira.fragments.PaxChildFragment;

/**
 * The home screen: the home feed first, then the world feed.
 */
public class FeedMainLayout extends PaxFragmentLayout {

	@Override
	public int getLayoutID() {
		return R.layout.feed_main_layout;
	}

	@Override
	public void initFragment(View layout) {
	}

	@Override
	public int getViewPagerID() {
		return R.id.feed_pager;
	}

	@Override
	public int getTitle() {
		return R.string.app_name;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// Builds new page instances on every call.
		return new PaxChildFragment[] { new FeedHomePage(), new FeedWorldFragment() };
	}

	@Override
	public String getTagString() {
		return "feed_main_layout";
	}
}
