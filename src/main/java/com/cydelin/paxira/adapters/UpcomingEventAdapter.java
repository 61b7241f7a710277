/*
 * Shows events as rows with a title and a relative time from TimeUtil, and opens
 * EventDetailsActivity with the event's id when a row is tapped. The backing list grows through
 * the addItem overloads and shrinks through removeItem or clearAdaptor. Each of these changes is
 * followed by notifyDataSetChanged so the list redraws.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelin.paxira.EventDetailsActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.EventBean;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpcomingEventAdapter extends BaseAdapter {
    private Context context;
    private List<EventBean.Event> data = new ArrayList<>();
    private TaskListener mTaskListener;


    public UpcomingEventAdapter(Context mContext, TaskListener mListener) {
        context = mContext;
        mTaskListener = mListener;
    }

    public void addItem(List<EventBean.Event> user) {
        data.addAll(user);
        notifyDataSetChanged();
    }

    public void addItem(EventBean.Event[] user) {
        data.addAll(Arrays.asList(user));
        notifyDataSetChanged();
    }

    public void addItem(EventBean.Event user) {
        data.add(user);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the given event by equals; when none matches, the list is
     * unchanged but the redraw still happens.
     */
    public void removeItem(EventBean.Event user) {
        data.remove(user);
        notifyDataSetChanged();
    }

    /**
     * Empties the list, so getCount returns 0 until items are added again.
     */
    public void clearAdaptor(){
        data.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so title, time and listener are all set again on each bind.
        final EventBean.Event event = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.event_home_item, null);
        }

        ((TextView)ViewHolder.get(convertView, R.id.eventTitle)).setText(event.title);
        ((TextView) ViewHolder.get(convertView, R.id.eventTime)).setText(TimeUtil.getRelativeTime(event.date));

        // The new listener replaces the previous item's one and captures this event's id for the
        // details screen.
        ViewHolder.get(convertView, R.id.container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent eventDetails = new Intent(context, EventDetailsActivity.class);
                        eventDetails.putExtra("event_id", event.id);
                        context.startActivity(eventDetails);
                    }
                }
        );

        return convertView;
    }

}
