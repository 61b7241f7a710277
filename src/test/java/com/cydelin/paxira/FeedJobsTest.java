/*
 * Runs the feed screens of the main activity against the stub server's store: the home feed with
 * its team event and accepted-challenge content, the world feed, paging, pull-to-refresh,
 * reopening from cache, relative times, likes and comments. Tests put rides in the store directly
 * with ride() under its lock, then sign in. They reach a pager page through page(), its adapter
 * through rows() and a laid-out row through row(), each polling with waitFor because the pages
 * load from the server in the background. Results are compared with store ids, and higher ids
 * count as newer.
 */
package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cydelin.paxira.adapters.ActivityAdapter;
import com.cydelin.paxira.bean.BasicProfileData;
import com.cydelin.paxira.data.ActivitiesModel;
import com.cydelin.paxira.fragments.FeedHomePage;
import com.cydelin.paxira.fragments.FeedWorldFragment;
import com.cydelin.paxira.fragments.SummaryHighlightsFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import stubserver.Store;

/** Jobs 7-10: the home and world feeds, likes and comments. */
public class FeedJobsTest extends AppTest {

	@Test
	public void homeFeedShowsOwnAndFollowedRidesNewestFirstPagesRefreshesAndReopensFromItsCache() throws Exception {
		// User 1 follows user 2, belongs to a team with an event a day ahead, and has accepted one
		// challenge, so the home feed has that content to show besides rides.
		synchronized (servers.store) {
			Store s = servers.store;
			s.users.get(1).follows.add(2);
			Store.Team t = new Store.Team();
			t.id = s.nextId();
			t.name = "Hill Climbers";
			s.teams.put(t.id, t);
			Store.Membership m = new Store.Membership();
			m.team_id = t.id;
			m.user_id = 1;
			s.memberships.add(m);
			Store.Event e = new Store.Event();
			e.id = s.nextId();
			e.team_id = t.id;
			e.creator = 1;
			e.title = "Sunday ride";
			e.date = Store.now(86400000L);
			s.events.put(e.id, e);
			s.challenges.values().iterator().next().accepted.put(1, Store.now(0));
		}
		// The rides alternate between users 1 and 2, except the sixth, which goes to user 3: i=0
		// gives 1, i=1 gives 2, i=5 gives 3. User 3 is not followed, so the home feed must leave
		// that ride out.
		for (int i = 0; i < 12; i++) ride(i == 5 ? 3 : 1 + i % 2, "");
		final List<Integer> seen = new ArrayList<Integer>();
		synchronized (servers.store) {
			// The expected order walks the store's ids from highest to lowest and keeps users 1
			// and 2 only.
			for (Store.Activity a : servers.store.activities.descendingMap().values()) if (a.user_id < 3) seen.add(a.id);
		}
		Activity main = signIn("ada@example.com", "ada-pass-1");
		final ActivityAdapter rows = rows(main, FeedHomePage.class);
		// The first page the feed loads holds ten rows.
		waitFor(() -> rows.getCount() == 10);
		assertEquals(seen.subList(0, 10), ids(rows));
		// The team event's title and the accepted challenge's name show on the home page along
		// with the rides.
		assertTrue(texts(main).containsAll(Arrays.asList("Sunday ride", "First 10 km")));

		ListView list = (ListView) page(main, FeedHomePage.class).getView().findViewById(R.id.activity_list);
		// Scrolling to the last row makes the feed load its next page, after which it holds every
		// expected ride.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rows.getCount() == seen.size());
		assertEquals(seen, ids(rows));

		int fresh = ride(2, "fresh");
		synchronized (servers.store) {
			// seen.remove(3) drops the fourth-newest id from the expectation and returns it, so
			// the same ride is deleted from the store; the new ride goes first in seen.
			servers.store.activities.remove(seen.remove(3));
		}
		seen.add(0, fresh);
		// The refresh replaces the rows with the server's current list, so the deleted ride
		// disappears and the fresh one leads.
		pull(main, FeedHomePage.class);
		waitFor(() -> ids(rows).contains(fresh));
		assertEquals(seen, ids(rows));
		assertEquals(seen.size() + 1, new ActivitiesModel(main).getHomeFeed().feeds.size());

		// Reopened from its cache, the feed takes the rides' counts as the server has them now.
		synchronized (servers.store) {
			// This like is added after the feed was cached, so the fresh launch below must show
			// the cached rows and then the server's count of 1.
			servers.store.activities.get(fresh).likes.add(3);
		}
		final ActivityAdapter again = rows(launch(), FeedHomePage.class);
		waitFor(() -> ids(again).equals(seen) && again.getItem(0).like_count == 1);
	}

