/*
 * Provides the RecyclerView holders for a feed of user activities and group posts, each keeping
 * references to its row's child views. createHolder maps the adapter's view-type constants to a
 * holder subclass. The two "with ads" subclasses add no views and look up exactly what their
 * parents do. An unknown view type gets a plain ActivityHolder with no cached views.
 */
package com.cydelin.paxira.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import assets.RoundedImageView;
import assets.TextView_Roboto;
import assets.TextView_Roboto_Medium;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.ActivityRecyclerAdapter;

public class ActivityHolder extends RecyclerView.ViewHolder {

    public ActivityHolder(View v) {
        super(v);
    }

    /**
     * v must already be inflated from the layout that matches viewType, because each constructor
     * looks up its views in v at once.
     */
    public static ActivityHolder createHolder(View v, int viewType) {
        ActivityHolder holder = null;
        switch (viewType) {
            case ActivityRecyclerAdapter.types.ACTIVITY:
                holder = new ActivityHolder.Activity(v);
                break;
            case ActivityRecyclerAdapter.types.ACTIVITY_WITH_ADS:
                holder = new ActivityHolder.ActivityWithAds(v);
                break;
            case ActivityRecyclerAdapter.types.GROUP_ACTIVITY:
                holder = new ActivityHolder.GroupActivity(v);
                break;
            case ActivityRecyclerAdapter.types.GROUP_ACTIVITY_WITH_ADS:
                holder = new ActivityHolder.GroupActivityWithAds(v);
                break;
            // The default branch returns a base holder, so code that casts it to one of the
            // subclasses would fail with a ClassCastException.
            default:
                holder = new ActivityHolder(v);
                break;
        }

        return holder;
    }

    /**
     * The holder for a single user's activity row, which has a map picture, stats, like and
     * comment counters and buttons.
     */
    public static class Activity extends ActivityHolder {
        public final ImageView mapPicture;
        public final TextView_Roboto txtBody;
        public final TextView_Roboto likeCount;
        public final TextView_Roboto commentCount;
        public final TextView_Roboto_Medium activityBtnComment;
        public final TextView_Roboto_Medium activityBtnLike;
        public final RoundedImageView imgUser;
        public final TextView_Roboto txtActivityTime;
        public final TextView_Roboto txtActivityDistance;
        public final TextView_Roboto txtActivitySpeed;
        public final TextView_Roboto txtUsername;
        public final TextView_Roboto txtActivityRecordTime;

        /**
         * These fields are the row's own views, looked up in v (activity_list_item).
         */
        public Activity(View v) {
            super(v);
            // findViewById returns null when the id is missing from v, so the final field stays
            // null. If a view has a different class, the cast throws at construction.
            mapPicture = (ImageView) v.findViewById(R.id.mapPicture);
            txtBody = (TextView_Roboto) v.findViewById(R.id.txt_body);
            likeCount = (TextView_Roboto) v.findViewById(R.id.like_count);
            commentCount = (TextView_Roboto) v.findViewById(R.id.comment_count);
            activityBtnComment = (TextView_Roboto_Medium) v.findViewById(R.id.activity_btn_comment);
            activityBtnLike = (TextView_Roboto_Medium) v.findViewById(R.id.activity_btn_like);
            imgUser = (RoundedImageView) v.findViewById(R.id.imgUser);
            txtActivityTime = (TextView_Roboto) v.findViewById(R.id.txt_activity_time);
            txtActivityDistance = (TextView_Roboto) v.findViewById(R.id.txt_activity_distance);
            txtActivitySpeed = (TextView_Roboto) v.findViewById(R.id.txt_activity_speed);
            // The username field is looked up under the id lbl_challangeName, so the layout must
            // keep that exact id.
            txtUsername = (TextView_Roboto) v.findViewById(R.id.lbl_challangeName);
            txtActivityRecordTime = (TextView_Roboto) v.findViewById(R.id.txt_activity_record_time);
        }
    }

    /**
     * No fields of its own; it relies on the inflated view holding every id that Activity looks
     * up.
     */
    public static class ActivityWithAds extends Activity {
        public ActivityWithAds(View v) {
            super(v);
        }
    }

    /**
     * The holder for a group post, with a name, a time, text and a group logo.
     */
    public static class GroupActivity extends ActivityHolder {
        public final TextView_Roboto annName;
        public final TextView_Roboto annTime;
        public final TextView_Roboto annText;
        public final TextView_Roboto likeCount;
        public final TextView_Roboto commentCount;
        public final TextView_Roboto_Medium activityBtnComment;
        public final TextView_Roboto_Medium activityBtnLike;
        public final RoundedImageView groupLogo;

        public GroupActivity(View v) {
            super(v);
            annName = (TextView_Roboto) v.findViewById(R.id.anno_name);
            annTime = (TextView_Roboto) v.findViewById(R.id.ann_time);
            annText = (TextView_Roboto) v.findViewById(R.id.ann_text);
            // The counter and button ids are the same as in Activity, so code that binds likes and
            // comments can use the same ids for both row kinds.
            likeCount = (TextView_Roboto) v.findViewById(R.id.like_count);
            commentCount = (TextView_Roboto) v.findViewById(R.id.comment_count);
            activityBtnComment = (TextView_Roboto_Medium) v.findViewById(R.id.activity_btn_comment);
            activityBtnLike = (TextView_Roboto_Medium) v.findViewById(R.id.activity_btn_like);
            groupLogo = (RoundedImageView) v.findViewById(R.id.group_logo);

        }
    }

    /**
     * Like ActivityWithAds, it only gives the adapter a separate type while reusing
     * GroupActivity's lookups.
     */
    public static class GroupActivityWithAds extends GroupActivity {
        public GroupActivityWithAds(View v) {
            super(v);
        }
    }
}
