/*
 * Robolectric tests of GCM handling and of the home cards. Registration must leave an id and the
 * app version in Prefs, and the same id on the user stored on the server. Each push type must post
 * a notification whose content intent opens a given screen with given int extras, and some of
 * these notifications can be switched off in settings. An open conversation list or conversation
 * must refresh when a message push arrives. push turns "key=value,..." text into a c2dm RECEIVE
 * broadcast, lets the main looper deliver it, then runs the IntentService the receiver started.
 * say writes Ben's messages straight into the server store and returns the conversation id that a
 * push then names. drawer and home are shared with other tests.
 */
package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.cydelin.paxira.gcm.IntentService;
import com.cydelin.paxira.util.ApplicationUtil;
import com.cydelin.paxira.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubserver.Store;

/** Job 24 (GCM registration, pushes, their notifications, refreshes and switches) and job 25 (changelog, rate card). */
public class PushJobsTest extends AppTest {

	/** The service's flags are static state that outlives Robolectric's reset of the app between tests. */
	@Before
	public void noScreenOpen() {
		// Both static flags are cleared before each test, so no screen from an earlier test counts
		// as open.
		IntentService.CONVERSATION_ACTIVITY_ALIVE = IntentService.CONVERSATION_ACTIVITY_LIST_ALIVE = false;
	}

	@Test
	public void startRegistersAndEachPushPostsANotificationOpeningItsScreen() throws Exception {
		Activity main = signIn("ben@example.com", "ben-pass-2");
		final Prefs prefs = Prefs.getInstance(main);
		// Waits until registration stores a non-empty id, then checks it was saved with the
		// current app version and on the store's user 2.
		waitFor(() -> !prefs.getString("registration_id").isEmpty());
		assertEquals(ApplicationUtil.getAppVersion(main), prefs.getInt("appVersion"));
		synchronized (servers.store) {
			assertEquals(prefs.getString("registration_id"), servers.store.users.get(2).gcm_id);
		}

		// Each row gives the push extras, the notification id, the screen it opens, then
		// name/value pairs of int extras. For example, row two expects notification 1 to open
		// MainActivity with type 5 and user_id 3, while row one, lacking id, expects user_id 0.
		// Type 14 is expected under notification id 0.
		Object[][] cases = { // push extras; notification id, screen, its int extras
				{ "type=1,name=Cem", 1, MainActivity.class, "type", 5, "user_id", 0 },
				{ "type=1,id=3,name=Cem", 1, MainActivity.class, "type", 5, "user_id", 3 },
				{ "type=2,conversation_id=7,sender=Cem,message=Hi", 2, ConversationActivity.class, "conversation_id", 7 },
				{ "type=3,activity_id=9,name=Cem,comment=Nice", 3, CommentsAndLikesActivity.class, "activity_id", 9 },
				{ "type=4,activity_id=9,name=Cem", 4, MainActivity.class, "type", 4, "activity_id", 9 },
				{ "type=5,group_id=11,event_id=12,team_title=Hill", 5, EventDetailsActivity.class, "event_id", 12 },
				{ "type=7,group_id=11,team_title=Hill", 7, MainActivity.class, "type", 7, "team_id", 11 },
				{ "type=14,id=4,name=First", 0, ChallengeDetailActivity.class, "challenge_id", 4 } };
		for (Object[] c : cases) {
			push((String) c[0]);
			// Rows sharing a notification id overwrite it, so this reads the notification the
			// current row just posted.
			Intent opens = shadowOf(notification((Integer) c[1]).contentIntent).getSavedIntent();
			assertEquals(c[0].toString(), ((Class<?>) c[2]).getName(), opens.getComponent().getClassName());
			// The pairs start at index 3. The default of -1 makes a missing extra fail instead of
			// matching 0.
			for (int k = 3; k < c.length; k += 2) assertEquals(c[0].toString(), c[k + 1], opens.getIntExtra((String) c[k], -1));
		}

		synchronized (servers.store) {
			// A follow from user 3 to user 2 is added before the profile opens; the message action
			// is then expected to become visible.
			servers.store.users.get(3).follows.add(2);
		}
		// Notification 1 was last posted by row two, so this opens the profile of user 3.
		Activity profile = Robolectric.buildActivity(MainActivity.class,
				shadowOf(notification(1).contentIntent).getSavedIntent()).setup().get();
		Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
		waitFor(() -> menu.findItem(R.id.action_message) != null && menu.findItem(R.id.action_message).isVisible());
		shadowOf(profile).clickMenuItem(R.id.action_message);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(3, chat.getIntExtra("user_id", 0));

		// Clearing all notifications lets the null checks below reflect only pushes sent after the
		// settings change.
		notifications().cancelAll();
		drawer(main, R.string.label_settings);
		Activity settings = next();
		for (int label : new int[] { R.string.settings_notification_f, R.string.settings_notification_m,
				R.string.settings_notification_c, R.string.settings_notification_l }) {
			click(settings, settings.getString(label));
		}
		for (Object[] c : cases) {
			push((String) c[0]);
			int id = (Integer) c[1];
			// Once the four settings are clicked, only ids 0 and above 4 still post. For example,
			// type=3 (id 3) must give no notification, while type=5 (id 5) must give one.
			assertEquals(c[0].toString(), id == 0 || id > 4, notification(id) != null);
		}
	}

