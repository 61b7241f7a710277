/*
 * Reads type, membership_status (3 when absent) and team_id (0 when absent) from the intent. It
 * then sends team_id and the stored u_token to one of two tasks. For "suggested",
 * TeamGetTargetUsersTask fills a single adaptor. Any other type, a missing one included, uses
 * TeamGetMembers and splits the reply between the member list and the pending list. Each list's
 * height is set through ListViewHelper only once its results are in.
 */
package com.cydelin.paxira;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.adapters.GroupMemberAdaptor;
import com.cydelin.paxira.adapters.GroupPendingMembersAdaptor;
import com.cydelin.paxira.asynctask.TeamGetMembers;
import com.cydelin.paxira.asynctask.TeamGetTargetUsersTask;
import com.cydelin.paxira.bean.GroupMemberBean;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * A team's people for the "type" extra: "members" lists the members and the pending requests,
 * "suggested" the users a member can invite, "pass_leadership" the members who can take over the
 * lead. The rows' actions are the adaptors' own.
 */
public class GroupMembersActivity extends ActionBarActivity implements TaskListener {

    /**
     * The membership_status value that marks a pending request; such members go to the pending
     * list rather than the member list.
     */
    private static final int PENDING = 2;
    private SmoothProgressBar spb;
    private ListView memberList, pendingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_members_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spb = (SmoothProgressBar) findViewById(R.id.progres_bar);
        memberList = (ListView) findViewById(R.id.member_list);
        pendingList = (ListView) findViewById(R.id.pending_list);

        String type = getIntent().getStringExtra("type");
        // Passed to both adaptors unchanged; 3 is used when the caller gives no status.
        int membershipStatus = getIntent().getIntExtra("membership_status", 3);
        int teamId = getIntent().getIntExtra("team_id", 0);
        // The same team_id and token pair serves whichever task runs below.
        PairData[] params = { new PairData("team_id", "" + teamId),
                new PairData("user", Prefs.getInstance(this).getString("u_token")) };

        // Comparing from the literal side means a null type falls through to the members branch
        // instead of failing.
        if ("suggested".equals(type)) {
            getSupportActionBar().setTitle(R.string.invite);
            final GroupMemberAdaptor mAdaptor = new GroupMemberAdaptor(this, this, teamId, membershipStatus, 0);
            memberList.setAdapter(mAdaptor);
            new TeamGetTargetUsersTask(this) {
                @Override
                protected void onFinish(GroupMemberBean result) {
                    if (result != null && result.status && result.data != null) {
                        mAdaptor.addItem(result.data);
                    }
                    // Runs even after a failed reply, so the list is sized for however many rows
                    // it has.
                    ListViewHelper.setListViewHeight(memberList);
                }
            }.execute(params);
        } else {
            // Passing the lead lists the members only: not the leader, not the pending requests.
            final boolean passLeadership = "pass_leadership".equals(type);
            getSupportActionBar().setTitle(passLeadership ? R.string.group_new_leader_title : R.string.group_members_title);
            final GroupMemberAdaptor mAdaptor = new GroupMemberAdaptor(this, this, teamId, membershipStatus, passLeadership ? 2 : 1);
            final GroupPendingMembersAdaptor pendingAdaptor = new GroupPendingMembersAdaptor(this, this, teamId, membershipStatus);
            memberList.setAdapter(mAdaptor);
            pendingList.setAdapter(pendingAdaptor);
            new TeamGetMembers(this) {
                @Override
                protected void onFinish(GroupMemberBean result) {
                    if (result != null && result.status && result.data != null) {
                        for (GroupMemberBean.GroupMember member : result.data) {
                            // Status 2 goes to the pending list unless the lead is being passed.
                            // Status 1 always joins the member list. Any other status joins it
                            // only outside pass mode.
                            if (member.membership_status == PENDING) {
                                if (!passLeadership) pendingAdaptor.addItem(member);
                            } else if (!passLeadership || member.membership_status == 1) {
                                mAdaptor.addItem(member);
                            }
                        }
                    }
                    // The pending section stays hidden until at least one request arrives. It
                    // never shows when passing the lead, because nothing is added to it then.
                    if (pendingAdaptor.getCount() > 0) {
                        findViewById(R.id.pending_title).setVisibility(View.VISIBLE);
                        pendingList.setVisibility(View.VISIBLE);
                        ListViewHelper.setListViewHeight(pendingList);
                    }
                    ListViewHelper.setListViewHeight(memberList);
                }
            }.execute(params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only home is handled here, by finishing the activity; every other item goes to the
            // default handling.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        // Sets the visibility directly rather than posting it, so it must be called on the UI
        // thread.
        spb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        spb.setVisibility(View.GONE);
    }

    @Override
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SnackbarManager.show(Snackbar.with(GroupMembersActivity.this).text(message).color(getResources().getColor(R.color.defaultSnackbarColor)).duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
            }
        });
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
