/*
 * Backs a chat thread ListView with messages in the order they were added, split into two row
 * kinds. getItemViewType compares each sender_id with the "u_id" stored in Prefs: the user's own
 * messages use the right-side layout, others use the left one, which carries the sender's avatar.
 * The addItem overloads append, removeAllItems clears, and each of them refreshes the list.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ConversationBean;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private Context context;
    private List<ConversationBean.Message> data = new ArrayList<ConversationBean.Message>();

    public ConversationAdapter(Context c) {
        this.context = c;
    }


    public void addItem(List<ConversationBean.Message> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(ConversationBean.Message[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(ConversationBean.Message item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        data.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public ConversationBean.Message getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView only hands back a
        // convertView of the same kind and the two layouts never get swapped.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ConversationBean.Message item = getItem(position);

        // Returns 0 for the signed-in user's own messages and 1 for everyone else; Prefs is read
        // on every call.
        return (item.sender_id == Prefs.getInstance(context).getInt("u_id")) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ConversationBean.Message item = data.get(position);
        if (convertView == null) {

            // Picks the layout by row kind; only the left-side layout has an avatar image.
            if (getItemViewType(position) == 0)
                convertView = View.inflate(context, R.layout.message_item_inside_right, null);
            else {
                convertView = View.inflate(context, R.layout.message_item_inside_left, null);
                // The avatar is loaded here, only when a left row is first inflated, with the
                // person icon as placeholder, or as the image itself when avatar is null.
                ImageView avatar = (ImageView) ViewHolder.get(convertView, R.id.imgUser);
                if (item.avatar != null) {
                    Picasso.with(context)
                            .load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType()
                                    + "/avatar/" + item.avatar)
                            .placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp))
                            .into(avatar);
                } else {
                    Picasso.with(context).load(R.drawable.ic_person_white_24dp).into(avatar);

                }
            }

        }

        // Text and time are bound again on every call, for new and recycled rows alike.
        TextView message = (TextView) ViewHolder.get(convertView, R.id.txtMessage);
        TextView time = (TextView) ViewHolder.get(convertView, R.id.lblTime);


        message.setText(item.message);
        time.setText(TimeUtil.getRelativeTime(item.submit_date));

        return convertView;
    }

}
