/*
 * Shows one user's activity feed as a pull-to-refresh list, with a profile header and follow
 * controls above it. onCreateView inflates the list, the header and a progress footer. It then
 * fills the adapter from a stored first-page response, or starts a FeedTask for the first page.
 * Scrolling to the end appends older items, keyed by the adapter's oldest item ID, and a pull
 * inserts newer ones, keyed by its newest item ID. All three loads check and set the shared
 * isRefreshing flag, so a new load is not started while another is in flight. The header is filled
 * from a ProfileBean, which can arrive before or after the view exists, through init, setUserInfo
 * and setFollowButton.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import assets.RoundedImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cydelin.paxira.R;
import com.cydelin.paxira.SettingsProfileLayout;
import com.cydelin.paxira.adapters.ActivityAdapter;
import com.cydelin.paxira.asynctask.FeedTask;
import com.cydelin.paxira.asynctask.FollowTask;
import com.cydelin.paxira.asynctask.UnfollowTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.ActivityScreenResponse;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.listener.RecordStatsInterface;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.squareup.picasso.Picasso;

public class ProfileHistoryFragment extends PaxRegularChildFragment {

    private SwipeRefreshLayout swipe;
    private ListView listView;
    private ActivityAdapter activityAdapter;
    /**
     * True from the start of any FeedTask here until its onFinish; the initial load, the scroll
     * load and the pull refresh each check it before sending a request.
     */
    private boolean isRefreshing=false;
    /**
     * Set when a follow request starts and cleared when it finishes, so repeated taps do not send
     * more follow requests.
     */
    private boolean isClickedRecently = false;

    /**
     * Saved first-page response; if it is already set when onCreateView runs, the list is refilled
     * from it without a new request.
     */
    private ActivityScreenResponse activityScreenResponse;
    private Context aContext;
    private TaskListener mTaskListener;

    private View header;
    private RecordStatsInterface rsi;

    private RoundedImageView profileImage;
    private TextView userLocation,userName, userFollowersCount, userFollowingCount;
    private int userID;
    private FloatingActionButton btn_follow;
    /**
     * Header data, null until setProfileBean is called; setUserInfo and setFollowButton
     * dereference it, so they run only once it is set.
     */
    private ProfileBean profile;

    //store the last visible item
    private int preLast;

    /**
     * The host activity must implement both TaskListener and RecordStatsInterface, otherwise these
     * casts throw ClassCastException; it also serves as the context for inflation and preferences.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskListener = (TaskListener) activity;
        aContext = activity;
        rsi = (RecordStatsInterface) activity;
    }

    /**
     * Returns 0 because the view is inflated directly in onCreateView.
     */
    @Override
    public int getLayoutID() {
        return 0;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.history);
    }

    /**
     * Ignores its argument and always returns the same fixed tag.
     */
    @Override
    public String getTag(String tag) {
        return "profile_history_fragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is the SwipeRefreshLayout, and the ListView inside it holds the header,
        // the feed rows and the footer.
        swipe = (SwipeRefreshLayout) inflater.inflate(R.layout.swipe_list_layout, container, false);
        swipe.setColorSchemeResources(R.color.accent_blue);
        listView = (ListView) swipe.findViewById(R.id.swipe_list);
        header = View.inflate(aContext, R.layout.profile_history_header, null);
        final View footer = View.inflate(aContext, R.layout.listview_footer_progress, null);
        // The footer is added as not selectable and stays hidden except while a first-page or
        // older-page load runs.
        listView.addFooterView(footer, null, false);
        listView.refreshDrawableState();
        footer.setVisibility(View.GONE);

        // The fragment must be created with an arguments Bundle; a missing user_id key yields 0.
        userID = getArguments().getInt("user_id");

        // Must run after header is inflated and userID is read, because init binds views from the
        // header and its click handler uses userID.
        init();

        activityAdapter = new ActivityAdapter(aContext, mTaskListener);
        // Header and footer are added before setAdapter, and both count toward the totalItemCount
        // that onScroll receives.
        listView.addHeaderView(header);
        listView.setAdapter(activityAdapter);

        if(activityScreenResponse==null) {
            if (!isRefreshing) {
                isRefreshing = true;
                footer.setVisibility(View.VISIBLE);
                listView.refreshDrawableState();
                new FeedTask(mTaskListener) {
                    @Override
                    protected void onFinish(ActivityScreenResponse result) {
                        // A null result or a false status leaves the list empty, but the flag and
                        // footer are reset either way so later loads can start.
                        if (result != null && result.status) {
                            activityScreenResponse = result;
                            for (ActivityBean activity : result.data.feeds) {
                                activityAdapter.addItem(activity);
                            }
                        }
                        isRefreshing = false;
                        footer.setVisibility(View.GONE);
                        checkIfEmptyAdaptor(activityAdapter);
                    }
                }.execute(new PairData("type", FeedTask.T_PROFILE), new PairData("user_id", "" + userID), new PairData("user", Prefs.getInstance(aContext).getString("u_token")));
            }
        }else{
            for (ActivityBean activity : activityScreenResponse.data.feeds) {
                activityAdapter.addItem(activity);
            }
            checkIfEmptyAdaptor(activityAdapter);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibileItem, int visibleItemCount, int totalItemCount) {

                //check if the last item is visible or not
                final int lastItem = firstVisibileItem + visibleItemCount;
                // With header, 20 feed rows and footer, totalItemCount is 22; when the first
                // visible item is 15 and 7 are visible, lastItem is 22 and the end has been
                // reached.
                if(lastItem == totalItemCount) {
                    //check if the last item is already known or it is new last item
                    if(preLast!=lastItem && !isRefreshing){
                        //keep the last item
                        preLast = lastItem;
                        //stop the method if there is nothing to load more
                        if(activityAdapter.getOldestItemID() != 0){
                            // preLast is already updated at this point, so if this request fails,
                            // reaching the same end position again does not retry until the item
                            // count changes.
                            isRefreshing = true;
                            footer.setVisibility(View.VISIBLE);
                            // Passes the adapter's oldest item ID as stop; the returned feeds are
                            // appended after the existing rows.
                            new FeedTask(mTaskListener){
                                @Override
                                protected void onFinish(ActivityScreenResponse result) {
                                    if(result!=null && result.status){
                                        for(ActivityBean activity:result.data.feeds){
                                            activityAdapter.addItem(activity);
                                        }
                                    }
                                    isRefreshing= false;
                                    footer.setVisibility(View.GONE);
                                }
                            }.execute(new PairData("user", Prefs.getInstance(aContext).getString("u_token")), new PairData("type", FeedTask.T_PROFILE), new PairData("user_id", ""+userID), new PairData("stop",""+activityAdapter.getOldestItemID()));
                        }
                    }
                }
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while another load runs, so a first-page or older-page request
                // is never overlapped by a refresh.
                if(!isRefreshing){
                    isRefreshing = true;
                    // Sends the newest item ID as start and every current item ID under
                    // activities. Each returned feed is inserted at index 0, so feeds [A, B] end
                    // up with B above A, above the old rows. old_feeds from the response are then
                    // handed to the adapter to update existing entries.
                    new FeedTask(null){
                        @Override
                        protected void onFinish(ActivityScreenResponse result) {
                            if(result!=null && result.status){
                                for(ActivityBean activity:result.data.feeds){
                                    activityAdapter.addItem(0,activity);
                                }
                                activityAdapter.updateOldActivities(result.data.old_feeds);
                            }
                            isRefreshing= false;
                            // The spinner is stopped whether the request succeeded or not.
                            swipe.setRefreshing(false);
                        }
                    }.execute(new PairData("token", Prefs.getInstance(aContext).getString("u_token")), new PairData("type", FeedTask.T_PROFILE), new PairData("user_id", ""+userID), new PairData("start", ""+activityAdapter.getNewestItemID()), new PairData("activities", activityAdapter.getItemIDs()));
                }else{
                    // Another load is still running, so this pull sends no request.
                    swipe.setRefreshing(false);
                }
            }
        });
        return swipe;
    }

    /**
     * Runs from onCreateView and again from setProfileBean, so it must tolerate repeats: each call
     * looks up the same header views and replaces their click listeners.
     */
    private void init(){
        header.findViewById(R.id.f_f_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host activity to show the follow and follower lists for this profile's
                // user.
                rsi.setFollowFollowerLayout(userID);
            }
        });
        btn_follow = (FloatingActionButton) header.findViewById(R.id.img_follow);
        profileImage = (RoundedImageView) header.findViewById(R.id.imgUser);
        userName = (TextView) header.findViewById(R.id.lbl_challangeName);
        userLocation = (TextView) header.findViewById(R.id.lbl_user_location);
        userFollowersCount = (TextView) header.findViewById(R.id.lbl_followers_count);
        userFollowingCount = (TextView) header.findViewById(R.id.lbl_following_count);
        if(profile!=null){
            setUserInfo();
            setFollowButton();
        }
    }
    /**
     * Picks the button's look from the profile. The viewer's own profile (u_id) gets an edit icon,
     * is_followed 1 gets a check icon and is_followed 0 gets an add icon. Any other value leaves
     * the current icon. The click handler reads profile again at click time, so it follows state
     * changes made by the follow and unfollow callbacks.
     */
    public void setFollowButton(){
        if(profile.data.basic.id == Prefs.getInstance(getActivity()).getInt("u_id")){
            btn_follow.setIconDrawable(getResources().getDrawable(R.drawable.ic_edit_white_24dp));
            btn_follow.setColorNormal(getResources().getColor(R.color.accent_blue_grey));
        }else if(profile.data.basic.is_followed == 1){
            btn_follow.setIconDrawable(getResources().getDrawable(R.drawable.ic_account_check_white_24dp));
            btn_follow.setColorNormal(getResources().getColor(R.color.accent_green));
        }else if(profile.data.basic.is_followed == 0){
            btn_follow.setIconDrawable(getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
            btn_follow.setColorNormal(getResources().getColor(R.color.accent_orange));
        }
        btn_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the viewer's own profile the button opens profile settings instead of
                        // following.
                        if (profile.data.basic.id == Prefs.getInstance(getActivity()).getInt("u_id")) {
                            Intent intent = new Intent(getActivity(), SettingsProfileLayout.class);
                            startActivity(intent);
                        } else if (profile.data.basic.is_followed == 0) {
                            // The flag and setClickable(false) together block repeat taps until
                            // onFinish re-enables the button.
                            if(!isClickedRecently) {
                                isClickedRecently = true;
                                btn_follow.setClickable(false);
                                new FollowTask(mTaskListener) {
                                    @Override
                                    protected void onFinish(BooleanResponse result) {
                                        if (result != null && result.status) {
                                            profile.data.basic.is_followed = 1;
                                            // follower_count follows the change, so 10 followers
                                            // shows 11 after a follow, and the unfollow handler
                                            // shows 10 again.
                                            userFollowersCount.setText("" + (++profile.data.follower_count));
                                            YoYo.with(Techniques.FadeIn).playOn(userFollowersCount);
                                            btn_follow.setIconDrawable(getResources().getDrawable(R.drawable.ic_account_check_white_24dp));
                                            btn_follow.setColorNormal(getResources().getColor(R.color.accent_green));
                                            btn_follow.setClickable(true);
                                            isClickedRecently = false;
                                        } else {
                                            // On failure the button returns to the not-followed
                                            // look, the follower count is left unchanged and an
                                            // error toast is shown.
                                            profile.data.basic.is_followed = 0;
                                            btn_follow.setIconDrawable(getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
                                            btn_follow.setColorNormal(getResources().getColor(R.color.accent_orange));
                                            YoYo.with(Techniques.FadeIn).playOn(userFollowersCount);
                                            btn_follow.setClickable(true);
                                            isClickedRecently = false;
                                            mTaskListener.showToast(getString(R.string.error_happens));
                                        }
                                    }
                                }.execute(new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")), new PairData("follow", "" + profile.data.basic.id));
                            }
                        } else {
                            // Unfollow has no repeat-tap guard. Only a successful result changes
                            // the icon, decrements the count and sets is_followed to 0. A failed
                            // result changes nothing and shows no message.
                            new UnfollowTask(mTaskListener) {
                                @Override
                                protected void onFinish(BooleanResponse result) {
                                    if (result != null && result.status) {
                                        btn_follow.setIconDrawable(getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
                                        btn_follow.setColorNormal(getResources().getColor(R.color.accent_orange));
                                        userFollowersCount.setText("" + (--profile.data.follower_count));
                                        YoYo.with(Techniques.FadeIn).playOn(userFollowersCount);
                                        profile.data.basic.is_followed = 0;
                                        btn_follow.setClickable(true);
                                        isClickedRecently = false;
                                    }
                                }
                            }.execute(new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")), new PairData("follow", "" + profile.data.basic.id));
                        }
                    }
                }
        );
    }
    /**
     * Requires profile to be set and the fragment to be attached, since getActivity supplies the
     * context for preferences, screen density and image loading.
     */
    public void setUserInfo(){
        userName.setText(profile.data.basic.name);
        userLocation.setVisibility(View.VISIBLE);
        userLocation.setText(profile.data.basic.last_location);
        userFollowersCount.setText(""+profile.data.follower_count);
        userFollowingCount.setText(""+ profile.data.following_count);
        // With an avatar name, the image is fetched from a density-specific path with a gender
        // placeholder; gender 1 picks the male drawable and any other value the female one.
        if(profile.data.basic.avatar != null) {
            final String dType = new ScreenCalculator(getActivity()).getDensityType();
            Picasso.with(getActivity())
                    .load("http://api.example/api/cdn/img/" + dType + "/avatar/" + profile.data.basic.avatar)
                    .placeholder(profile.data.basic.gender == 1 ? getActivity().getResources().getDrawable(R.drawable.ic_male_avatar) : getActivity().getResources().getDrawable(R.drawable.ic_female_avatar))
                    .into(profileImage);

        }else{
            Picasso.with(getActivity())
                    .load(profile.data.basic.gender == 1 ? R.drawable.ic_male_avatar : R.drawable.ic_female_avatar)
                    .into(profileImage);
        }
        // Loads the header background, makes the follow counts area and the follow button visible,
        // and fades the whole header in.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView background = (ImageView) header.findViewById(R.id.profile_bg);
                Picasso.with(getActivity()).load(R.drawable.material_bg3).into(background);
                header.findViewById(R.id.f_f_layout).setVisibility(View.VISIBLE);
                header.findViewById(R.id.img_follow).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(header);
                if(userID == 1 || userID == 4){
                    header.findViewById(R.id.dev_badge).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The profile may arrive before or after the view exists. When attached with its header
     * inflated, the header is filled now; otherwise init in onCreateView fills it.
     */
    public void setProfileBean(ProfileBean profile) {
        this.profile = profile;
        // isAdded alone is not enough, because header stays null until onCreateView has run.
        if(isAdded() && header != null){
            init();
        }
    }

    /**
     * Uses the raw adapter's count, which excludes the ListView header and footer. The empty text
     * sits inside the header, so it stays on screen even when there are no feed rows.
     */
    private void checkIfEmptyAdaptor(BaseAdapter adapter){
        if(adapter.getCount() == 0){
            header.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        }else{
            header.findViewById(R.id.emptyText).setVisibility(View.GONE);
        }
    }

}
