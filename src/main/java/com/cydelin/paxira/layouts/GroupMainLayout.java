/*
 * Team screen that builds three child pages and keeps references to them. initFragment fetches the
 * team named by the "team_id" argument with TeamGetTask. A successful reply is pushed into all
 * three pages. The reply handler uses the fields set by getChildFragments, so those fields stay
 * null until that method has run. onAttach supplies the host activity as the task's listener.
 */
package com.cydelin.paxira.layouts;

import android.app.Activity;
import android.view.View;

import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.TeamGetTask;
import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.fragments.GroupAnnouncementsFragment;
import com.cydelin.paxira.fragments.GroupEventsFragment;
import com.cydelin.paxira.fragments.GroupProfileFragment;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

/**
 * Team screen for the "team_id" argument: info, announcements and events pages, each handed the
 * team once it is loaded.
 */
public class GroupMainLayout extends PaxFragmentLayout {

	private TaskListener mListener;
	private GroupProfileFragment groupProfileFragment;
	private GroupAnnouncementsFragment groupAnnouncementsFragment;
	private GroupEventsFragment groupEventsFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TaskListener, or attaching fails with
		// ClassCastException.
		mListener = (TaskListener) activity;
	}

	@Override
	public int getLayoutID() {
		return R.layout.group_main_layout;
	}

	@Override
	public int getViewPagerID() {
		return R.id.group_pager;
	}

	@Override
	public int getTitle() {
		return R.string.team;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// The fields are reassigned on each call, so the reply reaches the most recently built set
		// of pages.
		groupProfileFragment = new GroupProfileFragment();
		groupAnnouncementsFragment = new GroupAnnouncementsFragment();
		groupEventsFragment = new GroupEventsFragment();
		return new PaxChildFragment[] { groupProfileFragment,
				groupAnnouncementsFragment, groupEventsFragment };
	}

	@Override
	public String getTagString() {
		return "group_main_layout";
	}

	@Override
	public void initFragment(View layout) {
		// Sends team_id as text along with the user token from the "u_token" pref. getArguments
		// must not be null, and a missing team_id is read as 0.
		new TeamGetTask(mListener) {
			@Override
			protected void onFinish(GroupResponse result) {
				// isAdded skips the pages when the screen was left before the reply arrived.
				if (result != null && result.status && isAdded()) {
					// A null reply or a false status leaves all three pages untouched.
					groupProfileFragment.setTeamResponse(result);
					groupAnnouncementsFragment.setTeamResponse(result);
					groupEventsFragment.setTeamResponse(result);
				}
			}
		}.execute(new PairData("team_id", "" + getArguments().getInt("team_id")),
				new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")));
	}
}
