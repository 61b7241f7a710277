/*
 * Shows one group announcement, passed in as an ActivityBean under "data", as a header above its
 * comments, and lets the user post comments, like or unlike it, and see who liked it. The comment
 * list, a new comment and the likers list are requested with the "activity_id" int extra. Like and
 * unlike use activity.id from the bean instead. Each request reports progress through the
 * TaskListener callbacks below, and its onFinish updates the adapters and the header counts. The
 * comment count (cCount) and the bean's like_count and is_liked are kept in memory, changed only
 * when a request succeeds.
 */
package com.cydelin.paxira;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.adapters.CommentAdapter;
import com.cydelin.paxira.adapters.PersonAdapter;
import com.cydelin.paxira.asynctask.CommentActivityTask;
import com.cydelin.paxira.asynctask.CommentListTask;
import com.cydelin.paxira.asynctask.LikeActivityTask;
import com.cydelin.paxira.asynctask.LikeListTask;
import com.cydelin.paxira.asynctask.UnlikeActivityTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.BasicProfileData;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.CommentBean;
import com.cydelin.paxira.bean.UserListResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TimeUtil;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class GroupAnnouncementCommentsActivity extends ActionBarActivity implements TaskListener {

    /**
     * True from the moment a like or unlike request starts until its onFinish runs, whatever the
     * result; the click handler ignores taps while it is set, together with setClickable(false).
     */
    private boolean isClickedRecently = false;
    private TextView btnLike;
    /**
     * Comment count shown in the header, seeded from the bean's comment_count and raised by one
     * after each successful post; e.g. 4 becomes 5.
     */
    private int cCount;

    private EditText edtMesssage;
    private SmoothProgressBar progressBar;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_announcement_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Requires the launching intent to carry extras with an ActivityBean under "data"; the
        // bean is final so the listeners below can read it, and its like_count and is_liked are
        // changed in place as likes toggle.
        final ActivityBean activity = (ActivityBean) getIntent().getExtras().getSerializable("data");
        View v = getLayoutInflater().inflate(R.layout.group_announcement_comment_list_header, null);
        cCount = activity.comment_count;
        lv = (ListView) findViewById(R.id.listView);
        // The header goes in before setAdapter further down, the order older ListView versions
        // require for header views.
        lv.addHeaderView(v);
        final TextView likeCount = (TextView) v.findViewById(R.id.like_count);
        final TextView commentCount = (TextView) v.findViewById(R.id.comment_count);
        edtMesssage = (EditText) findViewById(R.id.edtMessage);
        progressBar = (SmoothProgressBar) findViewById(R.id.progres_bar);
        TextView name = (TextView) v.findViewById(R.id.lbl_challangeName);
        TextView time = (TextView) v.findViewById(R.id.txt_activity_record_time);
        TextView body = (TextView) v.findViewById(R.id.txt_body);
        ImageView avatar = (ImageView) v.findViewById(R.id.imgUser);
        btnLike = (TextView) v.findViewById(R.id.btn_like);

        // When activity.user_avatar is set, the image comes from the CDN path for this screen's
        // density bucket, with the bundled logo as placeholder; otherwise the bundled logo is
        // shown directly.
        if (activity.user_avatar != null) {
            ScreenCalculator sc = new ScreenCalculator(GroupAnnouncementCommentsActivity.this);
            Picasso.with(GroupAnnouncementCommentsActivity.this).load("http://cdn.example/api/cdn/img/" + sc.getDensityType() + "/avatar/" + activity.user_avatar).placeholder(getResources().getDrawable(R.drawable.logo)).into(avatar);

        } else {
            Picasso.with(GroupAnnouncementCommentsActivity.this).load(R.drawable.logo).into(avatar);
        }

        name.setText(activity.team_title);
        time.setText(TimeUtil.getRelativeTime(activity.submit_date));
        body.setText(activity.body);
        likeCount.setText("" + activity.like_count);
        commentCount.setText("" + activity.comment_count);
        // A positive is_liked shows the unlike label; otherwise the layout's own label stays.
        if (activity.is_liked > 0) {
            btnLike.setText(getString(R.string.unlike));
        }

        final CommentAdapter commentAdapter = new CommentAdapter(GroupAnnouncementCommentsActivity.this, GroupAnnouncementCommentsActivity.this);
        // The comments request uses the "activity_id" int extra, which is 0 when absent, while
        // like and unlike below use activity.id from the bean.
        new CommentListTask(GroupAnnouncementCommentsActivity.this) {
            @Override
            protected void onFinish(CommentBean result) {
                if (result != null) {
                    if (result.status) {
                        for (int i = 0; i < result.data.size(); i++) {
                            commentAdapter.addItem(result.data.get(i));
                        }
                        // After the comments are appended, the list scrolls toward its end.
                        lv.smoothScrollToPosition(commentAdapter.getCount() - 1);
                    }
                }
            }
        }.execute(
                new PairData("user", Prefs.getInstance(GroupAnnouncementCommentsActivity.this).getString("u_token")),
                new PairData("activity_id", "" + getIntent().getIntExtra("activity_id", 0))
        );

        lv.setAdapter(commentAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton btnSend = (ImageButton) findViewById(R.id.btnSendMessage);
        btnSend.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only non-blank text is sent; the trimmed text has newlines turned into
                        // spaces, so "hi\nthere" goes out as "hi there".
                        if (!TextUtils.isEmpty(edtMesssage.getText().toString().trim())) {
                            new CommentActivityTask(GroupAnnouncementCommentsActivity.this) {
                                @Override
                                protected void onFinish(BooleanResponse result) {
                                    if (result != null) {
                                        if (result.status) {

                                            // On a successful post the whole list is fetched again
                                            // rather than the new comment being appended locally.
                                            new CommentListTask(GroupAnnouncementCommentsActivity.this) {
                                                @Override
                                                protected void onFinish(CommentBean result) {
                                                    if (result != null) {
                                                        if (result.status) {
                                                            // The adapter is cleared first so the reloaded list
                                                            // does not repeat the comments already shown.
                                                            commentAdapter.clearAdaptor();
                                                            for (int i = 0; i < result.data.size(); i++) {
                                                                commentAdapter.addItem(result.data.get(i));
                                                            }
                                                            cCount = cCount + 1;
                                                            commentCount.setText("" + cCount);
                                                            // Setting the adapter again refreshes the list, and
                                                            // the scroll is posted so it runs after the list has
                                                            // laid out the new rows.
                                                            lv.setAdapter(commentAdapter);
                                                            lv.post(new Runnable() {
                                                                public void run() {
                                                                    lv.smoothScrollToPosition(commentAdapter.getCount() - 1);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }.execute(
                                                    new PairData("user", Prefs.getInstance(GroupAnnouncementCommentsActivity.this).getString("u_token")),
                                                    new PairData("activity_id", "" + getIntent().getIntExtra("activity_id", 0))
                                            );
                                        }
                                    }
                                }
                            }.execute(
                                    new PairData("user", Prefs.getInstance(GroupAnnouncementCommentsActivity.this).getString("u_token")),
                                    new PairData("activity_id", "" + getIntent().getIntExtra("activity_id", 0)),
                                    new PairData("comment", edtMesssage.getText().toString().trim().replace('\n', ' '))
                            );
                            // Cleared only after the execute arguments above have already read the
                            // text; clearing earlier would send an empty comment.
                            edtMesssage.setText("");
                        }
                    }
                }
        );

        btnLike.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isClickedRecently) {
                            // The button is disabled and shown in its clicked state until the
                            // request's onFinish restores both.
                            btnLike.setClickable(false);
                            btnLike.setBackground(getResources().getDrawable(R.drawable.button_clicked_state));
                            // is_liked below 1 sends a like, anything else an unlike; e.g. 0
                            // likes, 1 unlikes.
                            if (activity.is_liked < 1) {
                                isClickedRecently = true;
                                new LikeActivityTask(GroupAnnouncementCommentsActivity.this) {
                                    @Override
                                    protected void onFinish(BooleanResponse result) {
                                        if (result != null && result.status) {
                                            btnLike.setText(getString(R.string.unlike));
                                            // On success the count is raised locally, e.g. 10
                                            // becomes 11, and is_liked is set to 1 so the next tap
                                            // unlikes.
                                            activity.like_count = activity.like_count + 1;
                                            likeCount.setText("" + activity.like_count);
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(getResources().getInteger(R.integer.fade_duration))
                                                    .playOn(btnLike);
                                            activity.is_liked = 1;
                                        }
                                        // Runs on failure too, so a failed request leaves the
                                        // button usable again with its label and the count
                                        // unchanged.
                                        btnLike.setClickable(true);
                                        btnLike.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                        isClickedRecently = false;
                                    }
                                }.execute(
                                        new PairData("user", Prefs.getInstance(GroupAnnouncementCommentsActivity.this).getString("u_token")),
                                        new PairData("activity_id", "" + activity.id)
                                );
                            } else {
                                isClickedRecently = true;
                                new UnlikeActivityTask(GroupAnnouncementCommentsActivity.this) {
                                    @Override
                                    protected void onFinish(BooleanResponse result) {
                                        if (result != null && result.status) {
                                            btnLike.setText(getString(R.string.like));
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(getResources().getInteger(R.integer.fade_duration))
                                                    .playOn(btnLike);
                                            // Lowers the local count, e.g. 11 becomes 10, and
                                            // resets is_liked to 0 so the next tap sends a like.
                                            activity.like_count = activity.like_count - 1;
                                            likeCount.setText("" + activity.like_count);
                                            activity.is_liked = 0;
                                        }
                                        btnLike.setClickable(true);
                                        btnLike.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                        isClickedRecently = false;
                                    }
                                }.execute(
                                        new PairData("user", Prefs.getInstance(GroupAnnouncementCommentsActivity.this).getString("u_token")),
                                        new PairData("activity_id", "" + activity.id)
                                );
                            }
                        }

                    }
                }
        );
    }

    /**
     * Opens a dialog listing who liked the announcement; the dialog shows at once and its list
     * fills when LikeListTask finishes.
     */
    public void onLikesClicked(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.likes);

        ListView lv = new ListView(this);
        lv.setClickable(true);
        lv.setDivider(getResources().getDrawable(R.drawable.listview_divider));

        final PersonAdapter personAdapter = new PersonAdapter(this, this);

        // Uses the same "activity_id" extra as the comments request, not the bean's id.
        new LikeListTask(this) {
            @Override
            protected void onFinish(UserListResponse result) {
                if (result != null) {
                    if (result.status) {
                        for (BasicProfileData profile : result.data) {
                            personAdapter.addItem(profile);
                        }
                    }
                }
            }
        }.execute(
                new PairData("user", Prefs.getInstance(this).getString("u_token")),
                new PairData("activity_id", "" + getIntent().getIntExtra("activity_id", 0))
        );

        lv.setAdapter(personAdapter);

        // The OK listener adds nothing of its own; pressing the button just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        })

                .setView(lv);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showProgress() {
        // Wrapped in runOnUiThread so the call reaches the view on the UI thread whichever thread
        // calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn)
                        .duration(1000)
                        .playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is set to GONE only in onAnimationEnd, so the fade-out plays before the
                // bar leaves the layout.
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                }).duration(1000)
                        .playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }

    @Override
    public void onTokenMismatch() {
        // A token mismatch calls flushPrefs on the stored preferences, which hold "u_token", and
        // closes this screen.
        Prefs.getInstance(GroupAnnouncementCommentsActivity.this).flushPrefs();
        finish();
    }


}
