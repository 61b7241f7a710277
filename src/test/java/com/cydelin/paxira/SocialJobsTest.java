/*
 * Tests the profile screens against the stub server: a profile's history, records and team pages,
 * following and unfollowing another rider, stopping the history's refresh spinner, the invite
 * dialog and the feedback screen. Each test signs a seeded user in through AppTest and waits for
 * views to show what the server holds. The server's data lives in servers.store, which the tests
 * read and change only while holding its lock. Ride ids from FeedJobsTest.ride are matched against
 * the ids that the adapters list.
 */
package com.cydelin.paxira;

import static com.cydelin.paxira.FeedJobsTest.ids;
import static com.cydelin.paxira.FeedJobsTest.open;
import static com.cydelin.paxira.FeedJobsTest.page;
import static com.cydelin.paxira.FeedJobsTest.pull;
import static com.cydelin.paxira.FeedJobsTest.ride;
import static com.cydelin.paxira.FeedJobsTest.row;
import static com.cydelin.paxira.FeedJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cydelin.paxira.adapters.ActivityAdapter;
import com.cydelin.paxira.fragments.FeedHomePage;
import com.cydelin.paxira.fragments.FeedWorldFragment;
import com.cydelin.paxira.fragments.FollowersFragment;
import com.cydelin.paxira.fragments.FollowingFragment;
import com.cydelin.paxira.fragments.ProfileHistoryFragment;
import com.cydelin.paxira.fragments.ProfileRecordsFragment;
import com.cydelin.paxira.fragments.ProfileTeamFragment;
import com.cydelin.paxira.util.UnitConverter;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubserver.Store;

/** Jobs 11-13: profiles and follows, inviting a friend, feedback. */
public class SocialJobsTest extends AppTest {

