/*
 * Shows one challenge's details and lets the user join it. Text views are filled at once from the
 * parcelled bean, while a background request fetches the server copy, refreshes the attendee count
 * and then sets up the join button. Joining goes through a confirmation dialog and a second
 * request. On success the local bean and counter are updated in place, and the button becomes a
 * done marker. Colours taken from the loaded background image tint the button and three labels.
 */
package com.cydelin.paxira;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.asynctask.AcceptChallengeTask;
import com.cydelin.paxira.asynctask.SingleChallengeTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.ChallengeBean;
import com.cydelin.paxira.bean.ChallengeResponse;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.UnitConverter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ChallengeDetailActivity extends ActionBarActivity {
    /**
     * Starts as the parcelled "challenge" extra, which may be null, and is replaced by the server
     * copy when SingleChallengeTask succeeds. initJoinButton and the accept request both read
     * whichever copy is current at that moment.
     */
    private ChallengeBean challengeBean;
    private TextView      challengerCount;
    private FloatingActionButton fab;
    /**
     * Maps the server's order_by key to the case number used by the goal switch in onCreate. Only
     * the seven keys put below are present.
     */
    private HashMap<String, Integer> succesTypeHash;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challange_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        challengeBean = getIntent().getParcelableExtra("challenge");
        final ImageView background = (ImageView) findViewById(R.id.background);
        fab = (FloatingActionButton)findViewById(R.id.fab_join);
        challengerCount = (TextView) findViewById(R.id.challenger_count);
        // The map must be filled before the goal switch runs, because the switch unboxes the value
        // looked up by order_by.
        succesTypeHash = new HashMap<String,Integer>();
        succesTypeHash.put("activity_count",1);
        succesTypeHash.put("total_time",2);
        succesTypeHash.put("total_distance",3);
        succesTypeHash.put("total_climbed",4);
        succesTypeHash.put("total_calories",5);
        succesTypeHash.put("avg_speed",6);
        succesTypeHash.put("avg_pace",7);

        // The server copy replaces challengeBean and is the one initJoinButton reads. The join
        // button is only wired up and made visible after this call succeeds. Without the parcel
        // (as from the notification), the id comes from the "challenge_id" extra.
        new SingleChallengeTask(null){
            @Override
            protected void onFinish(ChallengeResponse result) {
                // A null result and a false status are treated alike. In both cases the count is
                // left unchanged and initJoinButton is never called.
                if(result != null && result.status) {
                    // The count is shown with a trailing space here. After a successful join, the
                    // accept handler rewrites it without one.
                    challengerCount.setText(result.data.attendee_count + " ");
                    challengeBean = result.data;
                    initJoinButton();
                }
            }
        }.execute(new PairData("user", Prefs.getInstance(this).getString("u_token")),new PairData("challenge_id",""+(challengeBean != null ? challengeBean.id : getIntent().getIntExtra("challenge_id", 0))));

        // This block runs right after execute returns, long before the async result arrives. So
        // these views show the parcel's values, not the server copy's.
        if (challengeBean != null) {
            getSupportActionBar().setTitle(challengeBean.name);
            ((TextView) findViewById(R.id.challenge_info)).setText(challengeBean.info);
            ((TextView) findViewById(R.id.challenge_days_left)).setText(TimeUtil.getRelativeTime(challengeBean.finish));
            ((TextView) findViewById(R.id.challenge_fee)).setText(challengeBean.req_point + " pax");
            ((TextView) findViewById(R.id.challenge_reward_text_second)).setText(challengeBean.prize_point + " pax");
            // Cases 1, 2 and 5 show success_value as it stands, followed by a label. Cases 3, 4, 6
            // and 7 parse it as a double and format it through UnitConverter. For example,
            // order_by "total_distance" maps to 3, so "5000" is divided by 1000.0 and 5.0 is
            // passed to convertDistance, with no label added.
            switch(succesTypeHash.get(challengeBean.order_by)){
                case 1:
                    ((TextView) findViewById(R.id.goal)).setText(challengeBean.success_value + " "+getString(R.string.activity_at_total));
                    break;
                case 2:
                    ((TextView) findViewById(R.id.goal)).setText(challengeBean.success_value + " "+getString(R.string.total_time));
                    break;
                case 3:
                    ((TextView) findViewById(R.id.goal)).setText(UnitConverter.getInstance(this).convertDistance(Double.parseDouble(challengeBean.success_value)/1000.0));
                    break;
                case 4:
                    ((TextView) findViewById(R.id.goal)).setText(UnitConverter.getInstance(this).convertHeight(Double.parseDouble(challengeBean.success_value))+ " "+getString(R.string.total_climbed));
                    break;
                case 5:
                    ((TextView) findViewById(R.id.goal)).setText(challengeBean.success_value + " "+getString(R.string.total_calories));
                    break;
                case 6:
                    ((TextView) findViewById(R.id.goal)).setText(UnitConverter.getInstance(this).convertAvgSpeed(Double.parseDouble(challengeBean.success_value))+ " "+getString(R.string.total_avg_speed));
                    break;
                case 7:
                    ((TextView) findViewById(R.id.goal)).setText(UnitConverter.getInstance(this).convertAvgPace(Double.parseDouble(challengeBean.success_value))+ " "+getString(R.string.total_avg_pace));
                    break;
            }
            // The badge needs no callback. The background does, because the palette can only be
            // built once its bitmap is in place.
            Picasso.with(this).load(challengeBean.badge_pic).into((ImageView) findViewById(R.id.challenge_badge));
            Picasso.with(this).load(challengeBean.pic_url).into(background, new Callback() {
                @Override
                public void onSuccess() {
                    // The cast relies on the drawable that Picasso placed in the view being a
                    // BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable)background.getDrawable()).getBitmap();

                        // The palette is computed off the UI thread, and onGenerated applies the
                        // colours afterwards.
                        Palette.generateAsync(bitmap,
                                new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        // The button takes the vibrant swatch and the three labels
                                        // take the light muted swatch. Each falls back to
                                        // accent_green when that swatch is absent.
                                        fab.setColorNormal(palette.getVibrantColor(getResources().getColor(R.color.accent_green)));
                                        ((TextView) findViewById(R.id.feels)).setTextColor(palette.getLightMutedColor(getResources().getColor(R.color.accent_green)));
                                        ((TextView) findViewById(R.id.deadline)).setTextColor(palette.getLightMutedColor(getResources().getColor(R.color.accent_green)));
                                        ((TextView) findViewById(R.id.challengers)).setTextColor(palette.getLightMutedColor(getResources().getColor(R.color.accent_green)));

                                    }
                                });

                }


                @Override
                public void onError() {

                }
            });
        }else {
            int id = getIntent().getExtras().getInt("challenge_id");
        }

    }

    /**
     * Called only after a successful fetch, so challengeBean here is the server copy. If the user
     * has already joined, the button shows the done icon and is not clickable. Otherwise it opens
     * the join dialog. Both branches end by showing the button with a fade-in.
     */
    private void initJoinButton(){
            if(challengeBean.is_attended == 1){
                fab.setIconDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                fab.setClickable(false);
            }else{
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The negative button only dismisses the dialog. The positive button sends
                        // the user token and challenge id to AcceptChallengeTask.
                        new MaterialDialog.Builder(ChallengeDetailActivity.this)
                                .theme(Theme.DARK)
                                .content(getString(R.string.challenge_entry))
                                .positiveText(R.string.accept)
                                .negativeText(R.string.flee)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        new AcceptChallengeTask(null){
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                // On success the count is incremented locally
                                                // instead of being fetched again. Setting
                                                // is_attended to 1 keeps the bean consistent with
                                                // the disabled done button.
                                                if (result != null && result.status) {
                                                    SnackbarManager.show(
                                                            Snackbar.with(ChallengeDetailActivity.this)
                                                                    .text(getString(R.string.challenge_accepted))
                                                                    .color(getResources().getColor(R.color.defaultSnackbarColor))
                                                                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG));
                                                    challengeBean.attendee_count++;
                                                    challengerCount.setText(challengeBean.attendee_count+"");
                                                    challengeBean.is_attended = 1;
                                                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(challengerCount);
                                                    fab.setIconDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                                                    fab.setClickable(false);
                                                    YoYo.with(Techniques.FadeIn).playOn(fab);
                                                }else{
                                                    // Every failure shows the same requirements message,
                                                    // whether the result is null or the server answered
                                                    // false.
                                                    SnackbarManager.show(
                                                            Snackbar.with(ChallengeDetailActivity.this)
                                                                    .text(getString(R.string.requirements_not_filled))
                                                                    .color(getResources().getColor(R.color.defaultSnackbarColor))
                                                                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG));
                                                }
                                            }
                                        }.execute(new PairData("user", Prefs.getInstance(ChallengeDetailActivity.this).getString("u_token")),new PairData("challenge_id",""+challengeBean.id));
                                    }
                                })
                                .show();

                    }
                });
            }
        // Runs after both branches, so the button appears whether or not the user has already
        // joined.
        fab.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).playOn(fab);


}

    /**
     * Returns true without inflating anything here, so the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
