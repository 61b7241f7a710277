/*
 * Team screen for a user without a team, built on PaxFragmentLayout but with no child pages.
 * initFragment fills one list through a single adapter. It first loads suggested teams; after
 * that, each search submitted from the search field replaces the list contents with its results. A
 * button opens GroupCreate. Every request sends the user token from the "u_token" pref and reports
 * to the host activity as TaskListener.
 */
package com.cydelin.paxira.layouts;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelin.paxira.GroupCreate;
import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.GroupSearchAdaptor;
import com.cydelin.paxira.asynctask.TeamSearchTask;
import com.cydelin.paxira.asynctask.TeamSuggestedTask;
import com.cydelin.paxira.bean.GroupSearchResponse;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

/**
 * Team screen of a user without a team: suggested teams, team search (a row opens the team, where
 * the user can ask to join) and the way to create a team.
 */
public class GroupNoGroupActivity extends PaxFragmentLayout {

	private TaskListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TaskListener, or attaching fails with
		// ClassCastException.
		mListener = (TaskListener) activity;
	}

	@Override
	public void initFragment(View layout) {
		// One adapter is shared by the suggestion and search callbacks, so both write into the
		// same list.
		final GroupSearchAdaptor mAdaptor = new GroupSearchAdaptor(getActivity());
		((ListView) layout.findViewById(R.id.team_list)).setAdapter(mAdaptor);

		new TeamSuggestedTask(mListener) {
			@Override
			protected void onFinish(GroupSearchResponse result) {
				// A null reply, a false status or missing data leaves the list as it is.
				if (result != null && result.status && result.data != null) {
					mAdaptor.addItem(result.data);
				}
			}
		}.execute(new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")));

		final EditText edtSearch = (EditText) layout.findViewById(R.id.team_search);
		// Reacts to any editor action from the field without checking actionId, and both branches
		// consume the event.
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Trimmed so that a keyword of spaces only counts as empty and shows the error
				// instead of sending a request.
				String keyword = edtSearch.getText().toString().trim();
				if (keyword.equals("")) {
					edtSearch.setError(getString(R.string.empty_field));
					return true;
				}
				// Each submission starts its own request; when several are in flight, the one
				// whose reply arrives last fills the list.
				new TeamSearchTask(mListener) {
					@Override
					protected void onFinish(GroupSearchResponse result) {
						if (result != null && result.status && result.data != null) {
							// The results replace the suggestions.
							mAdaptor.removeAll();
							mAdaptor.addItem(result.data);
						}
					}
				}.execute(new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
						new PairData("keyword", keyword));
				return true;
			}
		});

		layout.findViewById(R.id.create_team).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens GroupCreate on top of this screen without finishing it.
				startActivity(new Intent(getActivity(), GroupCreate.class));
			}
		});
	}

	@Override
	public int getViewPagerID() {
		return R.id.viewPager;
	}

	@Override
	public int getTitle() {
		return R.string.team;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// This screen has no child pages; callers get null, not an empty array.
		return null;
	}

	@Override
	public String getTagString() {
		return "group_no_group_layout";
	}

	@Override
	public int getLayoutID() {
		return R.layout.group_no_group_layout;
	}
}
