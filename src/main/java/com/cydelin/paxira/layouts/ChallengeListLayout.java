/*
 * Shows the user's challenges in a single list. When the base class builds the view, initFragment
 * creates an adapter, starts AllChallengeTask with the stored user token and binds the adapter to
 * the ListView. The task's onFinish later fills that same adapter. The hosting activity must
 * implement TaskListener, which onAttach casts and initFragment hands to the task. The options
 * menu is cleared on creation, and every item selection is reported as handled.
 */
package com.cydelin.paxira.layouts;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.ChallangeListAdapter;
import com.cydelin.paxira.asynctask.AllChallengeTask;
import com.cydelin.paxira.bean.ChallengeBean;
import com.cydelin.paxira.bean.ChallengeListResponse;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

public class ChallengeListLayout extends PaxFragmentLayout {

	private Menu menu;
	private TaskListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement TaskListener; onAttach runs
		// before onCreateView, so the listener is set before initFragment passes it to the task.
		mListener = (TaskListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// Nothing is inflated after clearing, so this screen leaves the action bar without items
		// of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Every branch yields true, so all items, including unknown IDs, are consumed here and
		// never passed on.
		switch (item.getItemId()) {
		case R.id.a_More:
			result = true;
			break;

		case R.id.action_message:
			result = true;
			break;
		default:
			result = true;
			break;
		}
		return result;
	}

	@Override
	public void initFragment(View layout) {
		ListView lv = (ListView) layout.findViewById(R.id.challengeList);
		final ChallangeListAdapter mAdaptor = new ChallangeListAdapter(getActivity());
		
		new AllChallengeTask(mListener) {
			
			@Override
			protected void onFinish(ChallengeListResponse result) {
				// A null result or a false status adds nothing, leaving the list empty.
				if(result != null && result.status){
					for (ChallengeBean challengeBean : result.data) {  
						mAdaptor.addItem(challengeBean);
					}
				}
			}
		}.execute(new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")));
		
		// The adapter is bound while the task may still be running; items added in onFinish go
		// into this same instance.
		lv.setAdapter(mAdaptor);
	}

	@Override
	public int getViewPagerID() {
		return R.id.viewPager;
	}

	@Override
	public int getTitle() {
		return R.string.challenges;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// initChildFragments reads this array only when the view named by getViewPagerID exists in
		// the inflated layout.
		return null;
	}

	@Override
	public String getTagString() {
		return "challenge_list_layout";
	}

	@Override
	public int getLayoutID() {
		return R.layout.challenge_list_layout;
	}

}
