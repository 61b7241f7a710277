/*
 * Tests what happens after a ride is stopped: saving it with a message and uploading it,
 * discarding it, keeping it in the local PendingActivitiesModel queue while offline and sending it
 * once connectivity returns, and opening a stored ride's summary from the feed. Rides are produced
 * by RecordJobsTest's helpers, and recordLongRide brings each one to the save-or-discard screen.
 * The results are checked both on screen and in the stub server's store, which is read under its
 * lock.
 */
package com.cydelin.paxira;

import static com.cydelin.paxira.RecordJobsTest.pixels;
import static com.cydelin.paxira.RecordJobsTest.ride;
import static com.cydelin.paxira.RecordJobsTest.rider;
import static com.cydelin.paxira.RecordJobsTest.startRecording;
import static com.cydelin.paxira.RecordJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cydelin.paxira.data.PendingActivitiesModel;
import com.cydelin.paxira.util.Prefs;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.Store;

/** Jobs 15 (saving or discarding a ride, its upload, offline too) and 16 (a stored ride's summary). */
public class SummaryJobsTest extends AppTest {

	@Before
	public void noFixesYet() {
		// fixes is a static shared with RecordJobsTest's helpers, so it is reset before each test;
		// otherwise an offset set by one test would carry over into the next.
		RecordJobsTest.fixes = 0;
	}

	@Test
	public void aSavedRideIsUploadedWithItsHeightsAndShownInTheFeeds() throws Exception {
		final Activity main = rider();
		recordLongRide(main);
		// The 200 s ride shows as 00:03:20.
		assertTrue(texts(main).containsAll(Arrays.asList("00:03:20", "0.75 km", "14.29 kmh")));
		save(main, "Morning loop");
		// The summary shows the ascent, the descent and the calories that were uploaded.
		shows(main, "Summary", "Morning loop", "7.00 m", "3.00 m", "7.51 kcal");
		waitFor(() -> stored("Morning loop") != null);
		Store.Activity stored = stored("Morning loop");
		assertEquals(1, stored.user_id);
		assertEquals(200, stored.time_in_second);
		assertEquals(7.0, stored.ascent, 0);
		assertEquals(3.0, stored.descent, 0);
		// Every uploaded location has a matching elevation.
		assertEquals(stored.location_list.size(), stored.elevation_list.size());
		assertEquals(18, stored.speed_list.size());

		main.findViewById(R.id.txt_nav_home).performClick();
		// The saved ride appears both in the home feed and in the profile history.
		shows(main, "Morning loop", "00:03:20", "0.75 km");
		main.findViewById(R.id.rl_profile).performClick();
		shows(main, "History", "Morning loop", "0.75 km");
	}

	@Test
	public void aRideLeftAndComeBackToBeforeSavingKeepsItsRouteOnce() throws Exception {
		final Activity main = rider();
		recordLongRide(main);
		// The rider leaves the save screen for home and comes back before saving.
		main.findViewById(R.id.txt_nav_home).performClick();
		idle();
		main.onBackPressed();
		idle();
		save(main, "Return loop");
		waitFor(() -> stored("Return loop") != null);
		// The route as a save straight away sends it (thinned to 8 points), not twice over.
		assertEquals(8, stored("Return loop").location_list.size());
	}

	@Test
	public void discardingALongRideDropsItAndGoesHome() throws Exception {
		Activity main = rider();
		// The ride count is taken before recording, so the comparison after discarding shows that
		// nothing was uploaded.
		int rides = rides();
		recordLongRide(main);
		click(main, "Discard");
		settle(500);
		assertTrue(texts(main).containsAll(Arrays.asList("Home", "World")));
		// Discarding also ends the recording service's foreground state and leaves nothing queued
		// locally.
		assertTrue(shadowOf(RecordJobsTest.service()).isForegroundStopped());
		assertTrue(new PendingActivitiesModel(main).getPendingActivities().feeds.isEmpty());
		assertEquals(rides, rides());
	}

	@Test
	public void aRideSavedOfflineWaitsAndIsSentWhenTheNetworkReturns() throws Exception {
		Activity main = rider();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// From 4 legs further south the ride ends east, uphill.
		RecordJobsTest.fixes = -4;
		recordLongRide(main);
		// Clearing the active network makes the save go to the local queue; the ride's message is
		// stored as the queued row's body.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		save(main, "Offline loop");
		settle(1000);
		assertNull(stored("Offline loop"));
		assertEquals("Offline loop", new PendingActivitiesModel(main).getPendingActivities().feeds.get(0).body);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Restoring the network alone does nothing visible here; the test also sends the
		// connectivity broadcast before checking the store.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> stored("Offline loop") != null);
		// After a successful send, the local queue empties.
		waitFor(() -> new PendingActivitiesModel(app).getPendingActivities().feeds.isEmpty());
		assertEquals(9.0, stored("Offline loop").ascent, 0);
		// A grade of 3 m over 754 m: about 157 kcal an hour for her 58 kg at 14.3 km/h.
		assertEquals(8.71, stored("Offline loop").calorie, 0.01);
	}

