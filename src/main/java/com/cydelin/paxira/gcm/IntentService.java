/*
 * Turns Google Cloud Messaging intents, handed over by a wakeful broadcast receiver, into
 * status-bar notifications and then releases the receiver's wake lock. onHandleIntent keeps only
 * regular data messages and passes their extras to sendNotification. sendNotification reads the
 * numeric "type", checks a per-type preference where one applies, and builds a title, a body, an
 * icon and the activity to open. showNotification then posts these under a fixed id for that type.
 * The two static flags let an incoming chat message refresh an open conversation screen instead of
 * notifying.
 */
package com.cydelin.paxira.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cydelin.paxira.ChallengeDetailActivity;
import com.cydelin.paxira.CommentsAndLikesActivity;
import com.cydelin.paxira.ConversationActivity;
import com.cydelin.paxira.ConversationListActivity;
import com.cydelin.paxira.EventDetailsActivity;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.util.DrawableUtil;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.TypeUtil;

public class IntentService extends android.app.IntentService {

    /**
     * Type codes that match the decimal "type" value in the payload; they are also passed to
     * DrawableUtil.getNotificationIcon to choose the small icon.
     */
    public static final int NOTIFICATION_NEW_FOLLOWER = 1;
    public static final int NOTIFICATION_MESSAGE = 2;
    public static final int NOTIFICATION_COMMENT = 3;
    public static final int NOTIFICATION_LIKE = 4;
    public static final int NOTIFICATION_TEAM_EVENT = 5;
    public static final int NOTIFICATION_EVENT_UPCOMING = 6;
    public static final int NOTIFICATION_TEAM_REQUEST_ACCEPTED = 7;
    public static final int NOTIFICATION_TEAM_REQUEST_REJECTED = 8;
    public static final int NOTIFICATION_MOTIVATIONAL_QUOTES = 9;
    public static final int NOTIFICATION_EVENT_INVITE = 10;
    public static final int NOTIFICATION_FRIEND_EVENT = 11;
    public static final int NOTIFICATION_TEAM_PENDING_MEMBERSHIP = 12;
    public static final int NOTIFICATION_ACHIEVEMENTS = 13;
    public static final int NOTIFICATION_CHALLENGE_COMPLETE = 14;

    /**
     * Read only by the message case below; nothing in this class sets them, so they keep whatever
     * value other code last wrote.
     */
    public static boolean CONVERSATION_ACTIVITY_ALIVE = false;
    public static boolean CONVERSATION_ACTIVITY_LIST_ALIVE = false;
    /**
     * Set at the start of each sendNotification call; showNotification relies on that call having
     * run first.
     */
    private NotificationManager mNotificationManager;

    /**
     * The name given to the superclass is used for the worker thread that runs onHandleIntent.
     */
    public IntentService() {
        super("IntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the notification work
     * below never blocks the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Just ignore any message types you're
             * not interested in, or that you don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else {
                // Send errors and deleted-message notices do nothing here; only
                // MESSAGE_TYPE_MESSAGE leads to a notification.
                if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // If it's a regular GCM message, do some work.
                    Log.i("cycle", "Completed work @ " + SystemClock.elapsedRealtime());
                    // Post notification of received message.
                    sendNotification(extras);
                    // Logged after sendNotification has returned, so a message that posted nothing
                    // (for example, a type with no case) is still logged as received.
                    Log.i("cycle", "Received: " + extras.toString());
                }
            }
        }

