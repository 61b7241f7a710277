/*
 * Feeds a list view with achievement rows held in an in-memory list. The list grows only through
 * the addItem overloads and empties through clear, and each change calls notifyDataSetChanged so
 * the view redraws. getView reuses a recycled row when one is passed in and fills its name,
 * detail, earned date and an image chosen by the achievement's point value.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.AchievementBean;
import com.cydelin.paxira.util.ImageUtils;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AchievementAdaptor extends BaseAdapter {
    /**
     * Rows appear in insertion order, and duplicates are kept as separate rows.
     */
    private List<AchievementBean> data = new ArrayList<AchievementBean>();
    private Context context;

    public AchievementAdaptor(Context c) {
        context = c;
    }

    public void addItem(List<AchievementBean> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Arrays.asList wraps the array so addAll copies its elements into data. An empty array still
     * triggers a redraw.
     */
    public void addItem(AchievementBean[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(AchievementBean item) {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AchievementBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves when items shift and is not tied to a
        // particular achievement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AchievementBean bean = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.achievement_list_item, null);
        }

        ((TextView)ViewHolder.get(convertView, R.id.achievementName)).setText(bean.name);
        ((TextView)ViewHolder.get(convertView, R.id.achievementDetail)).setText(bean.info);
        // A row with no earned date hides its date field; a recycled row shows it again.
        if (bean.earned_date != null) {
            ViewHolder.get(convertView, R.id.earnedDate).setVisibility(View.VISIBLE);
            ((TextView) ViewHolder.get(convertView, R.id.earnedDate))
                    .setText(TimeUtil.getRelativeTime(bean.earned_date));
        }else{
            ViewHolder.get(convertView, R.id.earnedDate).setVisibility(View.GONE);
        }

        // The image resource is picked from bean.point and loaded asynchronously by Picasso into
        // the row's image view.
        Picasso.with(context).load(ImageUtils.getAchievementDrawableId(bean.point))
                .into((ImageView) ViewHolder.get(convertView, R.id.achievementImage));

        return convertView;
    }

    /**
     * Empties the list and redraws, leaving the adapter ready for fresh addItem calls.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
