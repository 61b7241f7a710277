/*
 * Feeds a list of notifications into list rows, each showing an avatar, a title, a body text and a
 * small type icon. A tap on a row opens MainActivity with extras chosen by the notification type.
 * Items are appended through the addItem overloads or dropped by index through removeItem, and
 * every change calls notifyDataSetChanged so the list redraws. getView reuses a recycled row when
 * one is passed in, finds its children through ViewHolder.get, then fills text, images and the
 * click intent from the item at that position.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.NotificationResponse;
import com.cydelin.paxira.gcm.IntentService;
import com.cydelin.paxira.util.DrawableUtil;
import com.cydelin.paxira.util.ImageUtils;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list in display order; getCount, getItem, getView and removeItem all index into it,
     * and it starts empty, so the list shows nothing until addItem is called.
     */
    private List<NotificationResponse.Notification> data = new ArrayList<>();


    public NotificationAdapter(Context mContext) {
        context = mContext;
    }

    /**
     * Each addItem overload appends to the end, keeping earlier items at their positions, and
     * redraws once per call rather than once per item.
     */
    public void addItem(List<NotificationResponse.Notification> notification) {
        data.addAll(notification);
        notifyDataSetChanged();
    }

    public void addItem(NotificationResponse.Notification[] notification) {
        data.addAll(Arrays.asList(notification));
        notifyDataSetChanged();
    }

    public void addItem(NotificationResponse.Notification notification) {
        data.add(notification);
        notifyDataSetChanged();
    }

    /**
     * The index is a position in the backing list; an index outside 0..getCount()-1 makes
     * ArrayList.remove throw IndexOutOfBoundsException, and later items shift down by one.
     */
    public void removeItem(int index){
        data.remove(index);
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
        // The id is the item object's hashCode, not its position, so it does not change when
        // removeItem shifts the items before it.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotificationResponse.Notification notification = data.get(position);
        if (convertView == null) {
            // Inflated with no parent, and only when the list has no recycled row to give back.
            convertView = View.inflate(context, R.layout.notification_list_item, null);
        }
        final ImageView img = (ImageView) ViewHolder.get(convertView, R.id.img);
        final ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.icon);

        // These are reset on every bind so a recycled row never keeps the previous item's text.
        // For a type not matched below, title and body stay empty, drawable stays 0 (no icon) and
        // the intent carries no extras.
        String title = "";
        String body = "";
        String avatar = "";
        int drawable = 0;

        // Built fresh on every bind and captured by the click listener below, so a tap starts the
        // intent filled for the item this row last showed.
        final Intent nIntent = new Intent(context, MainActivity.class);

        // avatar stays empty when user is null, so notification.user is dereferenced below only when
        // it was set.
        if(notification.user != null) {
            avatar = notification.user.avatar;
        }
        // Covers both a missing user and a user whose avatar is null or empty.
        if (avatar != null && !avatar.equals("")) {
            // The remote avatar path combines the screen density type from ScreenCalculator with
            // the avatar name, and the default person icon shows while it loads.
            Picasso.with(context)
                    .load("http://media.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/avatar/" + notification.user.avatar)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp)).into(img);
        } else{
            Picasso.with(context).load(R.drawable.ic_person_white_24dp).into(img);
        }
        // New-follower and team-event notifications both send SHOW_PROFILE, the first with user_id
        // and the second with event_id. Like and achievement notifications both send type 4 with
        // activity_id.
        switch (notification.type) {
            case IntentService.NOTIFICATION_NEW_FOLLOWER:
                title = notification.data.name;
                body = context.getString(R.string.now_following_you);
                drawable = DrawableUtil.getNotificationIcon(IntentService.NOTIFICATION_NEW_FOLLOWER);
                nIntent.putExtra("type", TypeUtil.SHOW_PROFILE);
                nIntent.putExtra("user_id", notification.data.id);
                break;
            // Comment taps carry type 3 with activity_id, a type value no other case here uses.
            case IntentService.NOTIFICATION_COMMENT:
                title = notification.data.name;
                body = notification.data.comment;
                drawable = DrawableUtil.getNotificationIcon(IntentService.NOTIFICATION_COMMENT);
                nIntent.putExtra("type", 3);
                nIntent.putExtra("activity_id", notification.data.activity_id);
                break;
            case IntentService.NOTIFICATION_LIKE:
                title = notification.data.name;
                body = context.getString(R.string.has_liked_your_activity);
                drawable = DrawableUtil.getNotificationIcon(IntentService.NOTIFICATION_LIKE);
                nIntent.putExtra("type", 4);
                nIntent.putExtra("activity_id", notification.data.activity_id);
                break;
            // Title and body stay empty for team events; only the icon and the intent are set.
            case IntentService.NOTIFICATION_TEAM_EVENT:
                drawable = DrawableUtil.getNotificationIcon(IntentService.NOTIFICATION_TEAM_EVENT);
                nIntent.putExtra("type", TypeUtil.SHOW_PROFILE);
                nIntent.putExtra("event_id", notification.data.id);
                break;
            case IntentService.NOTIFICATION_ACHIEVEMENTS:
                title = context.getString(R.string.achievement_unlocked);
                // For an achievement named First Run worth 10 points, this gives the quoted name,
                // then 10, then the localized points-earned text.
                body = "\"" + notification.achievement.name + "\" " +notification.achievement.point  + " " + context.getString(R.string.points_earned);
                drawable = DrawableUtil.getNotificationIcon(IntentService.NOTIFICATION_ACHIEVEMENTS);
                nIntent.putExtra("type", 4);
                nIntent.putExtra("activity_id", notification.achievement.activity_id);
                // Replaces the avatar in img with an image picked by the achievement's point
                // value; Picasso cancels the earlier request still aimed at the same view.
                Picasso.with(context).load(ImageUtils.getAchievementDrawableId(notification.achievement.point)).into(img);
                break;
        }

        ((TextView) ViewHolder.get(convertView, R.id.title)).setText(title);
        ((TextView) ViewHolder.get(convertView, R.id.bodyBo)).setText(body);
        // Picasso refuses a zero resource id.
        if (drawable != 0) Picasso.with(context).load(drawable).into(icon);
        else icon.setImageDrawable(null);

        // The listener is set again on every bind, replacing the one left from the row's previous
        // item.
        ViewHolder.get(convertView, R.id.item_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(nIntent);
                    }
                }
        );
        return convertView;

    }
}