	@Test
	public void aRideWaitingInAVersion1InstallIsSentAfterTheUpgrade() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Builds the pending-rides database as a version 1 install would have it, with the route
		// kept as an encoded polyline in coords.
		SQLiteDatabase old = app.openOrCreateDatabase("PendingActivities.db", 0, null);
		old.execSQL("CREATE TABLE `pending_activities` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT,`distance` REAL NOT NULL,"
				+ "`time` TEXT NOT NULL,`avg_speed` REAL NOT NULL,`calorie` REAL NOT NULL,`body` TEXT,`recorded_date` TEXT NOT NULL,"
				+ "`carbon_emission` REAL NOT NULL,`temperature` REAL NOT NULL,`cycle_count` INTEGER NOT NULL,`coords` TEXT)");
		old.execSQL("INSERT INTO `pending_activities` VALUES (1,0.75,'00:03:20',13.5,7.5,'Old loop','2026.12.16 18:00:00',0.1,17.8,80,?)",
				new Object[] { PolyUtil.encode(Arrays.asList(new LatLng(37.40, -122.10), new LatLng(37.404, -122.10))) });
		// Version 1 is stamped and the file is closed before rider() runs, so the app opens the
		// old file itself.
		old.setVersion(1);
		old.close();
		rider();
		// The broadcast makes the app try to send its queued rides, including the one from the old
		// table.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> stored("Old loop") != null);
		waitFor(() -> new PendingActivitiesModel(app).getPendingActivities().feeds.isEmpty());
	}

	@Test
	public void aStoredRideFromTheFeedShowsItsHighlightsChartsAndMap() throws Exception {
		final Activity main = rider();
		recordLongRide(main);
		save(main, "Evening loop");
		waitFor(() -> stored("Evening loop") != null);
		main.findViewById(R.id.txt_nav_home).performClick();
		shows(main, "Evening loop");
		View row = find(main.getWindow().getDecorView(), "Evening loop");
		while (row.getId() != R.id.container) row = (View) row.getParent();
		// Unit 1 is set before opening the summary, so it shows imperial values: 7.00 m is 22.97
		// ft, 3.00 m is 9.84 ft, and 14.29 km/h is 8.88 mph.
		AccountJobsTest.prefs().put(Prefs.Keys.UNIT, 1);
		row.performClick();
		shows(main, "Summary", "Evening loop", "8.88 mph", "22.97 ft", "9.84 ft");
		// The check asks pixels for the path colour in the map view, for the summary map and later
		// for MapActivity.
		assertTrue(pixels(main.findViewById(R.id.map), R.color.map_path_color) > 0);
		click(main, "Charts");
		assertTrue(pixels(main.findViewById(R.id.chart2), R.color.accent_orange) > 0);
		assertTrue(pixels(main.findViewById(R.id.chart3), R.color.accent_green) > 0);

		main.findViewById(R.id.mapviewclick).performClick();
		Activity map = next();
		assertEquals(MapActivity.class, map.getClass());
		idle();
		assertTrue(pixels(map.findViewById(R.id.map), R.color.map_path_color) > 0);

		// A like the server takes after the summary was left is kept.
		synchronized (servers.store) {
			// The tap and the back press happen under the store's lock, so the like can reach the
			// store only after the summary is gone.
			click(main, "Like");
			main.onBackPressed();
			idle();
		}
		waitFor(() -> stored("Evening loop").likes.contains(1));
		// The extra settle lets callbacks that arrive after the screen closed run before the test
		// ends.
		settle(500);
	}

	/** Records a 200 s ride (20 fixes 10 s apart), stops it and confirms, up to ActivitySaveOrDiscard. */
	private static void recordLongRide(final Activity main) throws Exception {
		startRecording(main);
		ride(20, 10);
		// The ride is paused before stop is tapped, and stopping asks for confirmation in a
		// dialog.
		main.findViewById(R.id.btn_pause).performClick();
		main.findViewById(R.id.btn_stop).performClick();
		idle();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Stop recording this activity?", dialog.getContentView().getText().toString());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		// The save screen counts as reached once btn_save exists.
		waitFor(() -> main.findViewById(R.id.btn_save) != null);
		RecordJobsTest.run(1000);
	}

	/** Saves with a message. */
	private static void save(Activity main, String message) {
		// The message goes into activity_msg, and its text is what stored() looks for.
		type(main, R.id.activity_msg, message);
		main.findViewById(R.id.btn_save).performClick();
		idle();
	}

	private static int rides() {
		synchronized (servers.store) {
			return servers.store.activities.size();
		}
	}

	/**
	 * Returns the first stored ride whose body equals the message, or null if there is none;
	 * callers poll it until the upload lands.
	 */
	private static Store.Activity stored(String body) {
		synchronized (servers.store) {
			for (Store.Activity a : servers.store.activities.values())
				if (body.equals(a.body)) return a;
		}
		return null;
	}
}
