/*
 * Base for screens that inflate a layout and may host swipeable child tabs. onCreateView inflates
 * getLayoutID, then initChildFragments looks up the pager by getViewPagerID and, if it exists,
 * gives each child the parent's arguments, wraps them in a PagerAdapter and links the sliding_tabs
 * strip. Only then does the subclass's initFragment run, so it can use the children it created.
 * onResume sets the action bar title and registers the fragment with MainActivity, so the host
 * must be a MainActivity. addFragment appends a tab later and needs the pager to have been found.
 */
package com.cydelin.paxira.layouts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import assets.SlidingTabLayout;

import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.PagerAdapter;
import com.cydelin.paxira.PaxFragment;
import com.cydelin.paxira.R;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.listener.OnPageChangeListener;

public abstract class PaxFragmentLayout extends Fragment implements PaxFragment {

	protected PagerAdapter mPagerAdapter;
	private SlidingTabLayout mSlidingTab;
	private ViewPager mViewPager;

	/**
	 * Tab click listener, scrolls the current page to top when its tab is clicked again
	 */
	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// Relies on mPagerAdapter and mViewPager, both set in initChildFragments before this
		// listener is attached to the tab strip; every pager item must be a PaxChildFragment.
		@Override
		public void onCurrentTabDoubleClicked() {
			((PaxChildFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem())).scrollToTop();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutID(), container, false);
		// Children are set up before initFragment, so subclasses such as ProfileMainLayout and
		// SummaryMainLayout can push data into the child instances they made in getChildFragments.
		initChildFragments(view);
		initFragment(view);
		return view;
	}

	public abstract int getViewPagerID();

	public abstract int getTitle();

	public abstract PaxChildFragment[] getChildFragments();

	public abstract void initFragment(View layout);

	public abstract String getTagString();

	public void initChildFragments(View layout) {
		mViewPager = (ViewPager) layout.findViewById(getViewPagerID());
		// Layouts without the pager view skip all tab setup, leaving mPagerAdapter and mSlidingTab
		// null.
		if (mViewPager != null) {
			PaxChildFragment[] children = getChildFragments();
			// Each child gets the parent's own arguments Bundle, so for example
			// ProfileMainLayout's tabs see the same user_id; each child must also be a Fragment
			// for the cast.
			for (PaxChildFragment child : children) {
				((Fragment) child).setArguments(getArguments());
			}
			mPagerAdapter = new PagerAdapter(getChildFragmentManager(), children, getActivity());
			mViewPager.setPageMargin(3);
			mViewPager.setAdapter(mPagerAdapter);
			mSlidingTab = (SlidingTabLayout)layout.findViewById(R.id.sliding_tabs);
			// A layout that has the pager must also contain R.id.sliding_tabs, because the strip
			// is used without a null check.
			mSlidingTab.setViewPager(mViewPager);
			mSlidingTab.setOnPageChangeListener(mOnPageChangeListener);
		}
	}

	public void addFragment(PaxChildFragment fragment) {
		mPagerAdapter.addItem(fragment);
		// Rebinding the pager and the tab strip makes both rebuild from the enlarged adapter;
		// requires initChildFragments to have found the pager.
		mViewPager.setAdapter(mPagerAdapter);
		mSlidingTab.setViewPager(mViewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host to be MainActivity.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.getSupportActionBar().setTitle(getTitle());
		mainActivity.setCurrentFragment(this);

	}
}
