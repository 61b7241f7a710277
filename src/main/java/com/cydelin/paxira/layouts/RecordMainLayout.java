/*
 * Hosts the recording screen as Stats and Map tabs with a keep-screen-on toggle in the action bar.
 * On attach it casts the activity to TaskListener and RecordStatsInterface and registers itself
 * with the latter. When its view is created it asks the activity to refresh recording stats if
 * isGoneWhileRecording returns true. The menu starts with action_invisible shown and
 * action_visible hidden; selecting one swaps them, sets or clears FLAG_KEEP_SCREEN_ON on the
 * window and shows a toast.
 */
package com.cydelin.paxira.layouts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.cydelin.paxira.R;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.fragments.RecordMapFragment;
import com.cydelin.paxira.fragments.RecordStatsFragment;
import com.cydelin.paxira.listener.RecordStatsInterface;
import com.cydelin.paxira.listener.TaskListener;

public class RecordMainLayout extends PaxFragmentLayout {

	private Menu menu;
	private RecordStatsInterface recordStatsInterface;
	View view;
	private TaskListener taskListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		taskListener = (TaskListener) activity;
		recordStatsInterface = (RecordStatsInterface) activity; 
		// Registration runs on every attach, so the activity holds the most recently attached
		// instance.
		recordStatsInterface.setStatsFragmentforLocationService(this);
	}

	@Override
	public int getLayoutID() {
		return R.layout.record_main_layout;
	}

	@Override
	public int getViewPagerID() {
		return R.id.record_pager;
	}

	@Override
	public void initFragment(View layout) {
		// Only the inflated root is kept; the base class has already built the tabs by this point.
		this.view = layout;
	}

	@Override
	public int getTitle() {
		return R.string.record;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// Stats is the first tab, Map the second.
		return new PaxChildFragment[] { new RecordStatsFragment(),
				new RecordMapFragment() };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// onViewCreated runs after onCreateView, so the pager and its tabs are already set up when
		// the refresh is requested.
		if(recordStatsInterface.isGoneWhileRecording()){
			recordStatsInterface.refreshRecordingStats();
		}
	}		
	
	@Override
	public String getTagString() {
		return "record_main_layout";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// Clearing drops other screens' items before record_action_menu is inflated, and the
		// captured menu is reused in onOptionsItemSelected.
		menu.clear();
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.record_action_menu, menu);
		// Only the enable action is offered at creation, matching a window without the
		// keep-screen-on flag.
		menu.findItem(R.id.action_visible).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_invisible:
			// menu is the one captured in onCreateOptionsMenu, which runs before any item can be
			// selected.
			menu.findItem(R.id.action_invisible).setVisible(false);
			menu.findItem(R.id.action_visible).setVisible(true);
			// The flag stays on this window until the action_visible branch clears it.
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			taskListener.showToast(getString(R.string.screen_will_open));
			result = true;
			break;

		case R.id.action_visible:
			menu.findItem(R.id.action_visible).setVisible(false);
			menu.findItem(R.id.action_invisible).setVisible(true);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			taskListener.showToast(getString(R.string.screen_will_close));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
