/*
 * Shows the cached conversation list as soon as onCreate runs, then reloads it from the server on
 * every onResume. updateConversationList rewrites the cache and the rows only on a successful
 * reply, so a failed fetch leaves the cached rows on screen. The static self, together with
 * IntentService.CONVERSATION_ACTIVITY_LIST_ALIVE, lets the push service reach this screen and tell
 * whether it is showing. That flag is true only between onResume and onPause. Existing rows and
 * search picks both open a thread through openConversation.
 */
package com.cydelin.paxira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cydelin.paxira.adapters.ConversationListAdapter;
import com.cydelin.paxira.adapters.ConversationStartAdaptor;
import com.cydelin.paxira.asynctask.ConversationListTask;
import com.cydelin.paxira.asynctask.UserSearchTask;
import com.cydelin.paxira.bean.ConversationListBean;
import com.cydelin.paxira.bean.FollowBean;
import com.cydelin.paxira.data.MessagesModel;
import com.cydelin.paxira.gcm.IntentService;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Lists the conversations: the cached list first, then the server's, which replaces the cache. A
 * row opens its thread; the menu starts a new one with a user found by search.
 */
public class ConversationListActivity extends ActionBarActivity implements TaskListener {

    /**
     * The adapter only adds rows, so a refresh must clear it before adding the new list.
     */
    private ConversationListAdapter mAdapter;
    private SmoothProgressBar progressBar;
    /**
     * The latest instance, for gcm.IntentService to refresh the list on a new message.
     */
    private static ConversationListActivity self = null;

    /**
     * Returns whatever onCreate last stored, which is null until the first instance has been
     * created.
     */
    public static ConversationListActivity getConversationListActivityObject() {
        return self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.conversation_list_title);
        self = this;
        progressBar = (SmoothProgressBar) findViewById(R.id.progres_bar);
        ListView lv = (ListView) findViewById(R.id.listView);
        mAdapter = new ConversationListAdapter(this);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries the conversation's id and the other user's id, and both go into
                // the intent.
                ConversationListBean.ConversationSummary item = mAdapter.getItem(position);
                openConversation(item.conversation_id, item.user_id);
            }
        });
        // The cached rows appear at once. onResume follows onCreate and then swaps in the server's
        // list.
        mAdapter.addItem(new MessagesModel(this).getConversationList().data);
    }

    private void openConversation(int conversationId, int userId) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // Both ids travel as int extras; a new conversation passes 0 as conversation_id.
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    /**
     * Fetches the list and replaces both the cache and the rows. gcm.IntentService calls it from
     * its worker thread, so the task is started on the UI thread.
     */
    public void updateConversationList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConversationListTask(ConversationListActivity.this) {
                    @Override
                    protected void onFinish(ConversationListBean result) {
                        // A null result, a false status or null data leaves both the cache and the
                        // rows untouched.
                        if (result != null && result.status && result.data != null) {
                            MessagesModel messagesModel = new MessagesModel(ConversationListActivity.this);
                            // Deleting before adding makes the cache hold exactly the server's
                            // list rather than old entries plus new ones.
                            messagesModel.deleteConversationList();
                            messagesModel.addConversationList(result);
                            // The rows are cleared first because addItem appends to the existing
                            // rows.
                            mAdapter.removeAllItems();
                            mAdapter.addItem(result.data);
                        }
                    }
                }.execute(new PairData("user", Prefs.getInstance(ConversationListActivity.this).getString("u_token")));
            }
        });
    }

    /**
     * A dialog searches users (membership/search_in_users); a picked user opens a conversation
     * with id 0, so ConversationActivity addresses that user.
     */
    private void startConversation() {
        View layout = getLayoutInflater().inflate(R.layout.conversation_start_dialog, null);
        final EditText edtSearch = (EditText) layout.findViewById(R.id.user_search);
        final ListView lv = (ListView) layout.findViewById(R.id.user_list);
        // Passing false for the custom view keeps the dialog from wrapping the layout in a scroll
        // view, since its ListView scrolls by itself.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.conversation_start_title)
                .customView(layout, false)
                .negativeText(R.string.cancel)
                .theme(Theme.DARK)
                .build();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the conversation screen starts, so back does not
                // return to it.
                dialog.dismiss();
                openConversation(0, ((FollowBean.Relationship) parent.getItemAtPosition(position)).user_id);
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = edtSearch.getText().toString().trim();
                // An empty or spaces-only keyword shows the field error and sends no request;
                // returning true still consumes the editor action.
                if (keyword.equals("")) {
                    edtSearch.setError(getString(R.string.empty_field));
                    return true;
                }
                new UserSearchTask(ConversationListActivity.this) {
                    @Override
                    protected void onFinish(FollowBean result) {
                        // The adapter only grows, so each search gets a new one.
                        ConversationStartAdaptor adaptor = new ConversationStartAdaptor(ConversationListActivity.this);
                        if (result != null && result.status && result.data != null) {
                            adaptor.addItem(result.data);
                        }
                        lv.setAdapter(adaptor);
                    }
                }.execute(new PairData("user", Prefs.getInstance(ConversationListActivity.this).getString("u_token")),
                        new PairData("keyword", keyword));
                // Consumes the editor action so the keyboard's search or done key is not handled
                // again.
                return true;
            }
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the items from appearing twice when the menu is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.conversation_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_new_conversation:
                startConversation();
                break;
        }
        // Every item is reported as handled, including ones matched by neither case.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the list as on screen for the push service. onPause clears the mark again.
        IntentService.CONVERSATION_ACTIVITY_LIST_ALIVE = true;
        // Also refreshes after a thread was read, started or deleted.
        updateConversationList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IntentService.CONVERSATION_ACTIVITY_LIST_ALIVE = false;
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tasks may report from a background thread, so the visibility change is posted to
                // the UI thread.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void onTokenMismatch() {
        // Clears every stored preference, the u_token included, and closes this screen.
        Prefs.getInstance(this).flushPrefs();
        finish();
    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }
}
