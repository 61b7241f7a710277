/*
 * Tests the team screens through a single story that three seeded users act out in turn on one
 * stub server store. The a_ to e_ prefixes, together with NAME_ASCENDING, fix the order in which
 * the methods run, and each method starts from the team and memberships that the earlier ones
 * left. Membership state is read back with status(): 0 when the user leads, 1 for a member, 2 for
 * a pending request, and 3 for none, a rejection, a removal or a higher code. Small helpers cover
 * sign-in, drawer navigation, dialogs, picking an image and finding a view inside a list row.
 */
package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cydelin.paxira.util.Prefs;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import stubserver.Store;

/**
 * Jobs 18-21 (teams, members, announcements, events) with three users in turn; the methods run in name
 * order on one server store: Ada creates a team that Ben asks to join, Ada approves, removes and passes
 * the lead to Ben, Ben announces and makes an event.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamJobsTest extends AppTest {

	@Test
	public void a_noTeamSearchesAsksToJoinAndCreatesATeam() throws Exception {
		// Ada starts with no team, so the team page offers "Create a team".
		Activity main = drawer(as("ada@example.com", "ada-pass-1"), R.id.txt_nav_group);
		click(main, "Create a team");
		Activity create = next();
		click(create, "Create");
		// Tapping Create with no name sets the empty_field error on the name field.
		assertEquals(create.getString(R.string.empty_field), ((EditText) create.findViewById(R.id.lbl_g_name)).getError());
		pickImage(create, R.id.group_logo, 64);
		// The header picture is the screen's own; the logo stays the team's flag.
		pickImage(create, R.id.group_header_picture, 32);
		// Picking the images alone creates no team.
		synchronized (servers.store) {
			assertTrue(servers.store.teams.isEmpty());
		}
		type(create, R.id.lbl_g_name, "Hill Climbers");
		type(create, R.id.lbl_g_desc, "Up every hill");
		click(create, "Create");
		Activity team = next();
		// The new team's screen shows the team's name, its description, a member count of 1 and
		// Ada as "Leader".
		waitFor(() -> texts(team).contains("Leader"));
		assertTrue(texts(team).containsAll(Arrays.asList("Hill Climbers", "Up every hill", "1")));
		synchronized (servers.store) {
			Store.Team t = servers.store.teams.values().iterator().next();
			byte[] flag = servers.store.files.get(t.flag);
			// The uploaded flag decodes to the 64 px logo, not the 32 px header, and Ada's
			// membership status 0 marks her as the leader.
			assertEquals(64, BitmapFactory.decodeByteArray(flag, 0, flag.length).getWidth());
			assertEquals(0, servers.store.membership(t.id, 1).status);
		}

		// Ben takes a suggested team, Cem finds it by name; both ask to join.
		Activity ben = drawer(as("ben@example.com", "ben-pass-2"), R.id.txt_nav_group);
		// Ben's page lists the team among its suggestions with its count of "1 members".
		waitFor(() -> texts(ben).contains("1 members"));
		askToJoin(ben);
		Activity cem = drawer(as("cem@example.com", "cem-pass-3"), R.id.txt_nav_group);
		waitFor(() -> texts(cem).contains("Hill Climbers"));
		EditText search = (EditText) cem.findViewById(R.id.team_search);
		search.setText("valley");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search for "valley" has to hide the team before the search for "hill" brings it back.
		waitFor(() -> !texts(cem).contains("Hill Climbers"));
		search.setText("hill");
		// The lower-case search still finds "Hill Climbers", which askToJoin waits for.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		askToJoin(cem);
		// Both requests are pending (status 2).
		assertEquals(2, status(2));
		assertEquals(2, status(3));
	}

	@Test
	public void b_leaderApprovesRejectsRemovesInvitesAndPassesTheLead() throws Exception {
		Activity ada = drawer(as("ada@example.com", "ada-pass-1"), R.id.txt_nav_group);
		waitFor(() -> texts(ada).contains("Leader"));
		ada.findViewById(R.id.member_count).performClick();
		final Activity members = next();
		waitFor(() -> texts(members).containsAll(Arrays.asList("Pending", "Ben Climber", "Cem Sprinter", "Ada Rider")));
		// Approving Ben turns his pending row's text to "Approved".
		rowView(members, "Ben Climber", R.id.img_proove).performClick();
		waitFor(() -> texts(members).contains("Approved"));
		// The list hands Ben's row on to Cem's request, as on a scroll, and back.
		ListView pending = (ListView) members.findViewById(R.id.pending_list);
		View row = (View) rowView(members, "Ben Climber", R.id.img_proove).getParent();
		// Reuses Ben's row view for Cem's pending request at position 1: the approve button shows
		// and the result text hides. Reused again for position 0, Ben's row hides the button and
		// shows the result, so a recycled row takes on the visibility of its new position.
		pending.getAdapter().getView(1, row, pending);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_proove).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.resultText).getVisibility());
		pending.getAdapter().getView(0, row, pending);
		assertEquals(View.GONE, row.findViewById(R.id.img_proove).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.resultText).getVisibility());
		rowView(members, "Cem Sprinter", R.id.img_reject).performClick();
		waitFor(() -> texts(members).contains("Rejected"));
		assertEquals(1, status(2));
		// After the rejection, Ben is a member (1) and Cem reads as none (3).
		assertEquals(3, status(3));

		ada.findViewById(R.id.member_count).performClick();
		final Activity again = next();
		waitFor(() -> texts(again).contains("Ben Climber"));
		// While Ada does not lead (the lead moved meanwhile), the removal fails and Ben stays listed.
		synchronized (servers.store) {
			// Ada is briefly set to member status 1, so the server no longer sees her as leader.
			servers.store.membership(team(), 1).status = 1;
		}
		rowView(again, "Ben Climber", R.id.img_status).performClick();
		positive();
		waitFor(() -> again.findViewById(R.id.progres_bar).getVisibility() == View.GONE);
		assertTrue(texts(again).contains("Ben Climber"));
		assertEquals(1, status(2));
		synchronized (servers.store) {
			// Leadership is restored, so the second removal goes through.
			servers.store.membership(team(), 1).status = 0;
		}
		rowView(again, "Ben Climber", R.id.img_status).performClick();
		positive();
		waitFor(() -> !texts(again).contains("Ben Climber"));
		// Removal leaves Ben with no membership (3), and Undo makes him a member (1) again.
		assertEquals(3, status(2));
		click(again, "Undo");
		waitFor(() -> texts(again).contains("Ben Climber"));
		assertEquals(1, status(2));

		// Two suggested riders invited one right after the other.
		synchronized (servers.store) {
			// Dan is added under the store's lock with a fresh id, so he appears among the riders
			// that can be invited.
			Store.User dan = new Store.User();
			dan.id = servers.store.nextId();
			dan.name = "Dan Tourer";
			servers.store.users.put(dan.id, dan);
		}
		click(ada, "Invite");
		final Activity invite = next();
		waitFor(() -> texts(invite).containsAll(Arrays.asList("Cem Sprinter", "Dan Tourer")));
		// Both taps go through before either reply is awaited; each row must then leave the list.
		rowView(invite, "Cem Sprinter", R.id.img_status).performClick();
		rowView(invite, "Dan Tourer", R.id.img_status).performClick();
		waitFor(() -> !texts(invite).contains("Cem Sprinter") && !texts(invite).contains("Dan Tourer"));
		synchronized (servers.store) {
			// The raw status is read here because status() maps an invitation, code 4, to 3.
			assertEquals(4, servers.store.membership(team(), 3).status);
		}

		// Tapping "Leader" and confirming opens a list to pass the lead to, and Ada isn't in it.
		click(ada, "Leader");
		positive();
		final Activity pass = next();
		waitFor(() -> texts(pass).contains("Ben Climber"));
		assertFalse(texts(pass).contains("Ada Rider"));
		rowView(pass, "Ben Climber", R.id.img_status).performClick();
		positive();
		waitFor(() -> status(2) == 0);
		// After the handover, Ben leads (0) and Ada is a member (1).
		assertEquals(1, status(1));
		// launch() reopens the app still signed in as Ada, who now sees "Member".
		Activity adaAgain = drawer(launch(), R.id.txt_nav_group);
		waitFor(() -> texts(adaAgain).contains("Member"));
		Activity benLeads = drawer(as("ben@example.com", "ben-pass-2"), R.id.txt_nav_group);
		waitFor(() -> texts(benLeads).contains("Leader"));
	}

	@Test
	public void c_leaderAnnouncesMemberCommentsLikesLeavesAndCancelsARequest() throws Exception {
		Activity ben = drawer(as("ben@example.com", "ben-pass-2"), R.id.txt_nav_group);
		// Ben leads a team of two: Ada and himself.
		waitFor(() -> texts(ben).containsAll(Arrays.asList("Leader", "2")));
		click(ben, "New announcement");
		MaterialDialog post = (MaterialDialog) ShadowDialog.getLatestDialog();
		((EditText) post.getCustomView().findViewById(R.id.edt_tire_circum)).setText("Ride on Sunday");
		positive();
		waitFor(() -> {
			synchronized (servers.store) {
				// The announcement is stored as an activity; in this store it is the first one.
				return servers.store.activities.size() == 1;
			}
		});

		Activity ada = drawer(as("ada@example.com", "ada-pass-1"), R.id.txt_nav_group);
		waitFor(() -> texts(ada).containsAll(Arrays.asList("Member", "2", "Hill Climbers", "Ride on Sunday")));
		// Ada, who is not the leader, gets no "New announcement" action.
		assertFalse(texts(ada).contains("New announcement"));
		clickRow(ada, "Ride on Sunday");
		Activity comments = next();
		type(comments, R.id.edtMessage, "Count me in");
		comments.findViewById(R.id.btnSendMessage).performClick();
		click(comments, "Like");
		// Both the comment and the like must show, with "Like" turning into "Unlike".
		waitFor(() -> texts(comments).containsAll(Arrays.asList("Count me in", "Unlike")));
		synchronized (servers.store) {
			// firstEntry reads the announcement from Ben's first post.
			Store.Activity a = servers.store.activities.firstEntry().getValue();
			assertEquals(team(), a.team_id);
			assertTrue(a.likes.contains(1));
			assertEquals(1, servers.store.comments.size());
		}

		// Ada leaves after confirming, her membership reads as none (3), and the button offers
		// "Request to join".
		click(ada, "Member");
		positive();
		waitFor(() -> texts(ada).contains("Request to join"));
		assertEquals(3, status(1));
		click(ada, "Request to join");
		waitFor(() -> status(1) == 2);
		// Signing Ada in afresh reloads the team page, which then shows her request as "Pending".
		Activity pending = drawer(as("ada@example.com", "ada-pass-1"), R.id.txt_nav_group);
		waitFor(() -> texts(pending).contains("Pending"));
		click(pending, "Pending");
		// Confirming on "Pending" withdraws the request, leaving Ada with no membership.
		positive();
		waitFor(() -> texts(pending).contains("Request to join"));
		assertEquals(3, status(1));
	}

	@Test
	public void d_leaderCreatesAnEventAndAttendsIt() throws Exception {
		Activity ben = drawer(as("ben@example.com", "ben-pass-2"), R.id.txt_nav_group);
		waitFor(() -> texts(ben).contains("Leader"));
		click(ben, "Events");
		// The events tab starts empty; "Info" is tapped before "New event".
		waitFor(() -> texts(ben).contains("No team events yet"));
		click(ben, "Info");
		click(ben, "New event");
		Activity create = next();
		create.findViewById(R.id.submit).performClick();
		// Submitting without a title sets an error on the title field.
		assertNotNull(((EditText) create.findViewById(R.id.event_title)).getError());
		type(create, R.id.event_title, "Sunday climb");
		type(create, R.id.event_description, "Three passes");
		type(create, R.id.event_location, "Old bridge");
		create.findViewById(R.id.event_date).performClick();
		Calendar day = Calendar.getInstance();
		// The date is set two days ahead, so the event lies in the future.
		day.add(Calendar.DAY_OF_MONTH, 2);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The time dialog opens only after the date is confirmed, so it becomes the latest dialog.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		create.findViewById(R.id.submit).performClick();
		Activity details = next();
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms before checking the details screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return texts(details).containsAll(Arrays.asList("Sunday climb", "Three passes", "Old bridge", "Hill Climbers", "0 people are going"));
		});
		View fab = details.findViewById(R.id.fab_join);
		fab.performClick();
		// Each tap waits for both the attendant count and the button to be clickable again before
		// the next tap.
		waitFor(() -> fab.isClickable() && attendants() == 1);
		fab.performClick();
		waitFor(() -> fab.isClickable() && attendants() == 0);

		// An event earlier today that Ben went to: its button takes no tap.
		synchronized (servers.store) {
			Store.Event past = new Store.Event();
			past.id = servers.store.nextId();
			past.team_id = team();
			past.creator = 2;
			past.title = "Dawn loop";
			// The first ten characters of Store.now(0) plus a midnight time make an event from
			// earlier today.
			past.date = Store.now(0).substring(0, 10) + " 00:00:00";
			past.attendants.add(2);
			servers.store.events.put(past.id, past);
		}
		// Relaunching reloads the app, so the team page picks up the event added straight into the
		// store.
		Activity home = launch();
		waitFor(() -> texts(home).contains("Sunday climb"));
		drawer(home, R.id.txt_nav_group);
		click(home, "Events");
		// The past event that Ben attended shows "Went", and that label takes no tap; the future
		// event shows "Join" with 0 people going.
		waitFor(() -> texts(home).containsAll(Arrays.asList("Join", "Went")));
		assertFalse(find(home.getWindow().getDecorView(), "Went").isClickable());
		assertTrue(texts(home).containsAll(Arrays.asList("Sunday climb", "0")));
		click(home, "Join");
		waitFor(() -> texts(home).contains("Going"));
		assertEquals(1, attendants());
		// Back on the page, the event is listed once.
		click(home, "Info");
		click(home, "Events");
		settle(500);
		// Switching tabs must not add a second copy of the event to the list.
		assertEquals(1, Collections.frequency(texts(home), "Sunday climb"));
	}

	@Test
	public void e_aPostAnsweredAfterTheTeamScreenWasLeftIsKept() throws Exception {
		Activity ben = drawer(as("ben@example.com", "ben-pass-2"), R.id.txt_nav_group);
		waitFor(() -> texts(ben).contains("Leader"));
		click(ben, "New announcement");
		((EditText) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.edt_tire_circum)).setText("Lights on");
		// Posting and leaving happen under the store's lock, so the post can be saved only after
		// Ben has left the team screen.
		synchronized (servers.store) {
			positive();
			ben.onBackPressed();
			idle();
		}
		waitFor(() -> {
			synchronized (servers.store) {
				// The saved post is the second activity, after c_'s announcement.
				return servers.store.activities.size() == 2;
			}
		});
		settle(500);
		// After the late reply, the app is still on the home page.
		assertTrue(texts(ben).contains("Home"));
	}

	private static int attendants() {
		synchronized (servers.store) {
			// Counts the attendants of the store's first event, which d_ expects to be the event
			// it created.
			return servers.store.events.values().iterator().next().attendants.size();
		}
	}

	/** Signs a seeded user in afresh (the app keeps its settings in a static between sign-ins). */
	private static Activity as(String mail, String password) throws Exception {
		Prefs.getInstance(RuntimeEnvironment.getApplication()).flushPrefs();
		return signIn(mail, password);
	}

	/** Taps the image view, picks from the gallery and crops to a square of the given size. */
	private static void pickImage(Activity create, int view, int size) throws Exception {
		// The first item in the chooser dialog is the gallery.
		create.findViewById(view).performClick();
		idle();
		ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		Intent pick = startedForResult(create);
		// The gallery's answer is a content URI; the app then starts a crop for it.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = startedForResult(create);
		Uri out = crop.getParcelableExtra("output");
		// A real size-by-size JPEG is written to the path that the crop intent's output extra
		// names, so the app reads an actual image of that width.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", out));
	}

	/** The picker or cropper the activity started for a result (taken off the queue next() reads). */
	private static Intent startedForResult(Activity activity) {
		// Takes the picker or cropper off the started-activities queue as well, so that a later
		// next() call doesn't return it.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static Activity drawer(Activity main, int item) {
		// Taps a drawer item and returns the same activity, so calls can chain it with as() or
		// launch().
		main.findViewById(item).performClick();
		idle();
		return main;
	}

	/** Opens the listed team and asks to join it. */
	private static void askToJoin(Activity main) throws Exception {
		waitFor(() -> texts(main).contains("Hill Climbers"));
		clickRow(main, "Hill Climbers");
		Activity team = next();
		waitFor(() -> texts(team).contains("Request to join"));
		click(team, "Request to join");
		// The request counts as sent once the team screen shows "Pending".
		waitFor(() -> texts(team).contains("Pending"));
	}

	private static void positive() {
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}

	private static int team() {
		synchronized (servers.store) {
			// Takes the first team id; a_ creates the only team these tests use.
			return servers.store.teams.keySet().iterator().next();
		}
	}

	/** The user's standing in the team as the server shows it (3: none). */
	private static int status(int user) {
		synchronized (servers.store) {
			Store.Membership m = servers.store.membership(team(), user);
			// For example, an invitation (4), a removal or a rejection all read as 3, just like no
			// membership at all.
			return m == null || m.status > 2 ? 3 : m.status;
		}
	}

	/** A view of the list row that shows the given text. */
	private static View rowView(Activity activity, String text, int id) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (view.findViewById(id) == null) view = (View) view.getParent();
		return view.findViewById(id);
	}
}
