package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.Store;

/** Job 22: the challenge list, a challenge's details, accepting it and its progress on the home card. */
public class ChallengeJobsTest extends AppTest {

	@Test
	public void acceptedChallengesShowTheirProgressFromRides() throws Exception {
		Activity main = signIn("ada@example.com", "ada-pass-1");
		main.findViewById(R.id.txt_nav_challenges).performClick();
		ListView list = (ListView) main.findViewById(R.id.challengeList);
		waitFor(() -> list.getCount() == 3);
		accept(main, "First 10 km", "Ride 10 km in total.", "10.00 km");
		// Its fee (10 points) is more than she has earned: refused.
		Activity refused = join(main, "100 km month");
		waitFor(() -> texts(refused).contains(refused.getString(R.string.requirements_not_filled)));
		list.setSelection(2);
		idle();
		accept(main, "Five hours in the saddle", "Spend five hours riding within two weeks.",
				"18000 seconds of riding in total");
		synchronized (servers.store) {
			for (Store.Challenge c : servers.store.challenges.values())
				assertEquals(!c.name.equals("100 km month"), c.accepted.containsKey(1));
			// A ride of 4 km in an hour, as the recording job uploads it.
			Store.Activity ride = new Store.Activity();
			ride.id = servers.store.nextId();
			ride.user_id = 1;
			ride.distance = 4;
			ride.time_in_second = 3600;
			ride.body = "";
			ride.submit_date = Store.now(0);
			servers.store.activities.put(ride.id, ride);
			// An accepted challenge counted in rides: the card lists it with no progress line.
			Store.Challenge rides = new Store.Challenge();
			rides.id = servers.store.nextId();
			rides.name = "Ten rides";
			rides.order_by = "activity_count";
			rides.success_value = "10";
			rides.start = Store.now(-86400000L);
			rides.finish = Store.now(7 * 86400000L);
			rides.accepted.put(1, Store.now(0));
			servers.store.challenges.put(rides.id, rides);
		}
		Activity home = launch();
		waitFor(() -> texts(home).contains("Five hours in the saddle"));
		assertFalse(texts(home).contains("100 km month"));
		assertTrue(texts(home).containsAll(Arrays.asList("First 10 km", "Ten rides")));
		String progress = String.join("|", texts(home));
		assertTrue(progress, progress.contains("40% complete, 6"));
		assertTrue(progress, progress.contains("20% complete, 240 to go"));
	}

	/** The completed-challenge notification opens the details with the challenge's id alone. */
	@Test
	public void detailsOpenFromTheNotificationWithTheIdAlone() throws Exception {
		signIn("ada@example.com", "ada-pass-1");
		idle();
		int id;
		synchronized (servers.store) {
			id = servers.store.challenges.values().iterator().next().id;
		}
		PushJobsTest.push("type=14,name=First 10 km,id=" + id);
		Activity details = Robolectric.buildActivity(ChallengeDetailActivity.class,
				shadowOf(PushJobsTest.notification(0).contentIntent).getSavedIntent()).setup().get();
		waitFor(() -> details.findViewById(R.id.fab_join).getVisibility() == View.VISIBLE);
		assertTrue(texts(details).contains("0 "));
	}

	/** Opens the challenge's details from the list and accepts it there. */
	private static void accept(Activity list, String name, String info, String goal) throws Exception {
		Activity details = join(list, name);
		assertTrue(texts(details).containsAll(Arrays.asList(name, info, goal)));
		waitFor(() -> texts(details).contains("1"));
	}

	/** Opens the challenge's details from the list, with nobody in it yet, and asks to join. */
	private static Activity join(Activity list, String name) throws Exception {
		clickRow(list, name);
		Activity details = next();
		waitFor(() -> details.findViewById(R.id.fab_join).getVisibility() == View.VISIBLE);
		assertTrue(texts(details).contains("0 "));
		details.findViewById(R.id.fab_join).performClick();
		idle();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		return details;
	}
}
