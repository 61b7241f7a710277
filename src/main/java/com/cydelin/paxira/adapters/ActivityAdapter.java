/*
 * Backs a scrolling feed of ActivityBean records and draws each one as either a personal workout
 * row or a group announcement row, chosen by the record's team_id. Callers fill and reshape the
 * list through addItem, removeItems, sort and updateOldActivities; addItem also tracks the highest
 * and lowest ids seen. getView binds a row and attaches a fresh click listener that can like or
 * unlike the record, open comments, a profile, a team or a summary, or show who liked or
 * commented. Like callbacks change the shared ActivityBean in place, so new counts survive when
 * the row is redrawn. Some taps cast the Context to MainActivity or ActivitySummaryInterface, so
 * the host must be one of those.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cydelin.paxira.CommentsAndLikesActivity;
import com.cydelin.paxira.GroupAnnouncementCommentsActivity;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.CommentListTask;
import com.cydelin.paxira.asynctask.LikeActivityTask;
import com.cydelin.paxira.asynctask.LikeListTask;
import com.cydelin.paxira.asynctask.UnlikeActivityTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.BasicProfileData;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.CommentBean;
import com.cydelin.paxira.bean.UserListResponse;
import com.cydelin.paxira.listener.ActivitySummaryInterface;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.UnitConverter;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Has four declared view types, but getItemViewType only returns two of them for valid positions,
 * so the list recycles rows within personal and group layouts separately.
 */
public class ActivityAdapter extends BaseAdapter {
    /**
     * Passed unchanged to every like, unlike, like-list and comment-list task started from a row.
     */
    private TaskListener mTaskListener;

    protected Context context;
    /**
     * Holds the same bean objects that the row listeners change after a like or unlike, so counts
     * stay correct when a row is rebound.
     */
    protected List<ActivityBean> data = new ArrayList<ActivityBean>();
    /**
     * 0 means no id seen yet; only addItem updates these two fields, and removeItems, sort and
     * updateOldActivities leave them unchanged.
     */
    private int newestItemID;
    private int oldestItemID;

    /**
     * Values 0 to 3 match getViewTypeCount, which must cover every value getItemViewType can
     * return.
     */
    private static class types {
        public static final int ACTIVITY = 0;
        public static final int ACTIVITY_WITH_ADS = 1;
        public static final int GROUP_ACTIVITY = 2;
        public static final int GROUP_ACTIVITY_WITH_ADS = 3;
    }

    /**
     * The Context is later cast to MainActivity and ActivitySummaryInterface, so it should be an
     * Activity that implements both.
     */
    public ActivityAdapter(Context ctx, TaskListener listener) {
        context = ctx;
        mTaskListener = listener;
    }

