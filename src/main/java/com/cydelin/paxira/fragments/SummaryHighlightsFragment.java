/*
 * Shows one recorded activity: a static route map with start and finish flags, the poster's name,
 * avatar, post time and text, detail figures, elevation, achievements, and like and comment
 * counts. Data arrives through setActivityBeanAndMap, setStats or setMap, which store their
 * argument and draw it only once the view is inflated and the fragment is attached; onCreateView
 * then replays whatever was stored. Clicks all go through one onClick switch: the like label runs
 * a like or unlike task and updates the count on success, the count labels open dialogs that list
 * tasks fill, and the map and comment label start other activities. The host, cast in onAttach,
 * supplies resources, navigation and the task listener, and the fragment forwards its lifecycle
 * calls to the MapView.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.CommentsAndLikesActivity;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.MapActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.AchievementAdaptor;
import com.cydelin.paxira.adapters.BasicPersonAdapter;
import com.cydelin.paxira.adapters.CommentAdapter;
import com.cydelin.paxira.asynctask.CommentListTask;
import com.cydelin.paxira.asynctask.LikeActivityTask;
import com.cydelin.paxira.asynctask.LikeListTask;
import com.cydelin.paxira.asynctask.UnlikeActivityTask;
import com.cydelin.paxira.bean.AchievementBean;
import com.cydelin.paxira.bean.ActivityBean;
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

import java.util.List;

public class SummaryHighlightsFragment extends PaxRegularChildFragment implements View.OnClickListener {

    /**
     * Created in onCreateView; the lifecycle overrides below call it without a null check, so they
     * rely on the view having been created.
     */
    private MapView mapView;
    /**
     * Set only when a route has more than two points, and read later in the map-loaded callback to
     * frame the camera.
     */
    private LatLngBounds bounds;
    /**
     * Route kept so onCreateView can draw it if it arrived before the view existed, and passed
     * whole to MapActivity when the map is tapped.
     */
    private PolylineOptions pl;
    /**
     * Root view, null until onCreateView; every setter checks it before touching widgets.
     */
    private View v;
    /**
     * The bean that click handlers read; a successful like or unlike changes its like_count and
     * is_liked in place.
     */
    private ActivityBean mStats;
    private MainActivity mainActivity;
    private TextView lblUserName;
    private TextView lblRecordTime;
    private TextView lblBody;
    private TextView lblLike;
    private TextView lblComment;
    private TextView lbllCount;
    private TextView lblcCount;
    /**
     * The bean that onCreateView replays; written by setActivityBeanAndMap and again by
     * setDetailedStats.
     */
    private ActivityBean activityBean;
    private TaskListener mTaskListener;
    /**
     * True while a like or unlike request is running, so a second tap cannot start a second
     * request before the first onFinish resets it.
     */
    private boolean isClickedRecently = false;

    /**
     * Both values are stored before being applied. setStats and setMap do nothing until the
     * view exists, and onCreateView replays them from pl and activityBean.
     */
    public void setActivityBeanAndMap(ActivityBean ac, PolylineOptions pl) {
        activityBean = ac;
        this.pl = pl;
        setStats(ac);
        setMap(pl);
    }

    @Override
    public int getLayoutID() {
        return R.layout.summary_highlights;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.summary_highlights);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskListener = (TaskListener) activity;
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        v = inflater.inflate(R.layout.summary_highlights, container, false);

        mapView = (MapView) v.findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before its map is used on the next
        // lines.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setCompassEnabled(false);
        // Gestures are off so the map stays a fixed preview; opening the full map goes through the
        // click listener on the mapviewclick view instead.
        mapView.getMap().getUiSettings().setAllGesturesEnabled(false);
        MapsInitializer.initialize(mainActivity);
        v.findViewById(R.id.mapviewclick).setOnClickListener(this);
        init();
        // Replays values that setActivityBeanAndMap stored while the view was still null, when
        // setStats and setMap returned without drawing.
        if (pl != null) {
            setMap(pl);
        }
        if (activityBean != null) {
            setStats(activityBean);
        }
        return v;
    }

    private void init() {
        lblUserName = (TextView) v.findViewById(R.id.lbl_challangeName);
        lblRecordTime = (TextView) v.findViewById(R.id.lblRecordTime);
        lblBody = (TextView) v.findViewById(R.id.txt_body);
        lblComment = (TextView) v.findViewById(R.id.txtCommentCount);
        lblLike = (TextView) v.findViewById(R.id.txtLike);
        lblcCount = (TextView) v.findViewById(R.id.comment_count);
        lbllCount = (TextView) v.findViewById(R.id.like_count);
        v.findViewById(R.id.txtLike).setOnClickListener(this);
        lblComment.setOnClickListener(this);
        v.findViewById(R.id.like_count).setOnClickListener(this);
        v.findViewById(R.id.comment_count).setOnClickListener(this);
    }

    @Override
    public String getTag(String tag) {
        // Returns the same constant whatever argument is passed.
        return "summary_highlights_fragment";
    }

    /**
     * mStats is stored even when nothing can be drawn yet, so click handlers have data as soon as
     * this runs.
     */
    public void setStats(ActivityBean stats) {
        mStats = stats;
        if (stats != null && v != null && isAdded()) {
            lblUserName.setText(stats.username);
            lbllCount.setText(stats.like_count + "");
            lblcCount.setText(stats.comment_count + "");
            setDetailedStats(stats);
            // Any value above zero counts as liked; otherwise the label keeps the text it already
            // has.
            if (stats.is_liked > 0) {
                lblLike.setText(mainActivity.getString(R.string.unlike));
            }
            if (stats.submit_date != null) {
                lblRecordTime.setText(TimeUtil.getRelativeTime(stats.submit_date));
            }
            // The body label is made visible only for non-empty text, so an empty body leaves it
            // in its layout state.
            if (!stats.body.equals("")) {
                lblBody.setVisibility(View.VISIBLE);
                lblBody.setText(stats.body);
            }
            ImageView avatar = (ImageView) v.findViewById(R.id.imgUser);
            // The avatar path includes the screen density bucket from ScreenCalculator;
            // user_gender 1 picks the male placeholder and any other value the female one, both
            // while loading and when there is no avatar.
            if (stats.user_avatar != null && isAdded()) {
                Picasso.with(mainActivity).load("http://media.example/api/cdn/img/" + new ScreenCalculator(mainActivity).getDensityType() + "/avatar/" + stats.user_avatar).placeholder(stats.user_gender == 1 ? mainActivity.getResources().getDrawable(R.drawable.ic_male_avatar) : mainActivity.getResources().getDrawable(R.drawable.ic_female_avatar)).into(avatar);
            } else {
                avatar.setImageDrawable(stats.user_gender == 1 ? mainActivity.getResources().getDrawable(R.drawable.ic_male_avatar) : mainActivity.getResources().getDrawable(R.drawable.ic_female_avatar));
            }
            avatar.setOnClickListener(this);
        }
    }


    /**
     * The Parcelable must be a PolylineOptions; nothing is drawn while the view is missing or the
     * fragment is detached.
     */
    public void setMap(Parcelable parcelable) {
        if (parcelable != null && v != null && isAdded()) {
            PolylineOptions pl = (PolylineOptions) parcelable;
            // The colour is set on the object that was passed in, so the stored pl field, which is
            // the same object when called from setActivityBeanAndMap, carries it on to MapActivity
            // too.
            pl.color(getResources().getColor(R.color.map_path_color));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            mapView.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // With at least one point, flags go on the first and last points; a single-point route
            // gets both flags on that one spot.
            if (pl.getPoints().size() != 0) {
                if (mapView != null) {
                    mapView.getMap().addMarker(new MarkerOptions().position(pl.getPoints().get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_start)));
                    mapView.getMap().addMarker(new MarkerOptions().position(pl.getPoints().get(pl.getPoints().size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_finish)));
                }

                for (LatLng latLng : pl.getPoints()) {
                    builder.include(latLng);
                }
                // The line and the bounds need more than two points: a 3-point route gets flags on
                // points 0 and 2, a drawn line and a camera fit, while a 2-point route gets only
                // the two flags and no camera move.
                if (pl.getPoints().size() > 2) {
                    bounds = builder.build();
                    if (mapView != null) {
                        mapView.getMap().addPolyline(pl);
                    }
                }
            }
            if (mapView != null) {
                // The camera is moved only after the map has loaded, because a bounds update with
                // padding alone needs the map to have been laid out.
                mapView.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (mapView != null && bounds != null && isAdded()) {
                            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getInteger(R.integer.MAP_BOUNDS_MARGIN)));
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle events passed to it; these four overrides do that for
        // resume, pause, destroy and low memory.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(View view) {
        // Route taps go by view id; the avatar, both counts, the map and the like and comment
        // labels all use this one listener.
        switch (view.getId()) {
            case R.id.imgUser:
                if (mStats != null) {
                    mainActivity.showUserProfile(mStats.user_id);
                }
                break;
            case R.id.like_count:
                showLikes();
                break;
            case R.id.comment_count:
                showComments();
                break;
            case R.id.mapviewclick:
                if (pl != null) {
                    Intent mapActivity = new Intent(mainActivity, MapActivity.class);
                    mapActivity.putExtra("mapOptions", pl);
                    mainActivity.startActivity(mapActivity);
                }
                break;

            case R.id.txtLike:
                // Starts a request only when none is running; is_liked below 1 sends a like,
                // anything else an unlike.
                if (!isClickedRecently && mStats != null) {
                    if (mStats != null) {
                        if (mStats.is_liked < 1) {
                            isClickedRecently = true;
                            // On success, for example like_count 4 and is_liked 0, the count
                            // becomes 5, the label reads unlike and is_liked becomes 1; on failure
                            // nothing changes.
                            new LikeActivityTask(mTaskListener) {
                                @Override
                                protected void onFinish(BooleanResponse result) {
                                    if (result != null && result.status) {
                                        lblLike.setBackground(mainActivity.getResources().getDrawable(R.drawable.button_selector));
                                        mStats.like_count++;
                                        lblLike.setText(mainActivity.getString(R.string.unlike));
                                        lbllCount.setText(mStats.like_count + "");
                                        YoYo.with(Techniques.FadeIn).duration(mainActivity.getResources().getInteger(R.integer.fade_duration)).playOn(lblLike);
                                        mStats.is_liked = 1;
                                    }
                                    // Runs whether or not the request succeeded, so the label can
                                    // be tapped again after a failure.
                                    lblLike.setClickable(true);
                                    isClickedRecently = false;
                                }
                            }.execute(new PairData("user", Prefs.getInstance(mainActivity).getString("u_token")), new PairData("activity_id", mStats.id + ""));

                        } else {
                            isClickedRecently = true;
                            new UnlikeActivityTask(mTaskListener) {
                                @Override
                                protected void onFinish(BooleanResponse result) {
                                    if (result != null && result.status) {
                                        lblLike.setBackground(mainActivity.getResources().getDrawable(R.drawable.button_selector));
                                        lblLike.setText(mainActivity.getString(R.string.like));
                                        YoYo.with(Techniques.FadeIn).duration(mainActivity.getResources().getInteger(R.integer.fade_duration)).playOn(lblLike);
                                        mStats.like_count--;
                                        lbllCount.setText(mStats.like_count + "");
                                        mStats.is_liked = 0;
                                    }
                                    lblLike.setClickable(true);
                                    isClickedRecently = false;
                                }
                            }.execute(new PairData("user", Prefs.getInstance(mainActivity).getString("u_token")), new PairData("activity_id", mStats.id + ""));
                        }
                    }
                    // These two lines run right after the request is started, locking the label
                    // and showing the pressed background until onFinish restores them.
                    lblLike.setClickable(false);
                    lblLike.setBackground(mainActivity.getResources().getDrawable(R.drawable.button_clicked_state));
                }
                break;
            case R.id.txtCommentCount:
                if (mStats != null) {
                    // Passes the id and the whole bean, under data, to the comments screen.
                    Intent intent = new Intent(mainActivity, CommentsAndLikesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activity_id", mStats.id);
                    bundle.putSerializable("data", mStats);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showComments() {
        // Does nothing when there are no comments, so an empty dialog is never opened.
        if (mStats != null && mStats.comment_count > 0) {
            final CommentAdapter mAdaptor = new CommentAdapter(mainActivity, mTaskListener);
            // The dialog gets the same adapter before the request ends; rows are added to it as
            // the result comes back in onFinish.
            new CommentListTask(mTaskListener) {
                @Override
                protected void onFinish(CommentBean result) {
                    if (result != null) {
                        if (result.status) {
                            for (CommentBean.Comments comments : result.data) {
                                mAdaptor.addItem(comments);
                            }
                        }
                    }
                }
            }.execute(new PairData("user", Prefs.getInstance(mainActivity).getString("u_token")), new PairData("activity_id", mStats.id + ""));
            final MaterialDialog dialog = new MaterialDialog.Builder(mainActivity).title(R.string.comments).adapter(mAdaptor, null).theme(Theme.DARK).build();
            dialog.show();
            final ListView listView = dialog.getListView();
            if (listView != null) {
                // Tapping a comment closes the dialog and opens the comments screen for that
                // comment's activity_id.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        Intent commentIntent = new Intent(mainActivity, CommentsAndLikesActivity.class);
                        commentIntent.putExtra("activity_id", ((CommentBean.Comments) listView.getItemAtPosition(position)).activity_id);
                        mainActivity.startActivity(commentIntent);
                    }
                });
            }
        }
    }


    private void showLikes() {
        // Does nothing when like_count is zero or negative.
        if (mStats != null && mStats.like_count > 0) {
            final BasicPersonAdapter mAdaptor = new BasicPersonAdapter(mainActivity);
            new LikeListTask(mTaskListener) {
                @Override
                protected void onFinish(UserListResponse result) {
                    if (result != null && result.status) {
                        for (BasicProfileData profile : result.data) {
                            mAdaptor.addItem(profile);
                        }
                    }

                }
            }.execute(new PairData("user", Prefs.getInstance(mainActivity).getString("u_token")), new PairData("activity_id", mStats.id + ""));
            // Built first and shown last, so the row listener is set before the dialog appears;
            // tapping a person opens MainActivity on that user's profile.
            final MaterialDialog dialog = new MaterialDialog.Builder(mainActivity).title(R.string.liked_by).adapter(mAdaptor, null).theme(Theme.DARK).build();
            final ListView listView = dialog.getListView();
            if (listView != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        Intent i = new Intent(mainActivity, MainActivity.class);
                        i.putExtra("type", TypeUtil.SHOW_PROFILE);
                        i.putExtra("user_id", ((BasicProfileData) listView.getItemAtPosition(position)).id);
                        mainActivity.startActivity(i);
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Writes activityBean even when the view is missing, so onCreateView can draw it later; a
     * cycle_count of 0 shows the tire-size-not-set text instead of the number.
     */
    public void setDetailedStats(ActivityBean stats) {
        activityBean = stats;
        if (v != null && stats != null && isAdded()) {
            ((TextView) v.findViewById(R.id.summary_time)).setText(stats.time);
            ((TextView) v.findViewById(R.id.summary_distance)).setText(UnitConverter.getInstance(mainActivity).convertDistance(stats.distance));
            ((TextView) v.findViewById(R.id.summary_avg_speed)).setText(UnitConverter.getInstance(mainActivity).convertAvgSpeed(stats.avg_speed));
            ((TextView) v.findViewById(R.id.summary_avg_pace)).setText(UnitConverter.getInstance(mainActivity).convertAvgPace(stats.avg_pace));
            ((TextView) v.findViewById(R.id.summary_cycle_count)).setText(stats.cycle_count == 0 ? getString(R.string.tiresize_notset) : stats.cycle_count + "");
            ((TextView) v.findViewById(R.id.summary_carbon_emission)).setText(stats.carbon_emission + " g");
            ((TextView) v.findViewById(R.id.summary_weather)).setText(UnitConverter.getInstance(mainActivity).convertWeatherDegree(stats.temperature));
            // Elevation is filled in only when ascent and descent are both non-zero, so an ascent
            // of 120 with a descent of 0 leaves those fields untouched.
            if (stats.ascent != 0 && stats.descent != 0) {
                setElevation(stats.ascent, stats.descent, stats.calorie);
            }
            setAchievements(stats.achievements);

        }

    }


    /**
     * Uses v with no null check, so it relies on the caller having checked the view, as
     * setDetailedStats does.
     */
    public void setElevation(double ascent, double descent, double calorie) {
        final TextView summaryAscent = (TextView) v.findViewById(R.id.summary_ascent);
        final TextView summaryDescent = (TextView) v.findViewById(R.id.summary_descent);
        final TextView summaryCalories = (TextView) v.findViewById(R.id.summary_calories);
        summaryAscent.setText(UnitConverter.getInstance(mainActivity).convertHeight(ascent));
        summaryDescent.setText(UnitConverter.getInstance(mainActivity).convertHeight(descent));
        // Two decimals in the default locale, so a calorie value of 153.456 shows as 153.46 kcal.
        summaryCalories.setText(String.format("%.2f", calorie) + " kcal");
        YoYo.with(Techniques.FadeOut).
                duration(300).playOn(v.findViewById(R.id.cp_ascent));
        YoYo.with(Techniques.FadeOut).
                duration(300).playOn(v.findViewById(R.id.cp_calorie));
        // All three placeholders fade out, but only the end of the cp_descent fade shows the three
        // value views and fades them in.
        YoYo.with(Techniques.FadeOut).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Exceptions here are caught and ignored, so a getResources call after the
                // fragment has detached does not crash the animation callback.
                try {
                    summaryAscent.setVisibility(View.VISIBLE);
                    summaryDescent.setVisibility(View.VISIBLE);
                    summaryCalories.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(summaryAscent);
                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(summaryDescent);
                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(summaryCalories);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(v.findViewById(R.id.cp_descent));
    }


    /**
     * A null or empty list leaves the earned section in its layout state; it also uses v without
     * checking, relying on setDetailedStats to have checked it.
     */
    public void setAchievements(List<AchievementBean> achievements) {
        if (achievements != null && achievements.size() > 0) {
            AchievementAdaptor mAdaptor = new AchievementAdaptor(mainActivity);
            ListView listView = (ListView) v.findViewById(R.id.achievementList);
            mAdaptor.addItem(achievements);
            listView.setAdapter(mAdaptor);
            ListViewHelper.setListViewHeight(listView);
            View container = v.findViewById(R.id.earned);
            container.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(container);
        }
    }
}
