/*
 * Shows one team event loaded from the server and lets the user switch their attendance on and
 * off. onCreate sets up the toolbar and views, then starts a TeamGetEventTask with the stored user
 * token and the event_id extra. Its onFinish fills the text views, sets the join button's look
 * from the attendance flag, loads the team logo and swaps the progress bar for the content. The
 * join button then sends EventAttendStatusTask requests. The isGoing field, shared by the load
 * callback and the click handler, picks which status is sent and changes only when the server
 * reports success.
 */
package com.cydelin.paxira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.asynctask.EventAttendStatusTask;
import com.cydelin.paxira.asynctask.TeamGetEventTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.EventBean;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class EventDetailsActivity extends ActionBarActivity{

    private FloatingActionButton btnJoin;
    private CircularProgressBar progres_bar;
    /**
     * Set from is_attendant when the event loads and changed only after a successful status
     * request; on the next click it picks will_attend when false or not_attended when true.
     */
    private boolean isGoing;
    /**
     * Written by setEventId from the loaded event's id; inside onCreate the local eventId read
     * from the intent shadows this field, so the requests there send the intent value.
     */
    private int eventId;
    /**
     * Root view kept from inflation so the whole content can be faded in once the event data
     * arrives.
     */
    private View layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into a field keeps a reference to the root, which the fade-in at the end of
        // loading plays on.
        layout = View.inflate(this, R.layout.group_event_details, null);
        setContentView(layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnJoin = (FloatingActionButton) findViewById(R.id.fab_join);
        ImageView background = (ImageView) layout.findViewById(R.id.background);
        // The header background is a bundled drawable loaded through Picasso, independent of the
        // event data.
        Picasso.with(this).load(R.drawable.material_bg6).into(background);
        progres_bar = (CircularProgressBar) findViewById(R.id.progress_bar);
        // Every callback is empty, so progress, messages, token mismatches and errors reported by
        // the tasks below show nothing on screen; loading relies on its own progress bar instead.
        final TaskListener mTaskListener = new TaskListener() {
            @Override
            public void showProgress() {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void showToast(String message) {

            }

            @Override
            public void onTokenMismatch() {

            }

            @Override
            public void onHTTPErrorCatched(String title, String message, int code) {

            }

            @Override
            public void onTaskExceptionCatched(Exception e) {

            }
        };

        // getExtras() returns null when the activity was started without extras, which makes this
        // call throw; a missing key yields 0. The id is sent as text, e.g. 42 goes out as "42".
        final int eventId = getIntent().getExtras().getInt("event_id");
        new TeamGetEventTask(mTaskListener) {
            @Override
            protected void onFinish(final EventBean result) {
                // A null result or a false status leaves the progress bar spinning and the content
                // hidden, because the fade below runs only on success.
                if (result!=null){
                    if (result.status) {
                        ((TextView) findViewById(R.id.team_name)).setText(result.data.team_title);
                        ((TextView) findViewById(R.id.title)).setText(result.data.title);
                        ((TextView) findViewById(R.id.body_text)).setText(result.data.description);
                        ((TextView) findViewById(R.id.dateAndTime)).setText(result.data.date);
                        ((TextView) findViewById(R.id.location)).setText(result.data.location);
                        ((TextView) findViewById(R.id.attendantCountText)).setText(result.data.attendant_count + " " + getString(R.string.people_are_going));
                        ((TextView) findViewById(R.id.creator)).setText(getString(R.string.created_by) + " " + result.data.username);

                        setEventId(result.data.id);
                        // Only the value 1 counts as attending; e.g. 0 or 2 leave isGoing false,
                        // and the button keeps the icon and color from the layout.
                        isGoing = result.data.is_attendant==1;
                        if (isGoing) {
                            btnJoin.setIconDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                            btnJoin.setColorNormal(getResources().getColor(R.color.accent_green));
                        }

                        // With an avatar name the image path joins the screen density type and
                        // that name under the team folder, showing the app logo while it loads;
                        // without one the logo itself is shown.
                        if (result.data.team_avatar != null) {
                            Picasso.with(EventDetailsActivity.this).load("http://api-host.example/api/cdn/img/" + new ScreenCalculator(EventDetailsActivity.this).getDensityType() + "/team/" + result.data.team_avatar)
                                    .placeholder(getResources().getDrawable(R.drawable.logo)).into((ImageView) findViewById(R.id.group_logo));
                        } else {
                            Picasso.with(EventDetailsActivity.this).load(R.drawable.logo).into((ImageView) findViewById(R.id.group_logo));
                        }

                        // The progress bar fades out first; only when that fade ends is it
                        // removed, the container made visible and the whole layout faded in, so
                        // spinner and content never show at the same time.
                        YoYo.with(Techniques.FadeOut).duration(getResources().getInteger(R.integer.fade_duration)).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progres_bar.setVisibility(View.GONE);
                                layout.findViewById(R.id.container).setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(layout);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(progres_bar);
                        // Tapping the team logo opens MainActivity in team mode with this event's
                        // team_id, taken from the final result captured by the listener.
                        findViewById(R.id.group_logo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent team = new Intent(EventDetailsActivity.this, MainActivity.class);
                                team.putExtra("type", TypeUtil.SHOW_TEAM);
                                team.putExtra("team_id", result.data.team_id);
                                startActivity(team);
                            }
                        });
                    }
                }
            }
        }.execute(new PairData("user", Prefs.getInstance(this).getString("u_token")), new PairData("event_id", ""+eventId));

        // The button is disabled on each tap so a second tap cannot start a conflicting request
        // while one is running; both onFinish handlers turn it back on whatever the outcome.
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnJoin.setClickable(false);
                if (!isGoing) {
                    new EventAttendStatusTask(mTaskListener) {
                        @Override
                        protected void onFinish(BooleanResponse result) {
                            // Icon, color and isGoing change only on a successful response, so a
                            // null or failed result leaves the button showing the previous state.
                            if (result != null) {
                                if (result.status) {
                                    btnJoin.setIconDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                                    btnJoin.setColorNormal(getResources().getColor(R.color.accent_green));
                                    isGoing = true;
                                }
                            }
                            btnJoin.setClickable(true);
                        }
                    }.execute(new PairData("user", Prefs.getInstance(EventDetailsActivity.this).getString("u_token")), new PairData("event_id", ""+eventId), new PairData("status", "will_attend"));
                } else {
                    // Mirror of the branch above: sends not_attended and, on success, restores the
                    // add icon and orange color and clears isGoing.
                    new EventAttendStatusTask(mTaskListener) {
                        @Override
                        protected void onFinish(BooleanResponse result) {
                            if (result != null) {
                                if (result.status) {
                                    btnJoin.setIconDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                                    btnJoin.setColorNormal(getResources().getColor(R.color.accent_orange));
                                    isGoing = false;
                                }
                            }
                            btnJoin.setClickable(true);
                        }
                    }.execute(new PairData("user", Prefs.getInstance(EventDetailsActivity.this).getString("u_token")), new PairData("event_id", ""+eventId), new PairData("status", "not_attended"));
                }

            }
        });
    }

    /**
     * The Up arrow acts like Back; every item, handled or not, is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Called only from the load callback, with the id of the event the server returned.
     */
    private void setEventId(int eventId) {
        this.eventId = eventId;
    }

}
