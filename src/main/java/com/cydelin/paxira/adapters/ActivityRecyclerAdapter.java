/*
 * Backs a RecyclerView feed of ActivityBean items held in an in-memory list, and tracks the
 * highest and lowest activity ids it has been given. Callers append or insert items with addItem,
 * which refreshes the whole list and widens the id range, or swap in refreshed copies through
 * updateOldActivities. getItemViewType picks a row kind from team_id, onCreateViewHolder inflates
 * the matching layout through ActivityHolder.createHolder, and onBindViewHolder fills personal
 * rows with relative time, username and converted average speed. getItemIDs, getNewestItemID and
 * getOldestItemID expose the held ids to callers.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.holders.ActivityHolder;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecyclerAdapter extends RecyclerView.Adapter<ActivityHolder> {
    /**
     * Display order is list order; positions handed over by RecyclerView index straight into this
     * list.
     */
    protected List<ActivityBean> data = new ArrayList<ActivityBean>();
    protected Context context;
    /**
     * Highest and lowest ids seen through addItem; both start at zero, and only
     * setFirstAndLastItemID changes them, so updateOldActivities leaves the range as it was.
     */
    private int newestItemID, oldestItemID;

    private TaskListener mTaskListener;

    /**
     * Row kinds returned by getItemViewType and passed to ActivityHolder.createHolder; VOID marks
     * a position past the end of the list.
     */
    public static class types {
        public static final int ACTIVITY = 0;
        public static final int ACTIVITY_WITH_ADS = 1;
        public static final int GROUP_ACTIVITY = 2;
        public static final int GROUP_ACTIVITY_WITH_ADS = 3;
        public static final int VOID = -1;
    }

    public ActivityRecyclerAdapter(Context c, TaskListener listener) {
        context = c;
        mTaskListener = listener;
    }

    /**
     * Joins the ids in list order with semicolons and no trailing separator, e.g. ids 5, 3, 9 give
     * "5;3;9"; an empty list gives an empty string.
     */
    public String getItemIDs() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < data.size(); i++) {
            stringBuilder.append(data.get(i).id);
            if (i < data.size() - 1) stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }

    public void addItem(ActivityBean item) {
        data.add(item);
        notifyDataSetChanged();
        setFirstAndLastItemID(item);
    }

    /**
     * Inserts at index and shifts later items along; an index outside 0..size makes the list throw
     * IndexOutOfBoundsException before anything is notified.
     */
    public void addItem(int index, ActivityBean item) {
        data.add(index, item);
        notifyDataSetChanged();
        setFirstAndLastItemID(item);
    }

    /**
     * Replaces in place every held item whose id matches an incoming one, so positions stay the
     * same; incoming activities with no match are dropped, not added. If data holds the same id
     * twice, every matching slot gets the new object. Runs size(activities) × size(data)
     * comparisons and notifies once at the end.
     */
    public void updateOldActivities(List<ActivityBean> activities) {
        for (ActivityBean newActivity : activities) {
            for (int i = 0; i < data.size(); i++) {
                if (newActivity.id == data.get(i).id) {
                    data.remove(i);
                    data.add(i, newActivity);
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getNewestItemID() {
        return newestItemID;
    }

    public int getOldestItemID() {
        return oldestItemID;
    }

    /**
     * Zero means "not set yet" for both ids. Adding ids 10, 7 and 12 in that order leaves newest
     * at 12 and oldest at 7; adding 10 alone sets both to 10.
     */
    private void setFirstAndLastItemID(ActivityBean item) {
        if (item.id > newestItemID) {
            if (oldestItemID == 0) oldestItemID = newestItemID == 0 ? item.id : newestItemID;
            newestItemID = item.id;
        } else {
            if (item.id < oldestItemID || oldestItemID == 0) oldestItemID = item.id;
        }
    }

    @Override
    public ActivityHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ActivityHolder holder;

        // Personal kinds share activity_list_item and group kinds share group_announcement_item;
        // only the type passed to createHolder tells the with-ads variants apart.
        switch (type) {
            case types.ACTIVITY:
                holder = ActivityHolder.createHolder(View.inflate(context, R.layout.activity_list_item, null), types.ACTIVITY);
                break;

            case types.ACTIVITY_WITH_ADS:
                holder = ActivityHolder.createHolder(View.inflate(context, R.layout.activity_list_item, null), types.ACTIVITY_WITH_ADS);

                break;

            case types.GROUP_ACTIVITY:
                holder = ActivityHolder.createHolder(View.inflate(context, R.layout.group_announcement_item, null), types.GROUP_ACTIVITY);

                break;

            case types.GROUP_ACTIVITY_WITH_ADS:
                holder = ActivityHolder.createHolder(View.inflate(context, R.layout.group_announcement_item, null), types.GROUP_ACTIVITY_WITH_ADS);

                break;

            default:
                // Any other type, such as VOID, gets a bare View with no content.
                holder = ActivityHolder.createHolder(new View(context), types.VOID);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or beyond the list size answer VOID instead of reading the list.
        if (position >= getItemCount()) return types.VOID;

        boolean is_personal, with_ads = false;
        // A team_id of 0 marks a personal activity; any other value makes it a group row.
        is_personal = (data.get(position).team_id == 0) ? true : false;

        return is_personal ?
                with_ads ? types.ACTIVITY_WITH_ADS : types.ACTIVITY :
                with_ads ? types.GROUP_ACTIVITY_WITH_ADS : types.GROUP_ACTIVITY;
    }

    @Override
    public long getItemId(int position) {
        // The activity's own id is used, not its position.
        return data.get(position).id;
    }

    @Override
    public void onBindViewHolder(ActivityHolder holderObj, final int position) {
        ActivityBean activity = data.get(position);

        // The casts below rely on createHolder having built the holder subclass that matches the
        // row type computed here.
        switch (getItemViewType(position)) {

            case types.GROUP_ACTIVITY:
            case types.GROUP_ACTIVITY_WITH_ADS:

                ActivityHolder.GroupActivity groupHolder = (ActivityHolder.GroupActivity) holderObj;
                break;

            case types.ACTIVITY:
            case types.ACTIVITY_WITH_ADS:

                ActivityHolder.Activity holder = (ActivityHolder.Activity) holderObj;

                // Only personal rows get text bound: submit time as relative time, username, and
                // avg_speed formatted by the UnitConverter instance for this context.
                holder.txtActivityRecordTime.setText(TimeUtil.getRelativeTime(activity.submit_date));
                holder.txtUsername.setText(activity.username);
                holder.txtActivitySpeed.setText(UnitConverter.getInstance(context).convertAvgSpeed(activity.avg_speed));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
