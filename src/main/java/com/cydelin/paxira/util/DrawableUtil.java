/*
 * Maps codes to drawable resources: a push-notification type to a status-bar icon id, and a
 * weather condition string to a loaded Drawable. The icon lookup is static and needs no instance.
 * The weather lookup uses the context held by a lazily created singleton.
 */
package com.cydelin.paxira.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cydelin.paxira.R;
import com.cydelin.paxira.gcm.IntentService;

public class DrawableUtil

{

    private Context context;
    /**
     * Created on the first getInstance call and kept for the life of the process; the context
     * given then is used for every later weather lookup.
     */
    private static DrawableUtil drawableUtil;

    private DrawableUtil(Context context)
    {
        this.context = context;
    }

    /**
     * Not synchronized, and the context argument is ignored once an instance exists.
     */
    public static DrawableUtil getInstance(Context context)
    {
        if(drawableUtil == null)
            drawableUtil = new DrawableUtil(context);
        return drawableUtil;
    }

    /**
     * Returns a resource id, or 0 for a type that has no case. Several types share one icon: a
     * team event, an upcoming event and an event invite all give ic_event_white_24dp.
     */
    public static int getNotificationIcon(int type)
    {
        int imgSource = 0;
        switch(type)
        {
            case IntentService.NOTIFICATION_NEW_FOLLOWER:
                imgSource = R.drawable.ic_group_white_24dp;
                break;
            case IntentService.NOTIFICATION_MESSAGE:
                imgSource = R.drawable.ic_chat_white_24dp;
                break;
            case IntentService.NOTIFICATION_COMMENT:
                imgSource = R.drawable.ic_comment_white_24dp;
                break;
            case IntentService.NOTIFICATION_LIKE:
                imgSource = R.drawable.ic_favorite_white_24dp;
                break;
            case IntentService.NOTIFICATION_TEAM_EVENT:
                imgSource = R.drawable.ic_event_white_24dp;
                break;
            case IntentService.NOTIFICATION_EVENT_UPCOMING:
                imgSource = R.drawable.ic_event_white_24dp;
                break;
            case IntentService.NOTIFICATION_TEAM_REQUEST_ACCEPTED:
                imgSource = R.drawable.ic_done_white_24dp;
                break;
            case IntentService.NOTIFICATION_TEAM_REQUEST_REJECTED:
                imgSource = R.drawable.ic_clear_white_24dp;
                break;
            case IntentService.NOTIFICATION_EVENT_INVITE:
                imgSource = R.drawable.ic_event_white_24dp;
                break;
            case IntentService.NOTIFICATION_ACHIEVEMENTS:
                imgSource = R.drawable.ic_trophy_award_white_24dp;
                break;
        }
        return imgSource;
    }

    /**
     * Matches the exact, case-sensitive condition string, and sleet shares the snow icon. An
     * unknown string returns null, and a null condition throws NullPointerException.
     */
    public Drawable getWeatherIcon(String condition)
    {
        Drawable imgSource = null;

        if(condition.equals("clear-day"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_sun);
        else if(condition.equals("clear-night"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_moon);
        else if(condition.equals("rain"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_rain);
        else if(condition.equals("snow"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_snow);
        else if(condition.equals("sleet"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_snow);
        else if(condition.equals("wind"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_wind);
        else if(condition.equals("fog"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_fog);
        else if(condition.equals("cloudy"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud);
        else if(condition.equals("partly-cloudy-day"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_sun);
        else if(condition.equals("partly-cloudy-night"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_moon);
        else if(condition.equals("hail"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_hail);
        else if(condition.equals("thunderstorm"))
            imgSource = context.getResources().getDrawable(R.drawable.ic_cloud_lightning);

        return imgSource;
    }
}