    /**
     * Joins the ids in current list order with ";" between them and no trailing separator; for ids
     * 9, 7 and 4 the result is "9;7;4", and an empty list gives "".
     */
    public String getItemIDs() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            stringBuilder.append(data.get(i).id);
            if (i < data.size() - 1)
                stringBuilder.append(";");

        }
        return stringBuilder.toString();
    }

    //sort descending
    public void sort() {
        // Orders by id from highest to lowest; for ids 3, 7 and 5 the list becomes 7, 5, 3.
        Collections.sort(data, new Comparator<ActivityBean>() {

            @Override
            public int compare(ActivityBean lhs, ActivityBean rhs) {
                // A positive value puts lhs after rhs, so larger ids come first.
                return rhs.id - lhs.id;
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Removes each row whose id is in ids and consumes the caller's list as it goes. Each matched
     * id is taken out of ids, so a duplicated id in ids removes one row per occurrence. The loop
     * stops as soon as ids is empty.
     */
    public void removeItems(List<Integer> ids) {
        if (ids == null || ids.size() == 0)
            return;

        for (int i = 0; i < data.size(); i++) {
            // The int id is boxed, so indexOf matches by value against the Integer elements.
            int index = ids.indexOf(data.get(i).id);
            if (index != -1) {
                // index is an int, so this removes by position, which takes out the matched id and
                // not the element equal to index.
                ids.remove(index);
                data.remove(i);
                // the next item moved into this slot, check it again
                i--;
            }

            // Stops early once every requested id has been matched, which saves walking the rest
            // of the feed.
            if (ids.size() == 0) {
                break;
            }
        }


        // Notifies even when nothing matched, so the list always redraws after a non-empty
        // request.
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and widens the newest and oldest id range with this item's id.
     */
    public void addItem(ActivityBean item) {
        data.add(item);
        // Bounds follow ids, not list positions, so they stay correct whichever end the item is
        // added to.
        setFirstAndLastItemID(item);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index, shifting later rows down; an index outside 0 to size throws
     * IndexOutOfBoundsException from the list.
     */
    public void addItem(int index, ActivityBean item) {
        data.add(index, item);
        setFirstAndLastItemID(item);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the fresh bean at the same position for every id already in the list. Ids that are
     * not present are ignored and never added. No change notification is sent here, so the rows
     * show the new values only after a later notifyDataSetChanged.
     */
    public void updateOldActivities(List<ActivityBean> activities) {
        for (ActivityBean newActivity : activities) {

            for (int i = 0; i < data.size(); i++) {
                // Every row with a matching id is replaced, so duplicates in data are all updated.
                if (newActivity.id == data.get(i).id) {
                    data.remove(i);
                    data.add(i, newActivity);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ActivityBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the record's own id widened to long rather than the position.
        return data.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the largest value getItemViewType returns plus one, because ListView
        // uses it to size its recycle bins.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // For a valid position only two types are ever returned. with_ads is always false, so
        // team_id 0 gives ACTIVITY (0) and any other team_id gives GROUP_ACTIVITY (2). Later
        // checks override earlier ones, so only the last matching assignment counts. A position
        // past the end gives AdapterView.ITEM_VIEW_TYPE_IGNORE.
        int viewType = AdapterView.ITEM_VIEW_TYPE_IGNORE;
        // Checks the bounds before getItem so that an out-of-range position does not throw.
        if (position >= this.getCount()) {
            viewType = AdapterView.ITEM_VIEW_TYPE_IGNORE;
        } else {
            boolean with_ads = false;
            boolean is_personal = getItem(position).team_id==0? true : false;

            if (is_personal != false) {
                viewType = types.ACTIVITY_WITH_ADS;
            } else {
                viewType = types.ACTIVITY;
            }

            if (!is_personal) {
                viewType = types.GROUP_ACTIVITY;
            }

            if ((is_personal) && !with_ads) {
                viewType = types.ACTIVITY;
            }
            if ((is_personal) && (with_ads)) {
                viewType = types.ACTIVITY_WITH_ADS;
            }
            if ((!is_personal) && (with_ads)) {
                viewType = types.GROUP_ACTIVITY_WITH_ADS;
            }
        }
        return viewType;
    }

    /**
     * Highest id passed to addItem so far, or 0 if none has been added.
     */
    public int getNewestItemID() {
        return newestItemID;
    }

    /**
     * Lowest id passed to addItem so far; it can still be 0 after a single item, as traced in
     * setFirstAndLastItemID.
     */
    public int getOldestItemID() {
        return oldestItemID;
    }

    /**
     * Widens the range with one id. Starting from 0 and 0, adding 10 sets newest to 10 and copies
     * the old newest (0) into oldest. Adding 8 next then finds oldest still 0 and sets it to 8.
     * Adding 3 then 5 gives newest 3 and oldest 0, and then newest 5 and oldest 3. An id between
     * the two bounds changes nothing.
     */
    private void setFirstAndLastItemID(ActivityBean item) {
        if (item.id > newestItemID) {
            // When the range was still empty, the previous newest becomes the oldest; on the very
            // first item this copies 0.
            if (oldestItemID == 0) {
                oldestItemID = newestItemID;
            }
            newestItemID = item.id;
        } else if (item.id < oldestItemID || oldestItemID == 0) {
            oldestItemID = item.id;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides which layout the row uses; group types share one branch and personal
        // types share the other.
        int type = getItemViewType(position);
        final ActivityBean activity = getItem(position);
        switch (type) {
            case types.GROUP_ACTIVITY:
            case types.GROUP_ACTIVITY_WITH_ADS:
                // A recycled view is reused only if it has the group layout. A null lookup of
                // anno_name is taken to mean it came from the other layout, so a fresh one is
                // inflated.
                if (convertView == null)
                    convertView = View.inflate(context, R.layout.group_announcement_item, null);

                TextView groupName = (TextView) ViewHolder.get(convertView, R.id.anno_name);
                if (groupName == null) {
                    convertView = View.inflate(context, R.layout.group_announcement_item, null);
                    groupName = (TextView) ViewHolder.get(convertView, R.id.anno_name);
                }
                final ImageView groupLogo = (ImageView) ViewHolder.get(convertView, R.id.group_logo);
                TextView announcement = (TextView) ViewHolder.get(convertView, R.id.ann_text);
                TextView announcementDate = (TextView) ViewHolder.get(convertView, R.id.ann_time);
                View container = ViewHolder.get(convertView, R.id.container);

                final TextView groupBtnLike = (TextView) ViewHolder.get(convertView, R.id.activity_btn_like);
                TextView groupBtnComment = (TextView) ViewHolder.get(convertView, R.id.activity_btn_comment);
                final TextView groupLikeCount = (TextView) ViewHolder.get(convertView, R.id.like_count);
                final TextView groupCommentCount = (TextView) ViewHolder.get(convertView, R.id.comment_count);

                if (activity.is_liked > 0) {
                    groupBtnLike.setText(context.getResources().getString(R.string.unlike));
                } else {
                    groupBtnLike.setText(context.getResources().getString(R.string.like));
                }

                if (activity.logo != null) {
                    // Builds the team logo path from ScreenCalculator's density type and the logo
                    // name, showing the bundled logo while it loads and when logo is null.
                    Picasso.with(context).load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/team/" + activity.logo)
                            .placeholder(context.getResources().getDrawable(R.drawable.logo)).into(groupLogo);
                } else {
                    Picasso.with(context).load(R.drawable.logo).into(groupLogo);
                }

                groupName.setText(activity.team_title);
                announcement.setText(activity.body);

                // The submit date is shown relative to now by TimeUtil.
                announcementDate.setText(TimeUtil.getRelativeTime(activity.submit_date));

                groupLikeCount.setText("" + activity.like_count);
                groupCommentCount.setText("" + activity.comment_count);

                // Prefs supplies the u_token that each like and unlike request sends as "user".
                final Prefs pre = Prefs.getInstance(context);

                // A new listener is built on every bind, so its isClickedRecently flag belongs to
                // this binding only and starts false again when the row is redrawn.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    // Guards the like button while a like or unlike request is pending; only
                    // onFinish sets it back to false.
                    boolean isClickedRecently = false;

                    @Override
                    public void onClick(View view) {
                        // Tapping the row body and tapping the comment button both open the
                        // announcement comments screen.
                        switch (view.getId()) {
                            case R.id.container:
                            case R.id.activity_btn_comment:
                                Intent i = new Intent(context, GroupAnnouncementCommentsActivity.class);
                                Bundle b = new Bundle();
                                b.putInt("activity_id",activity.id);
                                // The whole bean travels as a Serializable extra beside its id, so
                                // the comments screen can draw the announcement without another
                                // fetch.
                                b.putSerializable("data", activity);
                                i.putExtras(b);
                                context.startActivity(i);
                                break;
                            case R.id.activity_btn_like:
                                // Taps that arrive while a request is pending skip the network
                                // call entirely.
                                if (!isClickedRecently) {

                                    isClickedRecently = true;
                                    groupBtnLike.setBackground(context.getResources().getDrawable(R.drawable.button_clicked_state));
                                    // is_liked below 1 counts as not liked, so the tap sends a
                                    // like; otherwise it sends an unlike.
                                    if (activity.is_liked < 1) {
                                        groupBtnLike.setClickable(false);
                                        new LikeActivityTask(mTaskListener) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                // The label, the count and is_liked change only when
                                                // the server reports success. A null or failed
                                                // result just restores the button so the user can
                                                // try again.
                                                if (result != null && result.status) {
                                                    groupBtnLike.setText(context.getResources().getString(R.string.unlike));
                                                    activity.like_count++;
                                                    groupLikeCount.setText("" + activity.like_count);
                                                    YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(groupBtnLike);
                                                    activity.is_liked = 1;

                                                }
                                                // Runs whether the request succeeded or not,
                                                // resetting the background, clickability and guard
                                                // flag together.
                                                groupBtnLike.setBackground(context.getResources().getDrawable(R.drawable.button_text_selector));
                                                groupBtnLike.setClickable(true);
                                                isClickedRecently = false;
                                            }
                                        }.execute(new PairData("user", pre.getString("u_token")),
                                                new PairData("activity_id", "" + activity.id));
                                    } else {
                                        groupBtnLike.setClickable(false);
                                        // Mirrors the like path but lowers like_count and sets
                                        // is_liked to 0 on success.
                                        new UnlikeActivityTask(mTaskListener) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (result != null && result.status) {
                                                    groupBtnLike.setText(context.getResources().getString(R.string.like));
                                                    YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(groupBtnLike);
                                                    activity.like_count--;
                                                    groupLikeCount.setText("" + activity.like_count);
                                                    activity.is_liked = 0;
                                                }
                                                groupBtnLike.setBackground(context.getResources().getDrawable(R.drawable.button_text_selector));
                                                groupBtnLike.setClickable(true);
                                                isClickedRecently = false;
                                            }
                                        }.execute(new PairData("user", pre.getString("u_token")),
                                                new PairData("activity_id", "" + activity.id));
                                    }
                                }
                                // Runs after the task has been started, so the pressed background
                                // stays until onFinish swaps it back. It also runs on taps ignored
                                // by the guard.
                                groupBtnLike.setBackground(context.getResources().getDrawable(R.drawable.button_clicked_state));
                                break;
                            // Opens the team page via MainActivity, so this tap needs the Context
                            // to be a MainActivity or it throws ClassCastException.
                            case R.id.group_logo:
                                ((MainActivity) context).showTeam(activity.team_id);
                                break;
                        }
                    }
                };

                // One shared listener handles all four views and tells them apart by view id.
                groupLogo.setOnClickListener(onClickListener);
                container.setOnClickListener(onClickListener);
                groupBtnLike.setOnClickListener(onClickListener);
                groupBtnComment.setOnClickListener(onClickListener);

                break;
            case types.ACTIVITY:
            case types.ACTIVITY_WITH_ADS:
                // Same recycling check as the group branch: a null lbl_challangeName lookup means
                // the recycled view has the group layout and must be replaced.
                if (convertView == null)
                    convertView = View.inflate(context, R.layout.activity_list_item, null);

                TextView name = (TextView) ViewHolder.get(convertView, R.id.lbl_challangeName);

                if (name == null) {
                    convertView = View.inflate(context, R.layout.activity_list_item, null);
                    name = (TextView) ViewHolder.get(convertView, R.id.lbl_challangeName);
                }

                ImageView map = ((ImageView) ViewHolder.get(convertView, R.id.mapPicture));
                ImageView avatar = ((ImageView) ViewHolder.get(convertView, R.id.imgUser));

                TextView date = ((TextView) ViewHolder.get(convertView, R.id.txt_activity_record_time));
                TextView time = ((TextView) ViewHolder.get(convertView, R.id.txt_activity_time));
                TextView speed = ((TextView) ViewHolder.get(convertView, R.id.txt_activity_speed));
                TextView distance = ((TextView) ViewHolder.get(convertView, R.id.txt_activity_distance));
                TextView body = ((TextView) ViewHolder.get(convertView, R.id.txt_body));

                final TextView btnLike = (TextView) ViewHolder.get(convertView, R.id.activity_btn_like);
                TextView btnComment = (TextView) ViewHolder.get(convertView, R.id.activity_btn_comment);
                final TextView likeCount = (TextView) ViewHolder.get(convertView, R.id.like_count);
                final TextView commentCount = (TextView) ViewHolder.get(convertView, R.id.comment_count);

                // load img
                if (activity.user_avatar != null) {

                    // Loads the avatar from a density-specific path, with a placeholder chosen by
                    // gender: 1 gives the male drawable and any other value gives the female one.
                    Picasso.with(context)
                            .load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType()
                                    + "/avatar/" + activity.user_avatar)
                            .placeholder(activity.user_gender == 1 ?
                                    context.getResources().getDrawable(R.drawable.ic_male_avatar) :
                                    context.getResources().getDrawable(R.drawable.ic_female_avatar)).into(avatar);
                } else {
                    // With no avatar name, the gendered drawable is loaded through Picasso as
                    // well, so any pending load on this recycled ImageView is replaced.
                    Picasso.with(context).load(activity.user_gender == 1 ? R.drawable.ic_male_avatar : R.drawable.ic_female_avatar).into(avatar);
                }

                // An empty or null body hides the text view, so a recycled row never shows the
                // previous record's text.
                if (activity.body != null && !activity.body.equals("")) {
                    body.setVisibility(View.VISIBLE);
                    body.setText(activity.body);
                } else {
                    body.setVisibility(View.GONE);
                }
                likeCount.setText(activity.like_count + "");
                commentCount.setText(activity.comment_count + "");

                // The map preview is keyed only by the activity id plus ".png", with def_map shown
                // until it loads or if it fails.
                Picasso.with(context).load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/map_preview/" + activity.id + ".png")
                        .placeholder(R.drawable.def_map).into(map);
                name.setText(activity.username);
                time.setText(activity.time);
                // UnitConverter formats speed and distance in the units it is set up for.
                speed.setText(UnitConverter.getInstance(context).convertAvgSpeed(activity.avg_speed));
                distance.setText(UnitConverter.getInstance(context).convertDistance(activity.distance));


                if (activity.is_liked > 0) {
                    btnLike.setText(context.getString(R.string.unlike));
                } else {
                    btnLike.setText(context.getString(R.string.like));
                }

                date.setText(TimeUtil.getRelativeTime(activity.submit_date));
                final Prefs prefs = Prefs.getInstance(context);

                // A new achievement adapter is built on every bind, so a recycled row never keeps
                // the previous record's achievements.
                final AchievementAdaptor mAdaptor = new AchievementAdaptor(context);
                ListView recentAchievementsList = ((ListView) ViewHolder.get(convertView, R.id.achievementList));
                // The nested list is shown only when there is at least one achievement.
                if (activity.achievements != null && activity.achievements.size() > 0) {
                    recentAchievementsList.setVisibility(View.VISIBLE);
                    mAdaptor.addItem(activity.achievements);
                    recentAchievementsList.setAdapter(mAdaptor);
                    // Sizes the inner ListView to fit its rows, since a list placed inside another
                    // list row would not otherwise show every entry.
                    ListViewHelper.setListViewHeight(recentAchievementsList);

                    // Tapping any achievement opens the summary of the whole activity, not of that
                    // achievement.
                    recentAchievementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ((ActivitySummaryInterface) context).showActivitySummary(activity.id);
                        }
                    });
                } else {
                    // Clearing and hiding keeps a recycled row from showing achievements that
                    // belong to another record.
                    mAdaptor.clear();
                    recentAchievementsList.setVisibility(View.GONE);
                }


                // Per-binding listener for personal rows; like the group one, its guard flag
                // starts false on each bind.
                View.OnClickListener ocl = new View.OnClickListener() {
                    boolean isClickedRecently = false;

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // The profile, summary and achievement taps cast the Context to
                            // ActivitySummaryInterface, which it must implement.
                            case R.id.imgUser:
                                ((ActivitySummaryInterface) context).showUserProfile(activity.user_id);
                                break;
                            case R.id.container:
                                ((ActivitySummaryInterface) context).showActivitySummary(activity.id);
                                break;
                            case R.id.activity_btn_comment:
                                // Only the activity id is passed here, unlike the group path,
                                // which also sends the bean.
                                Intent i = new Intent(context, CommentsAndLikesActivity.class);
                                i.putExtra("activity_id", activity.id);
                                context.startActivity(i);
                                break;
                            case R.id.activity_btn_like:
                                // Here the button stays clickable while a request is pending, and
                                // only the isClickedRecently flag blocks repeat requests.
                                if (!isClickedRecently) {
                                    isClickedRecently = true;
                                    btnLike.setBackground(context.getResources().getDrawable(R.drawable.button_clicked_state));
                                    // Same toggle rule as the group row: is_liked below 1 sends a
                                    // like, anything else sends an unlike.
                                    if (activity.is_liked < 1) {
                                        isClickedRecently = true;
                                        new LikeActivityTask(mTaskListener) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (result != null && result.status) {
                                                    btnLike.setText(context.getString(R.string.unlike));

                                                    activity.like_count++;
                                                    likeCount.setText("" + activity.like_count);
                                                    YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(btnLike);
                                                    activity.is_liked = 1;

                                                }
                                                btnLike.setBackground(context.getResources().getDrawable(R.drawable.button_text_selector));
                                                isClickedRecently = false;
                                            }
                                        }.execute(new PairData("user", prefs.getString("u_token")),
                                                new PairData("activity_id", "" + activity.id));
                                    } else {
                                        isClickedRecently = true;
                                        new UnlikeActivityTask(mTaskListener) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (result != null && result.status) {
                                                    btnLike.setText(context.getString(R.string.like));
                                                    YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(btnLike);
                                                    activity.like_count--;
                                                    likeCount.setText("" + activity.like_count);
                                                    activity.is_liked = 0;
                                                }

                                                btnLike.setBackground(context.getResources().getDrawable(R.drawable.button_text_selector));
                                                isClickedRecently = false;
                                            }
                                        }.execute(new PairData("user", prefs.getString("u_token")),
                                                new PairData("activity_id", "" + activity.id));
                                    }

                                }
                                break;
                            // Tapping the like count lists who liked the record; a count of 0 does
                            // nothing.
                            case R.id.like_count:
                                if (activity.like_count > 0) {


                                    // The adapter starts empty and is filled by the task's
                                    // onFinish, while the dialog built below is already using it.
                                    final BasicPersonAdapter mAdaptor = new BasicPersonAdapter(context);
                                    // On a null or failed result nothing is added, so the dialog
                                    // stays empty.
                                    new LikeListTask(mTaskListener) {
                                        @Override
                                        protected void onFinish(UserListResponse result) {
                                            if (result != null && result.status) {
                                                for (BasicProfileData profile : result.data) {
                                                    mAdaptor.addItem(profile);
                                                }
                                            }
                                        }
                                    }.execute(new PairData("user", Prefs.getInstance(context).getString("u_token")),
                                            new PairData("activity_id", "" + activity.id));
                                    // The dialog is built right away, before the like list
                                    // returns, and uses the adapter as its only content.
                                    final MaterialDialog dialog = new MaterialDialog.Builder(context)
                                            .title(R.string.liked_by)
                                            .adapter(mAdaptor, null)
                                            .theme(Theme.DARK)
                                            .build();

                                    // getListView is checked for null before the item click
                                    // handler is attached.
                                    final ListView listView = dialog.getListView();

                                    if (listView != null) {
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                dialog.dismiss();

                                                Intent i = new Intent(context, MainActivity.class);
                                                // Passes the tapped person's id to MainActivity
                                                // together with SHOW_PROFILE.
                                                i.putExtra("type", TypeUtil.SHOW_PROFILE);
                                                // The tapped row's item is cast to BasicProfileData
                                                // to read its id, so every entry in this adapter
                                                // must be of that type.
                                                i.putExtra("user_id", ((BasicProfileData) listView.getItemAtPosition(position)).id);
                                                context.startActivity(i);
                                            }
                                        });
                                    }

                                    dialog.show();

                                }
                                break;
                            case R.id.comment_count:
                                // Shows comments in a dialog only when the record has at least
                                // one; a count of 0 does nothing.
                                if (activity.comment_count > 0) {

                                    // Filled later by CommentListTask with each
                                    // CommentBean.Comments entry when the result reports success.
                                    final CommentAdapter mAdaptor = new CommentAdapter(context, mTaskListener);
                                    new CommentListTask(mTaskListener) {
                                        @Override
                                        protected void onFinish(CommentBean result) {
                                            if (result != null && result.status) {
                                                for (CommentBean.Comments comments : result.data) {
                                                    mAdaptor.addItem(comments);
                                                }
                                            }
                                        }
                                    }.execute(new PairData("user", Prefs.getInstance(context).getString("u_token")),
                                            new PairData("activity_id", "" + activity.id));

                                    // Built with the still-empty adapter so the dialog can open at
                                    // once while the comments load.
                                    final MaterialDialog dialog = new MaterialDialog.Builder(context)
                                            .title(R.string.comments)
                                            .adapter(mAdaptor, null)
                                            .theme(Theme.DARK)
                                            .build();
                                    // Unlike the likes dialog, this one is shown before its list
                                    // view is fetched and wired.
                                    dialog.show();

                                    final ListView listView = dialog.getListView();

                                    if (listView != null) {
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                dialog.dismiss();
                                                Intent commentIntent = new Intent(context, CommentsAndLikesActivity.class);
                                                // Uses the activity_id carried by the tapped comment
                                                // to open the full comments and likes screen.
                                                commentIntent.putExtra("activity_id", ((CommentBean.Comments) listView.getItemAtPosition(position)).activity_id);
                                                context.startActivity(commentIntent);
                                            }
                                        });
                                    }
                                }
                                break;

                        }
                    }
                };
                // The same listener serves five views, and onClick tells them apart by view id.
                btnComment.setOnClickListener(ocl);
                btnLike.setOnClickListener(ocl);
                avatar.setOnClickListener(ocl);
                likeCount.setOnClickListener(ocl);
                commentCount.setOnClickListener(ocl);
                // The container is looked up here instead of above, so a tap anywhere in the row
                // opens the activity summary.
                ViewHolder.get(convertView, R.id.container).setOnClickListener(ocl);

                break;
        }

        // Returns either the recycled view or a newly inflated one when the old view was missing
        // or had the other layout.
        return convertView;
    }
}
