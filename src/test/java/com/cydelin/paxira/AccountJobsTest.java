/*
 * Drives the app's account screens end to end under Robolectric against the stub servers: mail
 * sign-in, Google sign-in with a device account, registration through the Google form, sign-out, a
 * token the server rejects, settings, and the profile edit. Each test acts through AppTest's
 * helpers and then checks three things: the started activity intents, the stored Prefs values, and
 * the server's Store. The Store is read under its own monitor because the server threads change
 * it. The small helpers here wait for a view, read the drawer, pop started intents, look up a user
 * by mail, and answer date pickers and MaterialDialog forms.
 */
package com.cydelin.paxira;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.cydelin.paxira.util.Prefs;

import stubserver.Store;

/** Jobs 2-6: e-mail and Google sign-in, registration, the session's end, settings and profile edit. */
public class AccountJobsTest extends AppTest {

	/**
	 * Prefs is a singleton whose field AppTest's newProcess() sets to null before each test, so
	 * this returns an instance made for the current test's application.
	 */
	static Prefs prefs() {
		return Prefs.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * This polls through waitFor, which runs the looper and the services between checks, so a view
	 * shown only after a server reply is awaited rather than read once; it fails after waitFor's
	 * 1000 tries.
	 */
	static void visible(final Activity a, final int id) throws Exception {
		waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/** The drawer's texts, as a user opening it sees them. */
	static String drawer(Activity main) throws Exception {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
		// The drawer opens without animation; idle() runs what that posted before texts() walks
		// the views.
		idle();
		// texts() skips views that are not VISIBLE, so the drawer's rows appear only once it is
		// open; callers search the list's toString with contains.
		return texts(main).toString();
	}

	/** Answers the date picker the activity shows (month from 0). */
	static void pickDate(int year, int month, int day) {
		// Callers such as the sign-up test click the date field without idling, so this idle()
		// lets the dialog be shown before getLatestDialog reads it.
		idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based as in DatePickerDialog: pickDate(1990, 2, 5) is stored as
		// 1990-03-05, as the sign-up test checks.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * This pops the intent, so each started activity is returned once; null means nothing was
	 * started since the last pop, which the tests use to prove that a screen did not open.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Store.User user(String mail) {
		// The lock covers only the lookup; later reads of the returned user's fields, such as the
		// token poll in the sign-out test, happen outside it and see what the server has changed
		// since.
		synchronized (servers.store) {
			return servers.store.userByMail(mail);
		}
	}

	@Test
	public void mailSignInFillsThePrefsAndShowsTheMainScreen() throws Exception {
		Activity main = signIn("ada@example.com", "ada-pass-1");
		assertEquals(MainActivity.class, main.getClass());
		// The seeded mail account is expected to have id 1 in the store.
		assertEquals(1, prefs().getInt("u_id"));
		assertEquals("ada@example.com", prefs().getString("u_mail"));
		// A non-empty token shows that the session was saved; a refused sign-in and a sign-out
		// both leave it as an empty string.
		assertFalse(prefs().getString("u_token").isEmpty());
		assertTrue(drawer(main).contains("Ada Rider"));
	}

	@Test
	public void wrongPasswordShowsTheCardAndEmptyFieldsAreRefused() throws Exception {
		launch();
		Activity login = next();
		click(login, login.getString(R.string.login_mail));
		Activity form = next();
		type(form, R.id.edt_loglog_mail, "ada@example.com");
		// Only the mail is typed, so the form must flag the empty password itself and send
		// nothing, which is why the error card must still be GONE below.
		click(form, form.getString(R.string.label_login));
		// The 300 ms give a wrongly sent request time to come back and show the card before its
		// absence is asserted.
		settle(300);
		assertNotNull(((EditText) form.findViewById(R.id.edt_loglog_pwd)).getError());
		assertEquals(View.GONE, form.findViewById(R.id.wrong_info_card).getVisibility());
		type(form, R.id.edt_loglog_pwd, "not-her-password");
		click(form, form.getString(R.string.label_login));
		// The server refuses the wrong password and the card shows; no activity starts and no
		// token is stored.
		visible(form, R.id.wrong_info_card);
		assertNull(nextStarted());
		assertEquals("", prefs().getString("u_token"));
	}

	/** A new Google account registers through the form; signed out, it signs straight back in. */
	@Test
	public void googleSignUpThenSignOutThenSignInAgain() throws Exception {
		// googleForm puts an account on the device that the store does not know, so Google sign-in
		// leads to the registration form.
		Activity form = googleForm("gina@example.com");
		// Gender and unit unanswered: the form is refused and nobody is registered.
		click(form, form.getString(R.string.proceed));
		// The wait gives the refused form time to start something or register wrongly before
		// nextStarted() and the store are checked.
		settle(300);
		assertNull(nextStarted());
		assertNull(user("gina@example.com"));
		// The missing gender is reported as an error set on the rad_female view.
		assertNotNull(((TextView) form.findViewById(R.id.rad_female)).getError());
		click(form, form.getString(R.string.label_female));
		click(form, form.getString(R.string.label_imperial));
		// The birthday field opens a DatePickerDialog on click, and pickDate answers it.
		form.findViewById(R.id.txt_bd).performClick();
		pickDate(1990, 2, 5);
		click(form, form.getString(R.string.proceed));
		Activity main = next();
		assertEquals(MainActivity.class, main.getClass());
		Store.User gina = user("gina@example.com");
		assertEquals("gina", gina.name);
		// Picking the female label stores gender 0 on the server, and picking imperial stores
		// u_unit 1 locally.
		assertEquals(0, gina.gender);
		assertEquals("1990-03-05", gina.birth_date);
		assertEquals(gina.id, prefs().getInt("u_id"));
		assertEquals(1, prefs().getInt("u_unit"));
		assertEquals("gina@example.com", prefs().getString("u_mail"));
		assertTrue(drawer(main).contains("gina"));

		click(main, main.getString(R.string.label_settings));
		Activity settings = next();
		// Sign-out leads back to LoginActivity and clears the local token before that screen
		// opens.
		click(settings, settings.getString(R.string.settings_sign_out));
		Activity login = next();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("", prefs().getString("u_token"));
		// The server's copy of the token is cleared by a background request, so it is polled.
		waitFor(() -> user("gina@example.com").token == null);

		click(login, login.getString(R.string.login_google));
		// The first started activity is set up and discarded; the second must be MainActivity, so
		// an account the server now knows skips the registration form.
		next();
		main = next();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(gina.id, prefs().getInt("u_id"));
		assertEquals("gina", prefs().getString("u_name"));
	}

	@Test
	public void googleAccountWithATakenMailShowsTheErrorCard() throws Exception {
		// This mail already belongs to a seeded user, so registering it must fail.
		Activity form = googleForm("ben@example.com");
		click(form, form.getString(R.string.label_male));
		click(form, form.getString(R.string.label_metric));
		click(form, form.getString(R.string.proceed));
		visible(form, R.id.error_card);
		assertNull(nextStarted());
		// The existing user's record keeps its name, so the failed registration overwrote nothing.
		assertEquals("Ben Climber", user("ben@example.com").name);
		// The error card's login button leads to the mail login form.
		click(form, form.getString(R.string.label_login));
		assertEquals(LoginLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The registration meets no server: an error shows and the form stays. */
	@Test
	public void googleSignUpWithTheServerOutOfReachShowsAnError() throws Exception {
		Activity form = googleForm("hal@example.com");
		click(form, form.getString(R.string.label_female));
		click(form, form.getString(R.string.label_metric));
		// The servers stop before the click and restart on the same port after the steps, so the
		// request fails to connect; the toast is polled because the failure arrives from a
		// background task.
		withServersDown(() -> {
			click(form, form.getString(R.string.proceed));
			waitFor(() -> form.getString(R.string.error_happens).equals(ShadowToast.getTextOfLatestToast()));
		});
		// The form stays open and nothing else starts, so the user can retry.
		assertFalse(form.isFinishing());
		assertNull(nextStarted());
	}

	/** Play services in need of an update (a recoverable error, code 2): the main screen opens without its drawer. */
	@Test
	@Config(shadows = OutdatedPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
	public void mainScreenOpensWhenPlayServicesNeedAnUpdate() throws Exception {
		// With the shadow below, the Play services check reports a recoverable error; the test
		// passes once the main screen has laid out its changelog card despite it.
		Activity main = signIn("ada@example.com", "ada-pass-1");
		waitFor(() -> main.findViewById(R.id.changelog_card_view) != null);
	}

	@Implements(GooglePlayServicesUtil.class)
	public static class OutdatedPlayServices {
		/**
		 * Reporting the error as recoverable makes the app take its recoverable-error path instead
		 * of failing outright.
		 */
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context) {
			return 2;
		}

		@Implementation
		protected static boolean isUserRecoverableError(int errorCode) {
			return true;
		}
	}

	/** A Google account on the device that the server does not know: Google sign-in opens the registration form. */
	private static Activity googleForm(String mail) throws Exception {
		// The shadow AccountManager holds the account with type com.google that Google sign-in
		// lists.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account(mail, "com.google"));
		launch();
		Activity login = next();
		click(login, login.getString(R.string.login_google));
		Activity form = next();
		// The form's views are clicked by their text, so this waits until its container is
		// visible.
		visible(form, R.id.container);
		return form;
	}

	/** A token the server does not know: the first 403 ends the session, and only one login screen opens. */
	@Test
	public void unknownTokenEndsTheSession() throws Exception {
		// Prefs.put returns the prefs, so the three entries chain; the store holds no such token,
		// so the first request the main screen makes is rejected.
		prefs().put("u_token", "stale").put("u_id", 1).put("u_name", "Ada Rider");
		final Activity main = launch();
		// The main activity finishes itself once the rejection arrives.
		waitFor(() -> main.isFinishing());
		// The extra 1.5 s let the other requests come back rejected too, so a second login start,
		// if any, would be queued before the checks.
		settle(1500);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Exactly one LoginActivity is started; a second intent here would mean each rejected
		// request opened its own.
		assertNull(nextStarted());
		// The session's stored name is cleared along with the token.
		assertEquals("", prefs().getString("u_name"));
	}

	/** Fills the shown dialog's custom view (ids editText1, 2, 3 in order) and presses its positive button. */
	static void answer(String... fields) {
		// The dialog was opened by the caller's click, whose idle() has already shown it.
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3};
		// Only as many fields as are given get filled; ids past fields.length keep their text.
		// More than three fields would overrun ids.
		for (int i = 0; i < fields.length; i++) ((EditText) d.getCustomView().findViewById(ids[i])).setText(fields[i]);
		// The positive button hands the typed values to the dialog's callback, and idle() runs
		// what that posts.
		d.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}

	@Test
	public void settingsAreStoredAndChangeWhatTheAppShows() throws Exception {
		final Activity main = signIn("ada@example.com", "ada-pass-1");
		drawer(main);
		click(main, main.getString(R.string.label_settings));
		Activity settings = next();
		((Spinner) settings.findViewById(R.id.settings_unit)).setSelection(1);
		// The unit spinner was set to index 1 just above; on reopening, that shows as Imperial and
		// is stored as unit 1.
		type(settings, R.id.settings_tire_size, "2105");
		// Clicking the comment notification row turns that setting off, while the like setting
		// stays on.
		click(settings, settings.getString(R.string.settings_notification_c));
		idle();
		assertEquals(1, prefs().getInt(Prefs.Keys.UNIT));
		assertEquals(2105, prefs().getInt(Prefs.Keys.TIRE_SIZE));
		assertFalse(prefs().getBoolean(Prefs.Keys.NOTIFICATION_COMMENT));
		assertTrue(prefs().getBoolean(Prefs.Keys.NOTIFICATION_LIKE));
		// Closing and reopening the settings screen checks that the stored values are loaded back
		// into its views.
		settings.finish();

		drawer(main);
		click(main, main.getString(R.string.label_settings));
		settings = next();
		String shown = texts(settings).toString();
		assertTrue(shown, shown.contains("2105") && shown.contains("Imperial"));
		settings.finish();

		drawer(main);
		main.findViewById(R.id.rl_profile).performClick();
		// After the unit switch the profile shows distance in miles, formatted to two decimals.
		waitFor(() -> texts(main).contains("0.00 mi"));
	}

	@Test
	public void profileEditReachesTheServerAndComesBack() throws Exception {
		final Activity main = signIn("cem@example.com", "cem-pass-3");
		drawer(main);
		main.findViewById(R.id.rl_profile).performClick();
		// The profile loads in the background; on one's own profile img_follow opens the edit
		// screen, so the click is retried until a start is pending. peek leaves that intent for
		// next().
		waitFor(() -> {
			View edit = main.findViewById(R.id.img_follow);
			if (edit != null) edit.performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		final Activity edit = next();
		assertEquals(SettingsProfileLayout.class, edit.getClass());
		// The spinner below is set to index 0, which is stored on the server as gender 0.
		type(edit, R.id.lbl_settings_name, "Cem Climber");
		((Spinner) edit.findViewById(R.id.lbl_settings_gender)).setSelection(0);
		edit.findViewById(R.id.lbl_settings_birthday).performClick();
		// The month is zero-based: 6 is July, so the server stores 1994-07-20.
		pickDate(1994, 6, 20);
		type(edit, R.id.lbl_settings_weight, "70");

		// The avatar tap opens a list dialog of image sources, and its first item starts an
		// ACTION_GET_CONTENT pick.
		edit.findViewById(R.id.imgUser).performClick();
		idle();
		ListView sources = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		sources.performItemClick(sources.getChildAt(0), 0, 0);
		idle();
		Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick's result makes the screen start a crop whose EXTRA_OUTPUT names the file it
		// should write.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(edit).peekNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a real 64x64 JPEG at the crop's output path, so the upload has bytes to
		// compare with the server's copy.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		// Saving sends the edited fields and the avatar; the local name is polled because the
		// reply comes back asynchronously.
		shadowOf(edit).clickMenuItem(R.id.action_save);
		waitFor(() -> "Cem Climber".equals(prefs().getString(Prefs.Keys.NAME)));
		Store.User cem = user("cem@example.com");
		assertEquals(0, cem.gender);
		assertEquals("1994-07-20", cem.birth_date);
		// The server keeps the weight as the string typed, while Prefs keeps it as an int.
		assertEquals("70", cem.weight);
		assertEquals(cem.avatar, prefs().getString(Prefs.Keys.AVATAR));
		synchronized (servers.store) {
			// Equal lengths show that the whole local image reached the server's files under the
			// avatar name the app stored.
			assertEquals(new File(out.getPath()).length(), servers.store.files.get(cem.avatar).length);
		}
		assertEquals(70, prefs().getInt(Prefs.Keys.WEIGHT));

		// Password and mail each re-check the old password: the wrong one changes nothing.
		click(edit, edit.getString(R.string.change_password));
		// Here the old password is wrong, so the password change is refused.
		answer("nope-nope", "x-new-pass", "x-new-pass");
		// The mail label shows the current mail, and clicking it opens the mail change dialog,
		// which asks for the new mail and then the password.
		click(edit, "cem@example.com");
		answer("cem@wrong.example", "nope-nope");
		click(edit, edit.getString(R.string.change_password));
		answer("cem-pass-3", "cem-new-pass", "cem-new-pass");
		// The right old password goes through; the store's password is polled because the update
		// is asynchronous.
		waitFor(() -> "cem-new-pass".equals(user("cem@example.com").password));
		click(edit, "cem@example.com");
		// The mail change must now check against the new password.
		answer("cem@new.example", "cem-new-pass");
		waitFor(() -> "cem@new.example".equals(prefs().getString(Prefs.Keys.MAIL)));
		assertEquals("Cem Climber", user("cem@new.example").name);
		// After the change, the store, Prefs and the edit screen's label all show the new mail.
		assertEquals("cem@new.example", ((TextView) edit.findViewById(R.id.lbl_settings_mail)).getText().toString());
	}
}