        // Release the wake lock provided by the wakeful receiver.
        BroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Each case sets all four notification parts and its own id before calling showNotification.
     * Posting again under the same id replaces an earlier notification of that type, so only the
     * latest follower, comment, like and so on is shown.
     */
    private void sendNotification(Bundle extras) {
        int nType;
        String nTitle;
        String nBody;
        int nIcon;
        Intent nIntent;
        int NOTIFICATION_ID = 0;
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // "type" and the ids are decimal integer strings; a missing or non-numeric one reads as 0.
        // Types with no case, such as 0, 9, 11 and 13, post nothing.
        nType = parseIdOrZero(extras.getString("type"));
        switch (nType) {
            case NOTIFICATION_NEW_FOLLOWER:
                // Follower, comment, like and message notifications depend on a user preference
                // ("notification_f", "_c", "_l", "_m"); the event and team cases post with no such
                // check.
                if (Prefs.getInstance(this).getBoolean("notification_f")) {
                    nTitle = getString(R.string.got_new_follower);
                    nBody = extras.getString("name") + " " + getString(R.string.now_following_you);
                    nIntent = new Intent(this, MainActivity.class);
                    nIcon = DrawableUtil.getNotificationIcon(nType);
                    nIntent.putExtra("type", TypeUtil.SHOW_PROFILE);
                    // The sender's "id" becomes the int "user_id" extra for MainActivity, with
                    // "type" set to SHOW_PROFILE; "42" gives 42, and a missing value gives 0.
                    nIntent.putExtra("user_id", parseIdOrZero(extras.getString("id")));
                    NOTIFICATION_ID = 1;
                    showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
                }
                break;
            case NOTIFICATION_COMMENT:
                if (Prefs.getInstance(this).getBoolean("notification_c")) {
                    nTitle = extras.getString("name");
                    nBody = getString(R.string.commented) + " \"" + extras.getString("comment") + "\" " + getString(R.string.on_your_activity);
                    nIntent = new Intent(this, CommentsAndLikesActivity.class);
                    nIcon = DrawableUtil.getNotificationIcon(nType);
                    // The literal 3 and 4 placed in "type" here and in the like case equal
                    // NOTIFICATION_COMMENT and NOTIFICATION_LIKE.
                    nIntent.putExtra("type", 3);
                    nIntent.putExtra("activity_id", parseIdOrZero(extras.getString("activity_id")));
                    NOTIFICATION_ID = 3;
                    showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
                }
                break;
            // The event payload's "id" key, not "event_id", supplies the event to open.
            case NOTIFICATION_EVENT_UPCOMING: {
                nTitle = getString(R.string.upcoming_event);
                nBody = extras.getString("event_title");
                nIntent = new Intent(this, EventDetailsActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(nType);
                nIntent.putExtra("event_id", parseIdOrZero(extras.getString("id")));
                NOTIFICATION_ID = 6;
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
            break;

            case NOTIFICATION_TEAM_EVENT: {
                nTitle = getString(R.string.new_event);
                nBody = extras.getString("team_title") + " " + getString(R.string.is_created_event);
                nIntent = new Intent(this, EventDetailsActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(nType);
                nIntent.putExtra("event_id", parseIdOrZero(extras.getString("event_id")));
                NOTIFICATION_ID = 5;
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
            break;
            case NOTIFICATION_EVENT_INVITE: {
                nTitle = extras.getString("event_title");
                nBody = extras.getString("team_title") + " " + getString(R.string.is_created_event);
                nIntent = new Intent(this, EventDetailsActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(nType);
                nIntent.putExtra("event_id", parseIdOrZero(extras.getString("event_id")));
                // This shares id 5 with the team-event case, so an invite and a new team event
                // replace each other.
                NOTIFICATION_ID = 5;
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
            break;
            case NOTIFICATION_LIKE:
                if (Prefs.getInstance(this).getBoolean("notification_l")) {
                    nTitle = extras.getString("name");
                    nBody = getString(R.string.has_liked_your_activity);
                    nIntent = new Intent(this, MainActivity.class);
                    nIcon = DrawableUtil.getNotificationIcon(nType);
                    nIntent.putExtra("type", 4);
                    nIntent.putExtra("activity_id", parseIdOrZero(extras.getString("activity_id")));
                    NOTIFICATION_ID = 4;
                    showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
                }
                break;
            case NOTIFICATION_MESSAGE:
                // When the conversation screen is marked alive, its conversation is refreshed and
                // no notification is posted, even if "notification_m" is on.
                if (CONVERSATION_ACTIVITY_ALIVE) {
                    ConversationActivity.getConversationActivityObject().updateConversation();
                } else {
                    // The list refresh runs whether or not the preference then allows a
                    // notification.
                    if (CONVERSATION_ACTIVITY_LIST_ALIVE) {
                        ConversationListActivity.getConversationListActivityObject().updateConversationList();
                    }
                    if (Prefs.getInstance(this).getBoolean("notification_m")) {
                        nTitle = extras.getString("sender");
                        nBody = extras.getString("message");
                        nIntent = new Intent(this, ConversationActivity.class);
                        nIcon = DrawableUtil.getNotificationIcon(nType);
                        nIntent.putExtra("conversation_id", parseIdOrZero(extras.getString("conversation_id")));
                        NOTIFICATION_ID = 2;
                        showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
                    }
                }
                break;
            case NOTIFICATION_TEAM_REQUEST_ACCEPTED: {
                nTitle = getString(R.string.accepted);
                // No space is added after now_member, so any gap before the team title must come
                // from the string resource.
                nBody = getString(R.string.now_member) + extras.getString("team_title") + "!";
                nIntent = new Intent(this, MainActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(nType);
                nIntent.putExtra("type", TypeUtil.SHOW_TEAM);
                nIntent.putExtra("team_id", parseIdOrZero(extras.getString("group_id")));
                NOTIFICATION_ID = 7;
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
            break;
            case NOTIFICATION_TEAM_REQUEST_REJECTED: {
                nTitle = getString(R.string.there_are_better);
                nBody = extras.getString("team_title") + " " + getString(R.string.rejected_team);
                // This intent has no extras, so a tap opens MainActivity in its default state.
                nIntent = new Intent(this, MainActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(nType);
                NOTIFICATION_ID = 8;
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
            break;

            case NOTIFICATION_TEAM_PENDING_MEMBERSHIP: {
                nTitle = getString(R.string.new_team_request);
                nBody = extras.getString("username") + " " + getString(R.string.wants_to_join) + " " + extras.getString("team_title");
                nIntent = new Intent(this, MainActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(nType);
                nIntent.putExtra("type", TypeUtil.SHOW_TEAM);
                nIntent.putExtra("team_id", parseIdOrZero(extras.getString("group_id")));
                // This shares id 8 with the rejected-request case, so the two replace each other.
                NOTIFICATION_ID = 8;
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
            break;
            // NOTIFICATION_ID is never set here and keeps its starting value 0. The icon comes
            // from the achievements type (13), not from this type (14).
            case NOTIFICATION_CHALLENGE_COMPLETE: {
                nTitle = getString(R.string.congratulations);
                nBody = getString(R.string.completed_challenge) + " " + extras.getString("name") + " !";
                nIntent = new Intent(this, ChallengeDetailActivity.class);
                nIcon = DrawableUtil.getNotificationIcon(NOTIFICATION_ACHIEVEMENTS);
                nIntent.putExtra("challenge_id", parseIdOrZero(extras.getString("id")));
                showNotification(nTitle, nBody, nIcon, nIntent, NOTIFICATION_ID);
            }
        }
    }

    // GCM payload values arrive as strings; falls back to 0 when missing or not a number.
    private static int parseIdOrZero(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Leading and trailing spaces are removed before parsing, so " 42 " gives 42. "4.2",
            // "" or a value beyond the int range throws NumberFormatException and gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * mNotificationManager must already be set; only sendNotification sets it.
     */
    private void showNotification(String nTitle, String nBody, int nIcon, Intent nIntent, int NOTIFICATION_ID) {
        // PendingIntent matching ignores extras, so with request code 0 every notification that
        // opens the same activity class matches the same PendingIntent. FLAG_CANCEL_CURRENT
        // cancels that existing one and creates a new one, so the new ids are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setAutoCancel removes the notification when it is tapped. The wearable extender puts the
        // logo behind it on wearables.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_notification_logo))
                        .setSmallIcon(nIcon)
                        .setContentTitle(nTitle)
                        .setContentText(nBody)
                        .setAutoCancel(true)
                        .extend(new NotificationCompat.WearableExtender().setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.logo)));
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