	@Test
	public void worldFeedShowsEveryRidersActivitiesNewestFirst() throws Exception {
		// The rides belong to users 2 and 3, neither of whom is followed, so only the world feed
		// shows them.
		int ben = ride(2, ""), cem = ride(3, "");
		Activity main = signIn("ada@example.com", "ada-pass-1");
		final ActivityAdapter rows = rows(main, FeedWorldFragment.class);
		waitFor(() -> ids(rows).containsAll(Arrays.asList(ben, cem)));
		int later = ride(3, "later");
		synchronized (servers.store) {
			servers.store.activities.get(ben).likes.add(3);
		}
		// The new launch's world page must pick up the ride added after the first load and the
		// like added since.
		final ActivityAdapter again = rows(launch(), FeedWorldFragment.class);
		waitFor(() -> ids(again).contains(later));
		List<Integer> ids = ids(again);
		List<Integer> sorted = new ArrayList<Integer>(ids);
		// Ids sorted in descending order are the newest-first order that the world feed must
		// match.
		Collections.sort(sorted, Collections.reverseOrder());
		assertEquals(sorted, ids);
		assertEquals(1, again.getItem(ids.indexOf(ben)).like_count);
	}

	@Test
	public void aPullWhileAFeedStillLoadsStopsItsSpinner() throws Exception {
		int id = ride(1, "");
		signIn("ada@example.com", "ada-pass-1");
		final Activity main;
		final List<SwipeRefreshLayout> pulled = new ArrayList<SwipeRefreshLayout>();
		// Holding the store's lock keeps the server's request threads waiting, so both pulls start
		// while the first loads of both pages are still pending.
		synchronized (servers.store) {
			main = launch();
			pulled.add(pull(main, FeedHomePage.class));
			pulled.add(pull(main, FeedWorldFragment.class));
		}
		waitFor(() -> ids(rows(main, FeedHomePage.class)).contains(id) && ids(rows(main, FeedWorldFragment.class)).contains(id));
		// Once both loads have finished, neither swipe layout may still be spinning.
		for (SwipeRefreshLayout swipe : pulled) assertFalse(swipe.isRefreshing());
	}

	/** The world feed's first load fails (the session ended) after its screen was closed: sign-in opens, nothing crashes. */
	@Test
	public void aWorldFeedFailingAfterItsScreenWasLeftIsDropped() throws Exception {
		signIn("ada@example.com", "ada-pass-1");
		synchronized (servers.store) {
			// Under the lock, a second main screen opens its world page and is destroyed before
			// the server can answer; the token change then makes that pending request fail.
			ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
			page(left.get(), FeedWorldFragment.class);
			left.pause().stop().destroy();
			servers.store.users.get(1).token = "ended";
		}
		// open() skips the other starts until a LoginActivity is asked for, which shows the
		// failure was handled without the closed screen.
		open(LoginActivity.class);
	}

