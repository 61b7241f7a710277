/*
 * Keeps finished activities in a local pending store and uploads them when a network is up. A
 * bound client can pass a new activity in the binding intent, while a plain start only retries
 * what is already stored; both paths go through registerActivity. That method saves the activity
 * first. If the device is online and no batch is running, it sends each pending activity through
 * two network steps: an elevation lookup for its encoded route, then a record post with the
 * derived stats. The uploading flag and the shared notification builder tie these steps together,
 * and the service leaves foreground state and stops itself when the queue empties or a step fails.
 */
package com.cydelin.paxira.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.maps.android.PolyUtil;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.ActivityRecord;
import com.cydelin.paxira.asynctask.ElevationRequester;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.FeedResponse;
import com.cydelin.paxira.data.PendingActivitiesModel;
import com.cydelin.paxira.layouts.SummaryMainLayout;
import com.cydelin.paxira.util.CalorieUtil;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class UploadActivityService extends Service
{
    /**
     * Raised when a batch of uploads starts and cleared when the batch ends or fails. While it is
     * set, registerActivity still stores any new activity but starts no second batch.
     */
    private boolean uploading = false;
    /**
     * A plain start passes no activity, so it only retries what is already in the pending store.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.

        registerActivity(null);

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    /**
     * Returned by onBind, so a client in the same process can reach this instance, for example to
     * hand it a summary layout while uploads run.
     */
    public class LocalBinder extends Binder
    {
        public UploadActivityService getService()
        {
            // Return this instance so clients can call public methods
            return UploadActivityService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
       ActivityBean activityBean = null;

        // A binding intent without extras, or without an "activity" entry, gives null, so binding
        // then acts like a plain start and only retries stored uploads.
        if(intent.getExtras() != null)
        {
            activityBean = (ActivityBean)intent.getExtras().getSerializable("activity");
        }

        registerActivity(activityBean);

        return mBinder;
    }


    /**
     * Created in notifyUser and reused by every upload callback to update the single notification
     * with id 1, so notifyUser must run before any request is started.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager myNotificationManager;
    /**
     * Optional view set by a bound client; it receives each activity once its elevation stats are
     * filled in, and it is skipped while null.
     */
    private SummaryMainLayout summaryMainLayout;

    public void registerActivity(final ActivityBean aBean)
    {
        // The new activity is saved before the network check, so it stays queued when offline and
        // is picked up by a later start or bind.
        if(aBean != null)
        {
            final PendingActivitiesModel pam = new PendingActivitiesModel(this);
            pam.newActivity(aBean);
        }

        //networksetting
        if(isNetworkAvailable() && !uploading)
        {
            final PendingActivitiesModel pendingActivitiesModel = new PendingActivitiesModel(this);

            final FeedResponse pendingActivities = pendingActivitiesModel.getPendingActivities();
            if(pendingActivities.feeds.size() > 0)
            {
                // The notification and builder must exist before any callback below touches them,
                // and the flag is raised before the first request goes out.
                notifyUser();
                uploading = true;
                // Every pending activity is sent in this one pass: each gets its own elevation
                // request and, inside its callback, its own record post, and all callbacks share
                // pendingActivities and the uploading flag.
                for(final ActivityBean activityBean:  pendingActivities.feeds)
                {
                    final ActivityBean finalActivityBean = activityBean;
                    // The location list is encoded once as a polyline string; the same string goes
                    // to the elevation lookup and later to the route field of the post.
                    final String route = PolyUtil.encode(finalActivityBean.getLocationList());

                    // A null result means the lookup failed and ends the whole batch in the else
                    // branch below.
                    new ElevationRequester(null, "m", route)
                    {
                        @Override
                        protected void onFinish(ElevationRequester.Response result)
                        {
                            if(result != null)
                            {
                                String elevation = "";
                                List<Float> elevation_list = new ArrayList<>();
                                float ascent = 0F, descent = 0F;

                                // Walks the profile once: each height is appended to a
                                // ';'-terminated string and to a list, and each rise or drop to
                                // the next sample is added to ascent or descent. Heights 10, 15,
                                // 12 give "10.0;15.0;12.0;", ascent 5 and descent 3; equal
                                // neighbours add 0 to ascent.
                                int elevationSize = result.elevationProfile.size();
                                for(int i = 0; i <  elevationSize; i++)
                                {
                                    float e1 = result.elevationProfile.get(i).height;
                                    elevation += e1 + ";";
                                    elevation_list.add(e1);

                                    // The last sample has no successor, so it only feeds the
                                    // string and the list.
                                    if(i+1 < elevationSize)
                                    {
                                        float e2 = result.elevationProfile.get(i+1).height;

                                        if(e1 > e2)
                                            descent += e1-e2;
                                        else
                                            ascent += e2-e1;
                                    }

                                }

                                // Speeds and location seconds are sent in the same ';'-terminated
                                // form, so speeds 3.5 and 4.0 give "3.5;4.0;" and an empty list
                                // gives an empty string.
                                String sList = "";
                                for(float speed:finalActivityBean.speed_list)
                                    sList += "" + speed + ";";

                                String lsList = "";
                                for(int locSecond:finalActivityBean.location_seconds)
                                    lsList += "" + locSecond + ";";


                                Prefs prefs = Prefs.getInstance(UploadActivityService.this);
                                int userWeight = Math.round(prefs.getInt("u_weight"));
                                // A stored weight of 0 falls back to 90 for the calorie estimate.
                                userWeight = userWeight == 0 ? 90:userWeight;

                                float grade = 0;

                                try
                                {
                                    // Grade as a fraction from the sample at index 1 to the last one
                                    // over distance*1000. For example, 100 to 150 over a distance
                                    // of 5 gives 50 / 5000 = 0.01. With fewer than two samples
                                    // the exception is swallowed and grade stays 0.
                                    grade = (float) ((elevation_list.get(elevation_list.size() - 1) - elevation_list.get(1)) / (finalActivityBean.distance*1000));
                                }

                                catch(IndexOutOfBoundsException e)
                                {

                                }

                                // Calories are always estimated as cycling, from average speed,
                                // duration in seconds, the grade above and the weight; the result
                                // is stored on the bean and sent with the record.
                                finalActivityBean.calorie = CalorieUtil.getCalorie(finalActivityBean.avg_speed, finalActivityBean.time_in_second, grade, userWeight,  CalorieUtil.ActivityType.CYCLING);

                                // The bean is filled in before the summary layout sees it, so a
                                // bound view shows elevation, ascent, descent and calories.
                                finalActivityBean.elevation_list = elevation_list;

                                finalActivityBean.ascent = ascent;
                                finalActivityBean.descent = descent;

                                if(summaryMainLayout != null)
                                    summaryMainLayout.setActivityBean(finalActivityBean);

                                // Posts the record as name-value pairs; only a non-null result
                                // whose status is true counts as success.
                                new ActivityRecord(null)
                                {
                                    @Override
                                    protected void onFinish(BooleanResponse result)
                                    {
                                        if(result != null && result.status)
                                        {
                                            // On success the activity leaves both the store and
                                            // the shared in-memory list, so the batch is complete
                                            // once that list is empty.
                                            pendingActivitiesModel.delete(finalActivityBean.id);
                                            pendingActivities.feeds.remove(finalActivityBean);

                                            if(pendingActivities.feeds.size() == 0)
                                            {
                                                // The last upload is done: leave foreground state,
                                                // post the finished text on notification 1 and then
                                                // cancel it, clear the flag and stop the service.
                                                stopForeground(true);
                                                mBuilder.setContentText(getString(R.string.done_uploading_activities));
                                                mBuilder.setTicker(getString(R.string.done_uploading_activities));
                                                mBuilder.setSmallIcon(R.drawable.ic_cloud_done_white_24dp);
                                                myNotificationManager.notify(1, mBuilder.build());
                                                myNotificationManager.cancel(1);
                                                uploading = false;
                                                stopSelf();
                                            }
                                        }
                                        else
                                        {
                                            // Any failed post ends the batch: the notification is
                                            // updated and cancelled and the service stops, and
                                            // since delete is not called, the activity stays in
                                            // the store.
                                            stopForeground(true);
                                            mBuilder.setContentText(getString(R.string.failed));
                                            mBuilder.setTicker(getString(R.string.failed));
                                            mBuilder.setAutoCancel(true);
                                            myNotificationManager.notify(1, mBuilder.build());
                                            myNotificationManager.cancel(1);
                                            stopSelf();
                                            uploading = false;
                                        }

                                    }
                                }.execute(new PairData("calorie", String.valueOf(finalActivityBean.calorie)),
                                        new PairData("avg_speed", String.valueOf(finalActivityBean.avg_speed)),
                                        new PairData("distance", String.valueOf(finalActivityBean.distance)),
                                        new PairData("carbon_emission", String.valueOf(finalActivityBean.carbon_emission)),
                                        new PairData("time", finalActivityBean.time),
                                        new PairData("token", Prefs.getInstance(UploadActivityService.this).getString("u_token")),
                                        new PairData("temperature", String.valueOf(UnitConverter.getInstance(UploadActivityService.this).convertToMetricWeather(finalActivityBean.temperature))),
                                        new PairData("cycle_count", String.valueOf(finalActivityBean.cycle_count)),
                                        new PairData("ascent", "" + ascent),
                                        new PairData("descent", "" + descent),
                                        new PairData("avg_pace", "" + finalActivityBean.avg_pace),
                                        new PairData("body", finalActivityBean.body),
                                        new PairData("elevation", elevation),
                                        new PairData("location_seconds", lsList),
                                        new PairData("route", route),
                                        new PairData("speed_list", sList),
                                        new PairData("time_in_seconds", "" + finalActivityBean.time_in_second));
                            }
                            else
                            {
                                // A failed elevation lookup ends the batch the same way; this
                                // activity is not posted and stays stored.
                                stopForeground(true);
                                mBuilder.setContentText(getString(R.string.failed_elevation));
                                mBuilder.setTicker(getString(R.string.failed));
                                mBuilder.setAutoCancel(true);
                                myNotificationManager.notify(1, mBuilder.build());
                                myNotificationManager.cancel(1);
                                uploading = false;
                                stopSelf();
                            }
                        }
                    }.execute();
                }
            }
            else
            {
                // Online but nothing pending: no notification was shown, so the service just
                // stops.
                stopForeground(true);
                stopSelf();
            }
        }
        else
        {
            // Reached when offline and also whenever a batch is already uploading; in both cases
            // the user sees the no-connection message and the service is told to stop.
            SnackbarManager.show(
                    Snackbar.with(this)
                            .text(getString(R.string.could_not_connect_internet))
                            .color(getResources().getColor(R.color.defaultSnackbarColor))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));

            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Builds the upload notification that the callbacks later edit, with a tap that opens
     * MainActivity, and puts the service in the foreground under the same id 1 while uploads run.
     */
    private void notifyUser()
    {
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.uploading_activity));
        mBuilder.setTicker(getString(R.string.uploading_activity));
        mBuilder.setSmallIcon(R.drawable.ic_backup_white_24dp);
        Intent nInt = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(nInt);
        int pendingintentnumber = 1;
        // Request code 1 with FLAG_ONE_SHOT, so this pending intent can be used only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, pendingintentnumber, nInt, PendingIntent.FLAG_ONE_SHOT);
        stackBuilder.addNextIntent(nInt);
        mBuilder.setContentIntent(resultPendingIntent);
        myNotificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        myNotificationManager.notify(1, mBuilder.build());
        startForeground(1, mBuilder.build());
    }

    /**
     * No active network gives null, which counts as offline, as does a network that is present but
     * not connected.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Called by a bound client; passing null turns off view updates, because the upload callback
     * checks for null.
     */
    public void setSummaryLayout(SummaryMainLayout summaryLayout)
    {
        this.summaryMainLayout = summaryLayout;
    }
}
