/*
 * Shows one recorded activity (user, time, distance, speed and text) with its like and comment
 * counts and its comments, and lets the user like, unlike and comment. The activity details are
 * inflated into a header view that sits above the comments in one ListView. onCreate starts two
 * independent requests, one for the details and one for the comments, so either may finish first.
 * Once init has received the details, it wires the avatar and like buttons to the returned
 * ActivityBean, which the like handlers update in place. Every request sends the stored u_token,
 * and the TaskListener callbacks below drive the shared progress bar.
 */
package com.cydelin.paxira;

import android.content.Intent;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.adapters.CommentAdapter;
import com.cydelin.paxira.adapters.PersonAdapter;
import com.cydelin.paxira.asynctask.CommentActivityTask;
import com.cydelin.paxira.asynctask.CommentListTask;
import com.cydelin.paxira.asynctask.GetActivityTask;
import com.cydelin.paxira.asynctask.LikeActivityTask;
import com.cydelin.paxira.asynctask.LikeListTask;
import com.cydelin.paxira.asynctask.UnlikeActivityTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.ActivityDetailResponse;
import com.cydelin.paxira.bean.BasicProfileData;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.CommentBean;
import com.cydelin.paxira.bean.UserListResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.UnitConverter;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class CommentsAndLikesActivity extends ActionBarActivity implements TaskListener {

    private ListView lv;
    private TextView time;
    private ImageView  avatar;
    private SmoothProgressBar  progressBar;
    private TextView  name;
    private EditText edtMesssage;
    /**
     * Local comment counter, seeded from the server's comment_count in init and raised by one
     * after each successful post, so the header count never re-reads the server value.
     */
    private int cmtCount;
    private TextView activity_speed;
    private TextView activity_distance;
    private TextView activity_time;
    private TextView activity_body;
    private TextView btnLike;
    private TextView likeCount;
    /**
     * Set while a like or unlike request is in flight and cleared in its onFinish, so taps made
     * before the answer arrives are ignored.
     */
    private boolean isClickedRecently=false;
    private TextView commentCount;

    /**
     * Starts both loads right away and sets up the send button; header views only get their values
     * later, in init, after GetActivityTask succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The id comes from the launching Intent's extras; it is sent as a string with every
        // request this screen makes.
        int activityId=getIntent().getExtras().getInt("activity_id");
        View activityHeader=getLayoutInflater().inflate(R.layout.comment_list_header, null);
        progressBar=(SmoothProgressBar) findViewById(R.id.progres_bar);
        lv = (ListView) findViewById(R.id.listView);
        // The header is added before setAdapter runs below, so it scrolls with the comments as
        // list row 0.
        lv.addHeaderView(activityHeader);
        edtMesssage = (EditText) findViewById(R.id.edtMessage);

        name=(TextView) activityHeader.findViewById(R.id.lbl_challangeName);
        time=(TextView) activityHeader.findViewById(R.id.txt_activity_record_time);
        activity_time=(TextView) activityHeader.findViewById(R.id.txt_activity_time);
        activity_distance=(TextView) activityHeader.findViewById(R.id.txt_activity_distance);
        activity_speed=(TextView) activityHeader.findViewById(R.id.txt_activity_speed);
        activity_body=(TextView) activityHeader.findViewById(R.id.txt_body);
        avatar=(ImageView) activityHeader.findViewById(R.id.imgUser);
        btnLike=(TextView) activityHeader.findViewById(R.id.btn_like);
        likeCount=(TextView) activityHeader.findViewById(R.id.like_count);
        commentCount=(TextView) activityHeader.findViewById(R.id.comment_count);


        // On a missing or failed response, init is never called, so the header keeps its layout
        // defaults and the like button gets no handler.
        GetActivityTask task=new GetActivityTask(this) {
            @Override
            protected void onFinish(ActivityDetailResponse result) {
                if(result!=null&&result.status){
                    init(result.data);
                }
            }
        };
        task.execute(new PairData("user", Prefs.getInstance(this).getString("u_token")),new PairData("activity_id", "" + activityId));


        // A one-element array gives the anonymous tasks a final reference they can reach; the
        // element itself is never replaced, so the tasks and the list share one adapter.
        final CommentAdapter[] mAdaptor = {new CommentAdapter(this, this)};
        CommentListTask cmtListTask=new CommentListTask(this) {
            @Override
            protected void onFinish(CommentBean result) {
                if(result!=null&&result.status){
                    for(CommentBean.Comments resul:result.data){
                        mAdaptor[0].addItem(resul);
                    }
                    // Runs after the comments are appended, so the list moves down toward the end
                    // of the newly loaded comments.
                    lv.smoothScrollToPosition(mAdaptor[0].getCount()-1);
                }
            }
        };
        cmtListTask.execute(new PairData("user", Prefs.getInstance(this).getString("u_token")),new PairData("activity_id", ""+activityId));
        lv.setAdapter(mAdaptor[0]);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageButton btnSend=(ImageButton)findViewById(R.id.btnSendMessage);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blank or whitespace-only input sends nothing and leaves the field as typed.
                if(!TextUtils.isEmpty(edtMesssage.getText().toString().trim())){
                    CommentActivityTask task=new CommentActivityTask(CommentsAndLikesActivity.this) {
                        @Override
                        protected void onFinish(BooleanResponse result) {
                            if(result!=null&&result.status){
                                // After a successful post, the whole comment list is fetched again
                                // instead of appending the new comment locally, so the shown list
                                // matches the server's order.
                                new CommentListTask(CommentsAndLikesActivity.this) {
                                    @Override
                                    protected void onFinish(CommentBean result) {
                                        if(result!=null&&result.status){
                                            // Cleared first, because addItem appends; without
                                            // this, every old comment would show twice.
                                            mAdaptor[0].clearAdaptor();
                                            for(CommentBean.Comments resul:result.data){
                                                mAdaptor[0].addItem(resul);
                                            }
                                            // Only the local counter moves. If a refetch fails
                                            // after a successful post, the count stays one lower
                                            // than the server's.
                                            cmtCount++;
                                            commentCount.setText(""+cmtCount);
                                            lv.setAdapter(mAdaptor[0]);
                                            // The scroll is posted so it runs after the list has
                                            // laid out the rows from the new adapter.
                                            lv.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lv.smoothScrollToPosition(mAdaptor[0].getCount()-1);

                                                }
                                            });
                                        }
                                   }
                                }.execute(new PairData("user", Prefs.getInstance(CommentsAndLikesActivity.this).getString("u_token")),new PairData("activity_id",""+getIntent().getIntExtra("activity_id", 0)));
                            }
                        }
                    };
                    // Newlines become spaces and the text is trimmed, so a comment typed as "a\nb
                    // " is sent as "a b".
                    task.execute(new PairData("user", Prefs.getInstance(CommentsAndLikesActivity.this).getString("u_token")),new PairData("activity_id",""+activityId),new PairData("comment", edtMesssage.getText().toString().trim().replace('\n', ' ')));
                    // The field is cleared as soon as the request starts, not when it succeeds, so
                    // a failed post loses the typed text.
                    edtMesssage.setText("");
                }
            }
        });

    }


    /**
     * super finishes this screen, then MainActivity is started as a new launch rather than being
     * returned to.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent inte=new Intent(this,MainActivity.class);
        startActivity(inte);
    }



    /**
     * Fills the header from the server's details and binds the avatar and like handlers to mStats.
     * The like handlers then change mStats.like_count and is_liked directly, so those fields stay
     * the source of truth for the next tap.
     */
    private void init(final ActivityBean mStats) {
        if(mStats.user_avatar!=null) {
            // The image path is built from the screen density type and the avatar name, and the
            // placeholder shows until Picasso finishes loading it.
            Picasso.with(this)
                    .load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(this).getDensityType() + "/avatar/" + mStats.user_avatar)
                    .placeholder(getResources().getDrawable(R.drawable.ic_person_add_white_24dp))
                    .into(avatar);
        }else{
            // With no avatar, gender 1 selects the male drawable, and every other value selects
            // the female one.
            avatar.setImageDrawable(mStats.user_gender==1?getResources().getDrawable(R.drawable.ic_male_avatar):getResources().getDrawable(R.drawable.ic_female_avatar));
        }
        likeCount.setText(""+mStats.like_count);
        commentCount.setText("" + mStats.comment_count);
        cmtCount=mStats.comment_count;

        name.setText(mStats.username);
        time.setText(TimeUtil.getRelativeTime(mStats.submit_date));
        activity_time.setText(mStats.time);
        activity_speed.setText(UnitConverter.getInstance(this).convertAvgSpeed(mStats.avg_speed));
        activity_distance.setText(UnitConverter.getInstance(this).convertDistance(mStats.distance));
        // The body view only becomes visible for non-empty text; an empty body leaves it at its
        // layout visibility.
        if(!mStats.body.equals("")) {
            activity_body.setVisibility(View.VISIBLE);
            activity_body.setText(mStats.body);
        }
        // A positive is_liked switches the label to unlike; otherwise the layout's default label
        // stays.
        if(mStats.is_liked>0){
            btnLike.setText(getString(R.string.unlike));
        }

        // Button actions
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i= new Intent(CommentsAndLikesActivity.this, MainActivity.class);
                i.putExtra("type", TypeUtil.SHOW_PROFILE);
                i.putExtra("user_id",mStats.user_id);
                startActivity(i);
            }
        });
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the flag and setClickable(false) block repeat taps; each onFinish restores
                // both, whether or not the request succeeded.
                if(!isClickedRecently){

                    btnLike.setClickable(false);
                    btnLike.setBackground(getResources().getDrawable(R.drawable.button_clicked_state));

                    // The branch is chosen from mStats.is_liked, not from the label. For example,
                    // with is_liked 0 and like_count 4, a successful like shows 5 and sets
                    // is_liked to 1, so the next tap takes the unlike branch.
                    if(mStats.is_liked<1){
                        isClickedRecently=true;
                        LikeActivityTask task=new LikeActivityTask(CommentsAndLikesActivity.this) {
                            @Override
                            protected void onFinish(BooleanResponse result) {
                                if (result != null && result.status) {

                                    btnLike.setText(getString(R.string.unlike));
                                    // The count is changed locally by one and not re-read from the
                                    // server.
                                    mStats.like_count++;
                                    likeCount.setText("" + mStats.like_count);
                                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(btnLike);
                                    mStats.is_liked=1;
                                }
                                // These lines sit outside the status check, so a failed request
                                // re-enables the button while leaving the label and count
                                // unchanged.
                                btnLike.setClickable(true);
                                btnLike.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                isClickedRecently=false;
                            }
                        };
                        task.execute(new PairData("user", Prefs.getInstance(CommentsAndLikesActivity.this).getString("u_token")), new PairData("activity_id", "" + mStats.id));
                    }else{

                        isClickedRecently=true;
                        UnlikeActivityTask task=new UnlikeActivityTask(CommentsAndLikesActivity.this) {
                            @Override
                            protected void onFinish(BooleanResponse result) {
                                if (result != null && result.status) {
                                    btnLike.setText(getString(R.string.like));
                                   YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(btnLike);
                                    // Mirrors the like branch: for example, 5 becomes 4 and
                                    // is_liked returns to 0 on success.
                                    mStats.like_count--;
                                    likeCount.setText(""+mStats.like_count);
                                    mStats.is_liked=0;
                                }
                                btnLike.setClickable(true);
                                btnLike.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                isClickedRecently=false;
                            }
                        };
                        task.execute(new PairData("user", Prefs.getInstance(CommentsAndLikesActivity.this).getString("u_token")),new PairData("activity_id",""+mStats.id));
                    }

                }
            }
        });
    }

    /**
     * Opens a dark dialog listing who liked the activity. The local lv here is a new list for the
     * dialog and hides the comments list field of the same name.
     */
    public void onLikesClicked(View v){
        ListView lv=new ListView(this);
        lv.setClickable(true);
        lv.setDividerHeight(1);
        final PersonAdapter[] mAdaptor = {new PersonAdapter(this, this)};
        LikeListTask likeListTask=new LikeListTask(this) {
            @Override
            protected void onFinish(UserListResponse result) {
                if(result!=null&&result.status){
                    for(BasicProfileData resul:result.data){
                        mAdaptor[0].addItem(resul);
                    }
                    // Runs only after the likers have been added, so
                    // ListViewHelper.setListViewHeight works on the filled list.
                    ListViewHelper.setListViewHeight(lv);
                }
            }
        };
        likeListTask.execute(new PairData("user", Prefs.getInstance(this).getString("u_token")),new PairData("activity_id",""+getIntent().getIntExtra("activity_id", 0)));
        lv.setAdapter(mAdaptor[0]);

        // The dialog is shown right away, while LikeListTask is still running; its list fills in
        // when the task finishes.
        new MaterialDialog.Builder(this)
                .title(R.string.liked_by)
                .customView(lv, false)
                .theme(Theme.DARK)
                .build()
                .show();
    }

    /**
     * Tasks may call this off the main thread, so the view changes are posted with runOnUiThread.
     */
    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is set to GONE only in onAnimationEnd, so the fade-out stays visible
                // before the bar leaves the layout; the other three listener methods do nothing.
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));

            }
        });


    }

    /**
     * Task messages, HTTP errors and task exceptions produce no output on this screen.
     */
    @Override
    public void showToast(String msg) {

    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }

    /**
     * Clears the stored preferences, which hold the u_token sent by every request, and closes the
     * screen.
     */
    @Override
    public void onTokenMismatch() {
        Prefs.getInstance(this).flushPrefs();
        finish();
    }
}