	@Test
	public void messagePushRefreshesTheOpenListAndConversationInsteadOfNotifying() throws Exception {
		Activity main = signIn("ada@example.com", "ada-pass-1");
		int id = say(0, "Ride tomorrow?");
		drawer(main, R.string.label_messages);
		ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		waitFor(() -> texts(list.get()).contains("Ride tomorrow?"));

		// say stores the reply and returns the conversation id, which the push names; the open
		// list must pick up the new text.
		push("type=2,sender=Ben,message=At 9?,conversation_id=" + say(id, "At 9?"));
		waitFor(() -> texts(list.get()).contains("At 9?"));
		// The conversation is opened from the notification that this push posted.
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
				shadowOf(notification(2).contentIntent).getSavedIntent()).setup();
		waitFor(() -> texts(chat.get()).contains("At 9?"));

		// Clears notifications so the null check at the end only sees what the next push posts
		// while the conversation is open.
		notifications().cancelAll();
		push("type=2,sender=Ben,message=Bring water,conversation_id=" + say(id, "Bring water"));
		waitFor(() -> texts(chat.get()).contains("Bring water"));
		// Each text must appear once, so a refresh that appended the thread again would fail.
		for (String text : new String[] { "Ride tomorrow?", "At 9?", "Bring water" })
			assertEquals(text, 1, Collections.frequency(texts(chat.get()), text));
		assertEquals(null, notification(2));
	}

	/** Back on an older conversation once a newer one has closed, a message push refreshes the older one. */
	@Test
	public void messagePushRefreshesTheConversationShownAgain() throws Exception {
		signIn("ada@example.com", "ada-pass-1");
		Application app = RuntimeEnvironment.getApplication();
		int id = say(0, "Ride tomorrow?");
		ActivityController<ConversationActivity> older = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(app, ConversationActivity.class).putExtra("conversation_id", id)).setup();
		waitFor(() -> texts(older.get()).contains("Ride tomorrow?"));
		older.pause().stop();
		ActivityController<ConversationActivity> newer = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(app, ConversationActivity.class).putExtra("conversation_id", say(0, "Hello"))).setup();
		waitFor(() -> texts(newer.get()).contains("Hello"));
		// The newer conversation is destroyed before the older one restarts and resumes, so it is
		// the older one that must refresh.
		newer.pause().stop().destroy();
		older.restart().resume();
		push("type=2,sender=Ben,message=At 9?,conversation_id=" + say(id, "At 9?"));
		waitFor(() -> texts(older.get()).contains("At 9?"));
	}

	/** The screen an intent routes to opens once; coming back to the main screen does not open it again. */
	@Test
	public void aRoutedScreenOpensOnceNotOnEveryReturn() throws Exception {
		signIn("ada@example.com", "ada-pass-1");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("type", 14).putExtra("event_id", 1)).setup();
		assertEquals(EventDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A full stop, restart and resume cycle; after idling, no further activity may have been
		// started.
		main.pause().stop().restart().resume();
		idle();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** Job 25, and the GCM id stored with the app version: a new version registers again. */
	@Test
	public void changelogCardStaysDismissedUntilANewVersionAndTheRateCardStopsOnEitherButton() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String whatsNew = app.getString(R.string.label_a_whats_new), rateUs = app.getString(R.string.label_a_rate_us);
		Activity main = signIn("cem@example.com", "cem-pass-3");
		waitFor(() -> texts(main).contains(whatsNew));
		assertFalse(texts(main).contains(rateUs));
		click(main, whatsNew);
		assertTrue(texts(next()).contains(app.getString(R.string.changelog_text)));
		click(main, app.getString(R.string.label_a_dismiss));
		assertFalse(texts(main).contains(whatsNew));
		assertFalse(texts(home()).contains(whatsNew));

		Prefs prefs = Prefs.getInstance(app);
		// Waits for the stored version before bumping versionCode, so the later equality check
		// proves a new registration for the new version.
		waitFor(() -> prefs.getInt("appVersion") != 0);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
		assertTrue(texts(home()).contains(whatsNew));
		waitFor(() -> prefs.getInt("appVersion") == ApplicationUtil.getAppVersion(app));

		for (String button : new String[] { app.getString(R.string.label_a_never), rateUs }) {
			// Sets 9 launches, consent to be asked, and an install date 11 days back (11 ×
			// 86400000 ms), so the next home launch shows the rate card.
			app.getSharedPreferences("app_rate", 0).edit().putInt("launch_times", 9).putBoolean("agree_show_dialog", true)
					.putLong("install_date", System.currentTimeMillis() - 11 * 86400000L).commit();
			Activity shown = home();
			click(shown, button);
			assertFalse(texts(shown).contains(rateUs));
			assertFalse(texts(home()).contains(rateUs));
		}
		// After the loop, the started activity checked here is expected to be the store details
		// page for the app's package.
		assertEquals("market://details?id=com.cydelin.paxira",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** The launcher's start, once the home feed shows. */
	static Activity home() throws Exception {
		Activity main = launch();
		// The changelog card view exists once the home feed has been built.
		waitFor(() -> main.findViewById(R.id.changelog_card_view) != null);
		return main;
	}

	/** Ben's message to Ada as the server stores it when he sends it from his phone; 0 starts a conversation. */
	static int say(int conversation, String text) {
		synchronized (servers.store) {
			Store s = servers.store;
			// Conversation 0 means none yet: a new one is made with the store's next id between
			// users 2 and 1. That id then stands for the conversation in the message and in the
			// return value.
			if (conversation == 0) {
				Store.Conversation c = new Store.Conversation();
				c.id = conversation = s.nextId();
				c.a = 2;
				c.b = 1;
				s.conversations.put(c.id, c);
			}
			Store.Message m = new Store.Message();
			m.id = s.nextId();
			m.conversation_id = conversation;
			m.sender_id = 2;
			m.message = text;
			m.submit_date = Store.now(0);
			s.messages.add(m);
			return conversation;
		}
	}

	/** Delivers a GCM message to the app's receiver and runs the service the receiver started. */
	static void push(String extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Each pair is split on "=" and added as a String extra. For example,
		// "type=2,conversation_id=7" gives extras "2" and "7". A value holding "," or "=" would be
		// split wrongly.
		for (String kv : extras.split(",")) intent.putExtra(kv.split("=")[0], kv.split("=")[1]);
		app.sendBroadcast(intent);
		// Idling delivers the broadcast. The service the receiver starts is only recorded, so it
		// is built and its handleIntent run directly.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(IntentService.class, started).create().handleIntent();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification notification(int id) {
		// Returns null when no notification with that id is posted, which the settings and refresh
		// checks rely on.
		return shadowOf(notifications()).getNotification(id);
	}

	static void drawer(Activity main, int label) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		click(main, main.getString(label));
	}
}