	@Test
	public void aRideJustPostedReadsAsJustPostedInAHalfHourZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is offset from UTC by a half hour; a ride posted now must still read 0
		// minutes ago.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// Robolectric's SystemClock is set to the wall clock at which the ride is about to be
		// stamped.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		try {
			int id = ride(2, "");
			Activity main = signIn("ada@example.com", "ada-pass-1");
			TextView when = (TextView) row(main, FeedWorldFragment.class, id).findViewById(R.id.txt_activity_record_time);
			assertEquals("0 minutes ago", when.getText().toString());
		} finally {
			// Only the default time zone is put back; the SystemClock setting is not undone here.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void likeAndUnlikeFromARowAndTheSummaryShowWhoLiked() throws Exception {
		int id = ride(2, "hill repeats");
		final Set<Integer> likes;
		synchronized (servers.store) {
			servers.store.users.get(1).follows.add(2);
			// likes is the store's live set, which the polls below read outside the lock as the
			// server changes it.
			likes = servers.store.activities.get(id).likes;
			likes.add(3);
		}
		Activity main = signIn("ada@example.com", "ada-pass-1");
		View row = row(main, FeedHomePage.class, id);
		TextView like = (TextView) row.findViewById(R.id.activity_btn_like), count = (TextView) row.findViewById(R.id.like_count);
		assertEquals("1", count.getText().toString());
		like.performClick();
		// The like reaches the server and the count goes from 1 to 2, while the button turns to
		// the unlike label.
		waitFor(() -> likes.contains(1) && "2".equals(count.getText().toString()));
		assertEquals(main.getString(R.string.unlike), like.getText().toString());
		// The likers dialog lists the earlier liker first and the current user after.
		assertEquals(Arrays.asList("Cem Sprinter", "Ada Rider"), likers(count));
		like.performClick();
		waitFor(() -> !likes.contains(1) && "1".equals(count.getText().toString()));
		assertEquals(main.getString(R.string.like), like.getText().toString());

		// Tapping the row's container opens the ride's summary page, whose like button and count
		// must behave the same way.
		row.findViewById(R.id.container).performClick();
		View summary = page(main, SummaryHighlightsFragment.class).getView();
		final TextView summaryLike = (TextView) summary.findViewById(R.id.txtLike);
		final TextView summaryCount = (TextView) summary.findViewById(R.id.like_count);
		waitFor(() -> "1".equals(summaryCount.getText().toString()));
		summaryLike.performClick();
		waitFor(() -> likes.contains(1) && "2".equals(summaryCount.getText().toString()));
		assertEquals(Arrays.asList("Cem Sprinter", "Ada Rider"), likers(summaryCount));
		summaryLike.performClick();
		waitFor(() -> !likes.contains(1) && "1".equals(summaryCount.getText().toString()));
	}

	@Test
	public void commentsAreListedWrittenAndOnlyOnesOwnDeleted() throws Exception {
		int id = ride(1, "morning loop");
		synchronized (servers.store) {
			Store.Comment c = new Store.Comment();
			c.comment_id = servers.store.nextId();
			c.user_id = 2;
			c.activity_id = id;
			c.comment = "Great pace";
			c.submit_date = Store.now(0);
			servers.store.comments.put(c.comment_id, c);
		}
		Activity main = signIn("ada@example.com", "ada-pass-1");
		row(main, FeedHomePage.class, id).findViewById(R.id.activity_btn_comment).performClick();
		Activity screen = open(CommentsAndLikesActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// With one comment the list holds two items, and the comment is the second; both must also
		// be laid out as child views before getChildAt reads them.
		waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		assertEquals("Great pace", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
		// Another user's comment keeps its delete icon INVISIBLE.
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.imgDelete).getVisibility());

		// A message of only spaces and a newline is not sent and stays in the field.
		type(screen, R.id.edtMessage, "  \n ");
		screen.findViewById(R.id.btnSendMessage).performClick();
		assertEquals("  \n ", ((TextView) screen.findViewById(R.id.edtMessage)).getText().toString());
		type(screen, R.id.edtMessage, "Thanks, Ben");
		screen.findViewById(R.id.btnSendMessage).performClick();
		// The sent comment becomes the third item, and the store then holds two comments.
		waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
		synchronized (servers.store) {
			assertEquals(2, servers.store.comments.size());
		}
		// The comment count is 2, counting comments only.
		assertEquals("2", ((TextView) screen.findViewById(R.id.comment_count)).getText().toString());
		View mine = list.getChildAt(2);
		assertEquals("Thanks, Ben", ((TextView) mine.findViewById(R.id.message)).getText().toString());
		// Only one's own comment can be deleted, and afterwards the store keeps just the seeded
		// one.
		mine.findViewById(R.id.imgDelete).performClick();
		waitFor(() -> list.getCount() == 2);
		synchronized (servers.store) {
			assertEquals("Great pace", servers.store.comments.values().iterator().next().comment);
		}
	}

	/** Opens the dialog of who liked by a tap on the like count, and returns the names it lists. */
	static List<String> likers(View count) throws Exception {
		// The click opens a MaterialDialog whose list fills in the background, so the names are
		// read only once its adapter has items.
		count.performClick();
		final ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		final List<String> names = new ArrayList<String>();
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((BasicProfileData) list.getAdapter().getItem(i)).name);
		// Dismissing the dialog lets later clicks reach the screen below it.
		ShadowDialog.getLatestDialog().dismiss();
		return names;
	}

	/** The feed page's shown row of the activity. */
	static View row(Activity main, Class<? extends Fragment> type, final int id) throws Exception {
		final ActivityAdapter rows = rows(main, type);
		waitFor(() -> ids(rows).contains(id));
		ListView list = (ListView) page(main, type).getView().findViewById(R.id.activity_list);
		// Header views take the first ListView positions, so the adapter index is shifted by the
		// header count: index 3 with one header is position 4.
		int at = ids(rows).indexOf(id) + list.getHeaderViewsCount();
		list.setSelection(at);
		// setSelection is applied at layout, so this waits until the position is on screen.
		waitFor(() -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
		// getChildAt counts from the first visible position, so position 4 with first visible 2 is
		// child 2.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** A ride of the user, as feed/record stores it; returns its id. */
	static int ride(int user, String body) {
		// Gson accepts the unquoted keys and single-quoted strings here, but body goes in
		// unescaped and so must not contain a single quote.
		Store.Activity a = new Gson().fromJson(String.format(Locale.US, "{user_id:%d,body:'%s',distance:12.5,avg_speed:21.6,"
				+ "time:'00:34:43',time_in_second:2083,ascent:84,calorie:410,location_list:[{lat:41.01,lng:29.0},"
				+ "{lat:41.02,lng:29.01},{lat:41.03,lng:29.0}],speed_list:[20,23,22],elevation_list:[10,52,30],"
				+ "location_seconds:[0,1000,2083]}", user, body), Store.Activity.class);
		synchronized (servers.store) {
			// The id and submit time are set under the store's lock, so the ride appears in the
			// store complete.
			a.id = servers.store.nextId();
			a.submit_date = Store.now(0);
			servers.store.activities.put(a.id, a);
		}
		return a.id;
	}

	/** Starts the activity of that class the app asked for, skipping others asked for before. */
	static Activity open(Class<? extends Activity> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Intents are popped until one of the wanted class turns up, and the others are
			// dropped.
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** The shown page of that class in the main screen's pager. */
	static Fragment page(Activity main, Class<? extends Fragment> type) throws Exception {
		final Fragment[] found = new Fragment[1];
		waitFor(() -> {
			// The pager's pages are child fragments of the main activity's fragments; a page
			// counts only once it has a view, and if several match, the last one found is kept.
			for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments())
				if (f != null && f.isAdded()) for (Fragment c : f.getChildFragmentManager().getFragments())
					if (type.isInstance(c) && c.getView() != null) found[0] = c;
			return found[0] != null;
		});
		return found[0];
	}

	/** The rows of a feed page's list. */
	static ActivityAdapter rows(Activity main, Class<? extends Fragment> type) throws Exception {
		ListView list = (ListView) page(main, type).getView().findViewById(R.id.activity_list);
		// The list wraps its ActivityAdapter in a HeaderViewListAdapter because it has header
		// views, so the rows come from the wrapped adapter.
		return (ActivityAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static List<Integer> ids(ActivityAdapter rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < rows.getCount(); i++) ids.add(rows.getItem(i).id);
		return ids;
	}

	/** The pull-down gesture's end: SwipeRefreshLayout shows its spinner and calls its listener. */
	static SwipeRefreshLayout pull(Activity main, Class<? extends Fragment> type) throws Exception {
		View view = page(main, type).getView();
		// On some pages the root view is the SwipeRefreshLayout itself, and on others it is a
		// child with the id swipe.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) (view instanceof SwipeRefreshLayout ? view : view.findViewById(R.id.swipe));
		swipe.setRefreshing(true);
		// The gesture is not simulated, so the spinner is set first, as the real gesture does, and
		// the listener is read from the private field mListener and called directly.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		return swipe;
	}
}
