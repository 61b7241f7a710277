/*
 * Shows a user's profile as History and Records tabs, plus a Team tab when the user belongs to a
 * group. initFragment reads user_id from the arguments and starts ProfileTask with it and the
 * stored token. On a successful result the profile is kept, passed to the two tab fragments made
 * in getChildFragments, and the action menu is updated. Menu creation and profile loading can
 * finish in either order, so both call setActionMenu, which acts once both exist. Choosing the
 * message action opens ConversationActivity for this profile.
 */
package com.cydelin.paxira.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.cydelin.paxira.ConversationActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.ProfileTask;
import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.fragments.ProfileHistoryFragment;
import com.cydelin.paxira.fragments.ProfileRecordsFragment;
import com.cydelin.paxira.fragments.ProfileTeamFragment;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

public class ProfileMainLayout extends PaxFragmentLayout {

	private Menu actionMenu;
	private Context mContext;
	private TaskListener mListener;

	/**
	 * Read from the arguments key user_id; a missing key reads as 0 through Bundle.getInt.
	 */
	private int userID;

	private ProfileBean profile;

	private ProfileHistoryFragment profileHistoryFragment;

	private ProfileRecordsFragment profileRecordsFragment;

	/**
	 * Created only when the loaded profile has a non-zero group_id.
	 */
	private ProfileTeamFragment profileTeamFragment;

	@Override
	public int getLayoutID() {
		return R.layout.profile_main_layout;
	}

	@Override
	public int getViewPagerID() {
		return R.id.profile_pager;
	}

	@Override
	public int getTitle() {
		return R.string.profile;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// Kept in fields because init's callback later hands the loaded profile to these same
		// instances; the base class calls this before initFragment, so they exist by then.
		profileHistoryFragment = new ProfileHistoryFragment();
		profileRecordsFragment = new ProfileRecordsFragment();
		return new PaxChildFragment[] { profileHistoryFragment,
				profileRecordsFragment };
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (TaskListener) activity;
		// The activity doubles as the Context for Prefs lookups in init and setActionMenu.
		mContext = activity;
	}

	@Override
	public String getTagString() {
		return "profile_main_layout";
	}

	@Override
	public void initFragment(View layout) {
		init();
	}

	private void init() {
		userID = getArguments().getInt("user_id");
		// Sends user_id as a decimal string, for example 42 becomes "42", and user as the stored
		// u_token.
		new ProfileTask(mListener) {

			@Override
			protected void onFinish(ProfileBean result) {

				// isAdded keeps the callback from touching the menu or child tabs once the
				// fragment has been detached while the task ran.
				if (result != null && result.status && isAdded()) {
					profile = result;
					setActionMenu();
					profileHistoryFragment.setProfileBean(result);
					profileRecordsFragment.setUserData(result);

					// A group_id of 0 means no team and no third tab; otherwise a Team tab is
					// appended with only team_id in its own arguments, since addFragment does not
					// copy the parent's arguments.
					if (result.data.group_id != 0) {
						profileTeamFragment = new ProfileTeamFragment();
						Bundle b = new Bundle();
						b.putInt("team_id", result.data.group_id);
						profileTeamFragment.setArguments(b);
						addFragment(profileTeamFragment);
					}
				}
			}
		}.execute(new PairData("user_id", "" + userID), new PairData("user",
				Prefs.getInstance(mContext).getString("u_token")));
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		actionMenu = menu;
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.profile_action_menu, menu);

		// Both actions start hidden; setActionMenu reveals them once the profile is known.
		menu.findItem(R.id.a_More).setVisible(false);
		menu.findItem(R.id.action_message).setVisible(false);
		setActionMenu();
	}

	private void setActionMenu() {
		// The profile may arrive before the menu is made, or the menu before the profile.
		if (actionMenu == null || profile == null) return;

		// More is shown only for someone else's profile: stored u_id 7 with profile id 9 shows it,
		// 7 with 7 keeps it hidden.
		if (Prefs.getInstance(mContext).getInt("u_id") != profile.data.basic.id) {
			actionMenu.findItem(R.id.a_More).setVisible(true);
		}
		// Messaging is offered only when is_follower equals 1.
		if (profile.data.basic.is_follower == 1) {
			actionMenu.findItem(R.id.action_message).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_message:
			Intent cActivity = new Intent(getActivity(),
					ConversationActivity.class);
			// profile is non-null here, since this item becomes visible only after setActionMenu
			// ran with a loaded profile.
			cActivity.putExtra("conversation_id", profile.data.conversation_id);
			cActivity.putExtra("user_id", profile.data.basic.id);
			startActivity(cActivity);
			result = true;
			break;
		case R.id.action_block:
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