	@Test
	public void profileShowsHistoryRecordsAndTeamAndFollowsThroughItsLists() throws Exception {
		// The first argument matches the users that the assertions use: 1 for Ada, 2 for Ben and 3
		// for Cem. The order of these calls sets which ride is newer, and the final home check
		// depends on it.
		final int ben = ride(2, ""), ada = ride(1, ""), cem = ride(3, "");
		final Store.User me;
		// Before sign-in, Ada is made to follow Ben and is given a membership in a new team, so
		// her profile has a team page and a following list to show.
		synchronized (servers.store) {
			me = servers.store.users.get(1);
			me.follows.add(2);
			Store.Team t = new Store.Team();
			t.id = servers.store.nextId();
			t.name = "Hill Climbers";
			servers.store.teams.put(t.id, t);
			Store.Membership m = new Store.Membership();
			m.team_id = t.id;
			m.user_id = 1;
			servers.store.memberships.add(m);
		}
		Activity main = signIn("ada@example.com", "ada-pass-1");
		// The home feed must hold Ada's own ride and the ride of Ben, whom she follows; Cem's ride
		// isn't required here.
		waitFor(() -> ids(rows(main, FeedHomePage.class)).containsAll(Arrays.asList(ben, ada)));
		main.findViewById(R.id.rl_profile).performClick();
		// The history list has a header, so its adapter is a HeaderViewListAdapter and the rides
		// are in the adapter it wraps.
		final ActivityAdapter history = (ActivityAdapter) ((HeaderViewListAdapter) ((ListView) page(main, ProfileHistoryFragment.class)
				.getView().findViewById(R.id.swipe_list)).getAdapter()).getWrappedAdapter();
		waitFor(() -> history.getCount() == 1);
		// The history holds only Ada's own ride, not the rides of people she follows.
		assertEquals(Collections.singletonList(ada), ids(history));
		View records = page(main, ProfileRecordsFragment.class).getView();
		waitFor(() -> "1".equals(((TextView) records.findViewById(R.id.allActivity)).getText().toString()));
		// The expected text is built with UnitConverter itself, so the check holds whatever
		// distance unit is set.
		assertEquals(UnitConverter.getInstance(main).convertDistance(12.5), ((TextView) records.findViewById(R.id.summary_distance)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.profile_pager);
		// The third page, at index 2, appears only once the pager has all three pages.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2);
		View team = page(main, ProfileTeamFragment.class).getView();
		waitFor(() -> "Hill Climbers".equals(((TextView) team.findViewById(R.id.group_name)).getText().toString()));

		main.findViewById(R.id.f_f_layout).performClick();
		waitFor(() -> texts(main).contains("Ben Climber"));
		// Tapping the first person in Ada's following list opens a MainActivity that shows Ben.
		person(page(main, FollowingFragment.class)).performClick();
		Activity shown = open(MainActivity.class);
		waitFor(() -> texts(shown).contains("Ben Climber"));

		main.findViewById(R.id.txt_nav_home).performClick();
		// Tapping the avatar in Cem's world-feed row opens his profile, and his followers count
		// starts at "0".
		row(main, FeedWorldFragment.class, cem).findViewById(R.id.imgUser).performClick();
		final TextView count = (TextView) page(main, ProfileHistoryFragment.class).getView().findViewById(R.id.lbl_followers_count);
		waitFor(() -> texts(main).contains("Cem Sprinter") && "0".equals(count.getText().toString()));
		main.findViewById(R.id.img_follow).performClick();
		// The follow has to reach both the store (Ada follows user 3) and the count on screen ("0"
		// becomes "1").
		waitFor(() -> me.follows.contains(3) && "1".equals(count.getText().toString()));
		main.findViewById(R.id.f_f_layout).performClick();
		final View follower = person(page(main, FollowersFragment.class));
		// The only follower of Cem is now Ada.
		assertEquals("Ada Rider", ((TextView) follower.findViewById(R.id.txtName)).getText().toString());
		main.onBackPressed();
		// Back from the followers list, the follow button must be visible again before it can be
		// tapped to unfollow.
		waitFor(() -> texts(main).contains("Cem Sprinter") && main.findViewById(R.id.img_follow).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.img_follow).performClick();
		waitFor(() -> !me.follows.contains(3));
		// Cem's following list, loaded beside his followers, is not kept as Ada's: home still shows Ben's ride.
		main.findViewById(R.id.txt_nav_home).performClick();
		final ActivityAdapter home = rows(main, FeedHomePage.class);
		// The expected order puts Ada's ride, seeded after Ben's, ahead of Ben's.
		waitFor(() -> ids(home).equals(Arrays.asList(ada, ben)));
	}

	@Test
	public void aPullWhileTheHistoryStillLoadsStopsItsSpinner() throws Exception {
		final int id = ride(2, "");
		Activity main = signIn("ben@example.com", "ben-pass-2");
		SwipeRefreshLayout swipe;
		// Both the tap and the pull happen under the store's lock, so, as the test's name says,
		// the pull lands while the history is still loading.
		synchronized (servers.store) {
			main.findViewById(R.id.rl_profile).performClick();
			swipe = pull(main, ProfileHistoryFragment.class);
		}
		// Once the ride has loaded, the spinner must have stopped even though two loads
		// overlapped.
		final ActivityAdapter history = (ActivityAdapter) ((HeaderViewListAdapter) ((ListView) swipe.findViewById(R.id.swipe_list)).getAdapter()).getWrappedAdapter();
		waitFor(() -> ids(history).contains(id));
		assertFalse(swipe.isRefreshing());
	}

	/** The first row of a followers or following list, once shown. */
	static View person(Fragment list) throws Exception {
		final ListView view = (ListView) list.getView();
		// Rows exist only after the list's data arrives, so this waits for the first child before
		// reaching into it.
		waitFor(() -> view.getChildCount() > 0);
		return view.getChildAt(0).findViewById(R.id.person_list_container);
	}

	@Test
	public void inviteSendsAValidAddressOnlyAndSaysSo() throws Exception {
		Activity main = signIn("ben@example.com", "ben-pass-2");
		main.findViewById(R.id.txt_invite_friends).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.getCustomView();
		// A blank address and one with no domain both get the empty_field error and leave the
		// dialog open.
		for (String bad : new String[] {" ", "friend@"}) {
			field.setText(bad);
			dialog.getActionButton(DialogAction.POSITIVE).performClick();
			settle(200);
			assertEquals(main.getString(R.string.empty_field), field.getError().toString());
			assertTrue(dialog.isShowing());
		}
		// The surrounding spaces are trimmed before sending, since the store receives the bare
		// address.
		field.setText(" friend@example.org ");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(() -> SnackbarManager.getCurrentSnackbar() != null);
		assertEquals(main.getString(R.string.invited_successfully), SnackbarManager.getCurrentSnackbar().getText().toString());
		assertFalse(dialog.isShowing());
		synchronized (servers.store) {
			assertEquals(1, servers.store.invites.size());
			assertEquals("friend@example.org", servers.store.invites.get(0).text);
			// User 2 is Ben, who is signed in here.
			assertEquals(2, servers.store.invites.get(0).user_id);
		}
	}

	@Test
	public void feedbackSendsTheMessageAndItsType() throws Exception {
		Activity main = signIn("cem@example.com", "cem-pass-3");
		main.findViewById(R.id.txt_feedback).performClick();
		Activity screen = open(FeedbackActivity.class);
		// Submitting with no text only sets an error on the field.
		screen.findViewById(R.id.submit).performClick();
		assertEquals(screen.getString(R.string.empty_field), ((EditText) screen.findViewById(R.id.edit_feedback)).getError().toString());
		((Spinner) screen.findViewById(R.id.subject_spinner)).setSelection(2);
		type(screen, R.id.edit_feedback, "The map is great ");
		screen.findViewById(R.id.submit).performClick();
		waitFor(() -> screen.findViewById(R.id.thank_you_message).getVisibility() == View.VISIBLE);
		synchronized (servers.store) {
			assertEquals(1, servers.store.feedback.size());
			Store.Post p = servers.store.feedback.get(0);
			// Spinner position 2 is sent as the string "2", the trailing space is trimmed, and
			// user 3 is Cem.
			assertEquals(Arrays.asList(3, "2", "The map is great"), Arrays.asList(p.user_id, p.type, p.text));
		}
	}
}
