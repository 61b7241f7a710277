/*
 * Robolectric tests that drive the messaging screens end to end and check both what is on screen
 * and what the server's store holds. One rider signs in, starts a chat through the user search
 * dialog, sends and signs out. The other rider signs in, finds the conversation in the list, reads
 * it, replies, reopens it online and offline, and deletes it. A delete made while the servers are
 * down must leave the chat open. Each read of servers.store is made under its lock. The helpers
 * newChatWithBen and open return the activity the last click started, send waits for its own
 * bubble, and bubbles turns the visible rows into "me: " or "them: " strings.
 */
package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 23: Ada writes to Ben from the conversation list's new chat; Ben reads, answers and deletes it. */
public class MessageJobsTest extends AppTest {

	@Test
	public void adaWritesBenReadsAnswersAndDeletes() throws Exception {
		Activity main = signIn("ada@example.com", "ada-pass-1");
		Activity chat = newChatWithBen(main);
		send(chat, "Hi Ben");
		// A blank text: send does not wait for a bubble, and the checks after settle expect the
		// screen and store to still hold only the first message.
		send(chat, "   ");
		// Gives a blank send time to reach the screen or the store, so the single-message checks
		// below are meaningful.
		settle(200);
		assertEquals(Arrays.asList("me: Hi Ben"), bubbles(chat));
		synchronized (servers.store) {
			assertEquals(1, servers.store.messages.size());
		}

		chat.finish();
		// signOut drains the started-activity queue, so the drawer click after Ben's sign-in is
		// what the next getNextStartedActivity returns.
		signOut(main);
		main = signIn("ben@example.com", "ben-pass-2");
		PushJobsTest.drawer(main, R.string.label_messages);
		// Built through a controller from the intent the drawer started, instead of next(), so the
		// list can later be paused and resumed to reload it.
		ActivityController<ConversationListActivity> inbox = Robolectric.buildActivity(ConversationListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		waitFor(() -> texts(inbox.get()).containsAll(Arrays.asList("Ada Rider", "Hi Ben")));
		// From Ben's side, Ada's message carries the sender's picture and so reads as "them: Hi
		// Ben".
		Activity reply = open(inbox.get(), true, "them: Hi Ben");
		// Opening the conversation must mark Ada's message read on the server; this polls the
		// first stored message until is_read is set.
		waitFor(() -> {
			synchronized (servers.store) {
				return servers.store.messages.get(0).is_read;
			}
		});
		send(reply, "Hi Ada");
		reply.finish();
		reply = open(inbox.get(), true, "them: Hi Ben", "me: Hi Ada");
		reply.finish();
		// A no-op executor drops every AsyncTask, so no fetch runs. The conversation must still
		// show both bubbles, and open is told not to wait for the fetched title.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		reply = open(inbox.get(), false, "them: Hi Ben", "me: Hi Ada");
		// Restores the default executor so the delete below can reach the server.
		ShadowPausedAsyncTask.overrideExecutor(null);

		shadowOf(reply).clickMenuItem(R.id.action_delete);
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// An effectively final copy, because reply is reassigned and the lambda cannot capture it.
		Activity deleting = reply;
		waitFor(() -> deleting.isFinishing());
		// Pausing and resuming the list makes it reload, dropping the deleted conversation.
		inbox.pause().resume();
		waitFor(() -> !texts(inbox.get()).contains("Ada Rider"));
		synchronized (servers.store) {
			// Summed, so that a leftover message or a leftover conversation each fails the check.
			assertEquals(0, servers.store.messages.size() + servers.store.conversations.size());
		}
	}

	/** A delete that meets no server keeps the conversation on screen. */
	@Test
	public void aDeleteThatFailsKeepsTheConversation() throws Exception {
		Activity chat = newChatWithBen(signIn("ada@example.com", "ada-pass-1"));
		withServersDown(() -> {
			shadowOf(chat).clickMenuItem(R.id.action_delete);
			((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
			settle(500);
		});
		// The failed delete must leave the chat running rather than finishing it.
		assertFalse(chat.isFinishing());
	}

	/** The conversation list's new chat, with Ben picked from the search. */
	private static Activity newChatWithBen(Activity main) throws Exception {
		PushJobsTest.drawer(main, R.string.label_messages);
		Activity list = next();
		shadowOf(list).clickMenuItem(R.id.action_new_conversation);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		EditText search = (EditText) dialog.findViewById(R.id.user_search);
		search.setText("ben");
		// Sends the search as the keyboard's search action; the dialog is expected to list exactly
		// one match before its first row is clicked.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView users = (ListView) dialog.findViewById(R.id.user_list);
		waitFor(() -> users.getCount() == 1);
		shadowOf(users).performItemClick(0);
		return next();
	}

	/** Opens the list's first conversation; once fetched (titled) if online, it shows the given bubbles. */
	private static Activity open(Activity list, boolean online, String... shown) throws Exception {
		shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
		Activity chat = next();
		// When online, the other rider's name appears in the chat once the conversation is
		// fetched; offline this wait passes at once.
		waitFor(() -> !online || texts(chat).contains("Ada Rider"));
		waitFor(() -> bubbles(chat).equals(Arrays.asList(shown)));
		return chat;
	}

	private static void send(Activity chat, String text) throws Exception {
		type(chat, R.id.edtMessage, text);
		chat.findViewById(R.id.btnSendMessage).performClick();
		// A text that trims to empty, such as "   ", is expected to add no bubble, so there is
		// nothing to wait for.
		if (!text.trim().isEmpty()) waitFor(() -> bubbles(chat).contains("me: " + text));
	}

	/** The thread's messages as shown: the left bubbles (with the sender's picture) are the other's. */
	static List<String> bubbles(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.listView);
		List<String> l = new ArrayList<String>();
		// Only rows laid out as child views are read, so the list holds just what is currently on
		// screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Own messages are laid out without a sender picture, so a missing imgUser marks the
			// row as "me: ".
			l.add((row.findViewById(R.id.imgUser) == null ? "me: " : "them: ")
					+ ((TextView) row.findViewById(R.id.txtMessage)).getText());
		}
		return l;
	}

	/** Settings' sign-out; the activities it started are dropped before the next sign-in. */
	private static void signOut(Activity main) throws Exception {
		PushJobsTest.drawer(main, R.string.label_settings);
		Activity settings = next();
		click(settings, settings.getString(R.string.settings_sign_out));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}
}
