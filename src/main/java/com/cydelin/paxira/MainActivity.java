/*
 * Hosts the app's main screen. It swaps full-screen PaxFragmentLayout fragments into one
 * container, runs a navigation drawer, and relays calls between those fragments and two bound
 * services. onCreate sets up the toolbar and analytics, and when Play services are usable it also
 * syncs the following list, builds the drawer and makes sure a GCM registration id is stored.
 * onStart sends users without a stored token to login; otherwise it routes the current intent by
 * its "type" extra and binds LocationService through the shared connection. The service fields are
 * filled only once a bind completes, so several callers check them for null first, and fragments
 * reach the services through the setter callbacks here.
 */
package com.cydelin.paxira;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obbenex.io.v2.network.services.ForecastService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.asynctask.InviteToPaxiraTask;
import com.cydelin.paxira.asynctask.RegisterGCM;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.data.FollowingModel;
import com.cydelin.paxira.fragments.ActivitySaveOrDiscard;
import com.cydelin.paxira.fragments.FeedHomePage;
import com.cydelin.paxira.fragments.RecordMapFragment;
import com.cydelin.paxira.fragments.RecordStatsFragment;
import com.cydelin.paxira.layouts.ChallengeListLayout;
import com.cydelin.paxira.layouts.FeedMainLayout;
import com.cydelin.paxira.layouts.FollowerAndFollowingMainLayout;
import com.cydelin.paxira.layouts.GroupMainLayout;
import com.cydelin.paxira.layouts.GroupNoGroupActivity;
import com.cydelin.paxira.layouts.PaxFragmentLayout;
import com.cydelin.paxira.layouts.ProfileMainLayout;
import com.cydelin.paxira.layouts.RecordMainLayout;
import com.cydelin.paxira.layouts.SummaryMainLayout;
import com.cydelin.paxira.listener.ActivitySummaryInterface;
import com.cydelin.paxira.listener.RecordStatsInterface;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.services.LocationService;
import com.cydelin.paxira.services.UploadActivityService;
import com.cydelin.paxira.util.ApplicationUtil;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Implements the callbacks fragments use to reach the recording service and switch screens, the
 * task callbacks that drive the progress bar and messages, and the click handler for every drawer
 * entry.
 */
public class MainActivity extends ActionBarActivity implements
        RecordStatsInterface, ActivitySummaryInterface, TaskListener, View.OnClickListener {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private RelativeLayout leftDrawer;
    /**
     * Static, so it holds the toolbar of the most recently created instance.
     */
    private static Toolbar mToolbar;
    private SmoothProgressBar progressBar;
    private Tracker tracker;
    /**
     * Null until onServiceConnected receives the LocationService binder; checkIntent binds it each
     * time it runs.
     */
    private LocationService locService;
    public SimpleDateFormat dateFormat;
    private RecordMapFragment rmf;
    /**
     * setLayout compares a new screen against this to skip replacing a screen with an identical
     * one.
     */
    private PaxFragmentLayout currentFragment;
    /**
     * Given to LocationService both when the bind completes and when the feed registers itself, so
     * whichever happens second still links them.
     */
    private FeedHomePage feedHomeFragment;

    /**
     * Whether this is set decides in uploadActivity if the upload service is bound, so it can be
     * handed this layout, or only started.
     */
    private SummaryMainLayout summaryMainLayout;
    private UploadActivityService uploadActivityService;

    /**
     * One connection object serves both services: onServiceConnected tells them apart by the
     * component's class name and casts the binder to that service's LocalBinder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {

            if (className.getClassName().equals(UploadActivityService.class.getName())) {
                UploadActivityService.LocalBinder b = (UploadActivityService.LocalBinder) binder;
                uploadActivityService = b.getService();
                // Passes the layout stored by setSummaryMainLayout, which may be null if no
                // summary screen has registered.
                uploadActivityService.setSummaryLayout(summaryMainLayout);
            } else if (className.getClassName().equals(LocationService.class.getName())) {
                LocationService.LocalBinder b = (LocationService.LocalBinder) binder;
                locService = b.getService();
                // feedHomeFragment may still be null here; setFeedFragmentforLocationService
                // passes it later in that case.
                locService.setFeedHomePage(feedHomeFragment);
            }

        }

        // Leaves locService and uploadActivityService as they were, so after a disconnect they
        // still point at the last bound instances.
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    // GCM
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleCloudMessaging gcm;
    /**
     * Stored GCM registration id; an empty string means a new registration is needed.
     */
    private String regid;
    private String TAG = "FIT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mainContext = this;

        // The screen's own setup always runs, since the routing in onStart uses it. The drawer and
        // GCM registration run only when Play services report success. Otherwise
        // checkPlayServices shows a resolution dialog or finishes.
        init();
        if (checkPlayServices()) {
            FollowingModel.syncFollowingList(this, this);
            setupNavigationDrawer();

            gcm = GoogleCloudMessaging.getInstance(this);
            // getRegistrationId returns an empty string both when nothing is stored and when the
            // app version changed, so either case starts a new registration.
            regid = getRegistrationId(this);
            if (regid.isEmpty()) {
                registerInBackground();
            }
        }
    }

    /**
     * Registers off the main thread because gcm.register makes a network call. The new id is then
     * sent to the server with the user's token, and it is written to prefs only when the server
     * reports success, so a failed step leaves prefs empty and the next onCreate tries again.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {


                try {
                    // Creates the GCM instance if onCreate has not already set it.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }
                    // On an IOException the server call below is skipped and prefs stay unchanged.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");


                    new RegisterGCM(MainActivity.this) {
                        @Override
                        protected void onFinish(BooleanResponse result) {

                            // Saves the id together with the current app version, which
                            // getRegistrationId later compares against.
                            if (result != null && result.status) {
                                Prefs
                                        .getInstance(MainActivity.this)
                                        .put("registration_id", regid)
                                        .put("appVersion", ApplicationUtil.getAppVersion(MainActivity.this));
                            }
                        }
                    }
                            .execute(
                                    new PairData("user", Prefs.getInstance(MainActivity.this).getString("u_token")),
                                    new PairData("registration_id", regid));

                } catch (IOException e) {
                    // Nothing is stored on failure, so regid is empty again on the next launch and
                    // registration is retried.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Has three outcomes: success returns true; a user-recoverable error shows the platform's
     * resolution dialog and returns false; any other error finishes the activity and returns
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("cycle", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Example: a stored version of 5 with the app now at 6 returns an empty string, forcing
     * registration again; a matching version returns the stored id.
     */
    private String getRegistrationId(Context context) {

        Prefs prefs = Prefs.getInstance(this);

        String registrationId = prefs.getString("registration_id");
        if (registrationId.isEmpty()) {
            Log.i("cycle", "Registration not found.");
            return "";
        }

        int registeredVersion = prefs.getInt("appVersion");
        int currentVersion = ApplicationUtil.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("cycle", "App version changed.");
            return "";
        }


        return registrationId;
    }

    /**
     * Static handle that onCreate sets to this activity; each new instance overwrites it.
     */
    static Context mainContext;

    /**
     * Must run before any routing, because reportAnalytics uses the tracker set here. The platform
     * action-bar title view is looked up by resource name and restyled only if found.
     */
    private void init() {
        // getIdentifier returns 0 when no such id exists, and the lookup below then yields null,
        // which the check before setTypeface handles.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView actionBarTitleView = (TextView) getWindow().findViewById(actionBarTitle);
        tracker = ((PaxiraApp) getApplication()).getTracker(PaxiraApp.TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        progressBar = (SmoothProgressBar) findViewById(R.id.progres_bar);
        Typeface roboto = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        if (actionBarTitleView != null) actionBarTitleView.setTypeface(roboto);
    }

    /**
     * Routes the new intent right away and then makes it the activity's intent, so getIntent
     * returns it in later lifecycle calls such as onStart.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
        setIntent(intent);
    }

    /**
     * Chooses a screen from the "type" extra and then binds LocationService. Types 3 and 4 both
     * open a stored activity summary, with the id defaulting to 0. A missing "type" key reads as 0
     * and lands in the default branch.
     */
    private void checkIntent(Intent in) {
        if (in.getExtras() != null) {
            switch (in.getExtras().getInt("type")) {
                case 3:
                    showActivitySummary(in.getExtras().getInt("activity_id", 0));
                    break;
                case 4:
                    showActivitySummary(in.getExtras().getInt("activity_id", 0));
                    break;
                case TypeUtil.SHOW_PROFILE:
                    showUserProfile(in.getExtras().getInt("user_id"));
                    break;
                case TypeUtil.RECORDING:
                    startRecordActivity();
                    break;
                case TypeUtil.SHOW_TEAM:
                    showTeam(in.getExtras().getInt("team_id"));
                    break;
                case TypeUtil.SHOW_EVENT:
                    Intent eventIntent = new Intent(this, EventDetailsActivity.class);
                    eventIntent.putExtra("event_id", in.getExtras().getInt("event_id"));
                    startActivity(eventIntent);
                    break;
                default:
                    // The feed is pushed only onto an empty back stack. Example: returning to the
                    // app with a profile already on the stack gives a count of 1, so no extra home
                    // screen is added.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) onHomeButtonClicked();
                    break;
            }
        }
        // Starting the service before binding keeps it running after this activity unbinds; when
        // it is already running it is only bound. Both branches bind through mConnection.
        Intent intent = new Intent(this, LocationService.class);
        if (!isMyServiceRunning(LocationService.class)) {
            startService(intent);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {

            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are listed, so the scan
        // checks them all by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // An empty token means no logged-in user; finishing keeps back navigation from returning
        // here.
        if (Prefs.getInstance(this).getString("u_token").equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = getIntent();
            // A launcher intent has no extras; adding type 0 sends it through the switch's default
            // branch, which shows the feed on an empty back stack.
            if (intent.getExtras() == null) {
                intent.putExtra("type", 0);
            }

            checkIntent(intent);
            // Routed once: a later start, such as coming back from the routed screen, takes the
            // default branch.
            intent.putExtra("type", 0);
            // On the first start locService is still null, because binding completes
            // asynchronously; on later starts both are set and the weather is refreshed.
            if (locService != null && feedHomeFragment != null) {
                feedHomeFragment.weatherRequest();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the service the screen is in the foreground again; onPause sets the opposite.
        if (locService != null) locService.activtyAtBackground(false);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locService != null) locService.activtyAtBackground(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null locService shows a connection was made through mConnection, so there is a
        // binding to release.
        if (locService != null) {
            unbindService(mConnection);
        }
    }

    /**
     * Central screen switch. It builds a key from the fragment's tag string plus its arguments'
     * hashCode and skips the switch when that key matches the current screen. Otherwise it reuses
     * a fragment already held under that key, replaces the container and pushes a back-stack
     * entry.
     */
    public void setLayout(PaxFragmentLayout mainFragment) {
        String mainFragmentHash = "";

        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(leftDrawer);

        // With no arguments the suffix stays empty, so a FeedMainLayout created by
        // onHomeButtonClicked is keyed by its tag alone.
        if (mainFragment.getArguments() != null)
            mainFragmentHash += mainFragment.getArguments().hashCode();

        String currentFragmentHash = "";
        if (currentFragment != null && currentFragment.getArguments() != null)
            currentFragmentHash += currentFragment.getArguments().hashCode();

        // All three must hold for a skip: a current screen exists, the tags match, and the
        // argument hashes match.
        if (currentFragment != null && currentFragment.getTagString().equals(mainFragment.getTagString()) && mainFragmentHash.equals(currentFragmentHash)) {
            if (mDrawerLayout != null) mDrawerLayout.closeDrawer(leftDrawer);
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A fragment added earlier under the same key replaces the new instance, so the existing
        // one with its state is shown again.
        PaxFragmentLayout oldLayout = (PaxFragmentLayout) fragmentManager.findFragmentByTag(mainFragment.getTagString() + mainFragmentHash);

        if (oldLayout != null) mainFragment = oldLayout;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, mainFragment, mainFragment.getTagString() + mainFragmentHash);
        // Each switch adds one entry, which onBackPressed counts to decide between popping and
        // finishing.
        fragmentTransaction.addToBackStack(mainFragment.getTagString());
        fragmentTransaction.commit();
        // Runs the commit synchronously, so back-stack counts read right after this, as in
        // checkIntent and onBackPressed, include this switch.
        fragmentManager.executePendingTransactions();
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(leftDrawer);

    }

    /**
     * setLayout reads this value for its skip check.
     */
    public void setCurrentFragment(PaxFragmentLayout fragment) {
        currentFragment = fragment;
    }

    /**
     * Runs only when Play services are usable, so the drawer fields can stay null, which is why
     * other methods check mDrawerLayout and mDrawerToggle. This activity is registered as the
     * click listener for each drawer entry, so onClick dispatches them.
     */
    public void setupNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        TextView userName = (TextView) findViewById(R.id.txt_nav_profile_name);
        userName.setText(Prefs.getInstance(this).getString("u_name"));
        ImageView userImage = (ImageView) findViewById(R.id.imgUser);
        // With a stored avatar name, Picasso loads it and shows a gender placeholder meanwhile:
        // u_gender 1 picks the male drawable and any other value the female one. Without an
        // avatar, the placeholder is set directly.
        if (!Prefs.getInstance(this).getString("u_avatar").equals(""))
        Picasso.with(this)
                .load("http://app.example/api/cdn/img/" + new ScreenCalculator(this).getDensityType() + "/avatar/" + Prefs.getInstance(this).getString("u_avatar"))
                .placeholder(Prefs.getInstance(this).getInt("u_gender") == 1 ? getResources().getDrawable(R.drawable.ic_male_avatar) : getResources().getDrawable(R.drawable.ic_female_avatar))
                .into(userImage);
        else userImage.setImageDrawable(Prefs.getInstance(this).getInt("u_gender") == 1 ? getResources().getDrawable(R.drawable.ic_male_avatar) : getResources().getDrawable(R.drawable.ic_female_avatar));
        ImageView navBg = (ImageView) findViewById(R.id.nav_profile_bg);
        Picasso.with(this).load(R.drawable.material_bg6).into(navBg);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Removes the action-bar shadow only on versions newer than Lollipop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        findViewById(R.id.txt_nav_home).setOnClickListener(this);
        findViewById(R.id.txt_nav_group).setOnClickListener(this);
        findViewById(R.id.txt_nav_messages).setOnClickListener(this);
        findViewById(R.id.txt_feedback).setOnClickListener(this);
        findViewById(R.id.txt_nav_settings).setOnClickListener(this);
        findViewById(R.id.txt_invite_friends).setOnClickListener(this);
        findViewById(R.id.txt_nav_challenges).setOnClickListener(this);
        findViewById(R.id.rl_profile).setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button presses to open or close the drawer; without a drawer
        // the item goes to the default handling.
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after state restore, so the drawer indicator matches the restored drawer
        // state. The toggle is absent when setupNavigationDrawer was skipped.
        if (mDrawerToggle != null) mDrawerToggle.syncState();
    }

    @Override
    public void setTitle(CharSequence title) {

        mTitle = title;
        getSupportActionBar().setTitle(mTitle);

    }

    /**
     * The menu key opens the drawer when it is closed and closes it when it is open; every key,
     * including this one, is still passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                if (mDrawerLayout == null) break;
                if (!mDrawerLayout.isDrawerOpen(leftDrawer)) {
                    mDrawerLayout.openDrawer(leftDrawer);
                } else {
                    mDrawerLayout.closeDrawer(leftDrawer);
                }
                break;

        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * The new feed has no arguments, so if a feed is already current, setLayout leaves it in
     * place.
     */
    public void onHomeButtonClicked() {
        setLayout(new FeedMainLayout());
        reportAnalytics("Home screen", "Default");
    }

    /**
     * Uses locService without a null check, so it needs the bind to have completed.
     */
    @Override
    public void updateTrackingStatus(int status) {
        locService.changeTrackingStatus(status);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Picks one of two dialogs based on isUnderTolerance. Otherwise the user is asked to stop, and
     * stopping opens the save-or-discard screen. When it is under tolerance the recording won't be
     * kept, and discarding clears the data, stops tracking, removes the notification and returns
     * to the feed.
     */
    @Override
    public void recordActivityStopDialog() {
        if (!locService.isUnderTolerance()) {
            new MaterialDialog.Builder(this)
                    .theme(Theme.DARK)
                    .content(R.string.want_to_stop)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                            locService.changeTrackingStatus(LocationService.STOPPED);
                            startActivitySummary();
                            reportAnalytics("Record screen", "Finish Positive Button");
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                            reportAnalytics("Record screen", "Finish Negative Button");
                        }
                    })
                    .build()
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .theme(Theme.DARK)
                    .content(R.string.wont_be_recorded)
                    .positiveText(R.string.discard)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                            locService.clearRecordData();
                            locService.changeTrackingStatus(LocationService.STOPPED);
                            locService.setNotification(false);
                            onHomeButtonClicked();
                            reportAnalytics("Record screen", "Discard Button");
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                            reportAnalytics("Record screen", "Dismiss Discard Button");
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Reads the stats on the calling thread and collects the map's polylines on a worker thread.
     * It then returns to the UI thread to set the arguments and switch screens, because setLayout
     * commits fragment transactions. It needs rmf, which is set by
     * setMapFragmentforLocationService.
     */
    public void startActivitySummary() {
        final ActivitySaveOrDiscard sMainLayout = new ActivitySaveOrDiscard();
        final Bundle summaryBundle = new Bundle();
        // "new" set to true marks a just-recorded activity; showActivitySummary passes false
        // together with a stored activity id.
        summaryBundle.putBoolean("new", true);
        summaryBundle.putSerializable("stats", locService.getRecordStats());

        reportAnalytics("Activity Save or Discard screen", "default");

        Thread summaryStart = new Thread(new Runnable() {
            public void run() {
                summaryBundle.putParcelableArrayList("mapOptions", rmf.returnPolylineOptions());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sMainLayout.setArguments(summaryBundle);
                        setLayout(sMainLayout);
                    }
                });
            }

        });
        summaryStart.start();
    }

    @Override
    public ForecastService.Response requestWeatherUpdtade() {
        // Returns null until LocationService is bound.
        return locService != null ? locService.getWeatherResponse() : null;
    }


    @Override
    public void setFeedFragmentforLocationService(FeedHomePage fhp) {
        this.feedHomeFragment = fhp;
        if (locService != null) locService.setFeedHomePage(fhp);
    }

    @Override
    public void setStatsFragmentforLocationService(RecordStatsFragment rsf) {
        // When unbound, neither location updates nor the stats fragment are registered, and
        // nothing is queued for later.
        if (locService != null) {
            locService.registerLocationUpdates();
            locService.setStatsFragment(rsf);
        }
    }

    @Override
    public void setMapFragmentforLocationService(RecordMapFragment mapFragment) {
        if (locService != null) locService.setMapFragment(mapFragment);
        // Stored even when the service is not yet bound, because startActivitySummary reads rmf.
        this.rmf = mapFragment;
    }

    @Override
    public void setStatsFragmentforLocationService(RecordMainLayout recordMainLayout) {
    }

    @Override
    public void startRecordActivity() {
        setLayout(new RecordMainLayout());
        reportAnalytics("Record screen", "default");
    }

    @Override
    public void setFollowFollowerLayout(int userID) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userID);
        FollowerAndFollowingMainLayout ffLayout = new FollowerAndFollowingMainLayout();
        ffLayout.setArguments(bundle);
        setLayout(ffLayout);
        reportAnalytics("Follower and Following screen", "default");
    }

    @Override
    public void refreshRecordingStats() {
        locService.refreshRecording();

    }

    public void enableLocationUpdates() {
        if (locService != null) {
            locService.registerLocationUpdates();
        }
    }

    /**
     * Returns false while the service is not bound.
     */
    @Override
    public boolean isGoneWhileRecording() {
        return (locService != null) ? locService.getTrackingStatus() : false;
    }

    @Override
    public void saveMap(PolylineOptions options) {
        locService.saveMap(options);

    }

    @Override
    public void refreshMap() {
        locService.refreshMap();
    }

    @Override
    public void setSummaryMainLayout(SummaryMainLayout sml) {
        // Besides being handed to the upload service, this value decides in uploadActivity whether
        // the service is bound or only started.
        summaryMainLayout = sml;
    }

    @Override
    public void showActivitySummary(int activityId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("new", false);
        // An intent without "activity_id" reaches here with 0.
        bundle.putInt("activityId", activityId);
        SummaryMainLayout sMainLayout = new SummaryMainLayout();
        sMainLayout.setArguments(bundle);
        setLayout(sMainLayout);
        reportAnalytics("Activity Summary screen", "default");
    }

    public void showTeam(int teamId) {
        // A team id of 0, from prefs with no team or an intent without "team_id", shows the
        // no-group screen instead.
        if (teamId != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("team_id", teamId);
            GroupMainLayout gMain = new GroupMainLayout();
            gMain.setArguments(bundle);
            setLayout(gMain);
        } else {
            setLayout(new GroupNoGroupActivity());
        }
        reportAnalytics("Team screen", "default");
    }

    @Override
    public void showUserProfile(int userID) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userID);
        ProfileMainLayout pMain = new ProfileMainLayout();
        pMain.setArguments(bundle);
        setLayout(pMain);
        reportAnalytics("Profile screen", "default");

    }

    /**
     * Sends the activity as a Parcelable extra. When a summary screen is registered the service is
     * bound, so onServiceConnected hands it that layout; otherwise it is only started.
     */
    public void uploadActivity(ActivityBean activityBean) {
        Intent uploadService = new Intent(this, UploadActivityService.class);
        uploadService.putExtra("activity", (Parcelable) activityBean);
        if (summaryMainLayout != null) {
            bindService(uploadService, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            startService(uploadService);
        }
    }

    @Override
    public void showProgress() {
        // Safe to call from any thread, because the view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is set to GONE only in onAnimationEnd, so it disappears after the
                // fade-out finishes rather than abruptly.
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));
            }
        });

    }

    @Override
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SnackbarManager.show(
                        Snackbar.with(MainActivity.this)
                                .text(message)
                                .color(getResources().getColor(R.color.defaultSnackbarColor))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));

            }
        });

    }


    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {
        // Only stops the progress indicator; the title, message and code are not shown.
        hideProgress();

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {
        hideProgress();

    }

    @Override
    public void onTokenMismatch() {
        // After flushPrefs the user is sent back to login, and this activity finishes. Later 403
        // replies find it finishing and open no second login screen.
        if (isFinishing()) return;
        Prefs.getInstance(this).flushPrefs();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_profile:
                // Opens the logged-in user's own profile, using the id stored in prefs.
                showUserProfile(Prefs.getInstance(this).getInt("u_id"));
                break;
            case R.id.txt_nav_home:
                onHomeButtonClicked();
                break;
            case R.id.txt_nav_group:
                // Uses the team id stored in prefs; 0 leads showTeam to the no-group screen.
                showTeam(Prefs.getInstance(this).getInt("team_id"));
                break;
            case R.id.txt_nav_messages:
                Intent intent = new Intent(this, ConversationListActivity.class);
                startActivity(intent);
                reportAnalytics("Messages screen", "default");
                break;
            case R.id.txt_nav_challenges:
                setLayout(new ChallengeListLayout());
                reportAnalytics("Challenges screen", "default");
                break;
            case R.id.txt_nav_settings:
                Intent intente = new Intent(this, SettingsMainLayout.class);
                startActivity(intente);
                reportAnalytics("Settings screen", "default");
                break;
            case R.id.txt_feedback:
                Intent feedback = new Intent(this,FeedbackActivity.class);
                startActivity(feedback);
                reportAnalytics("Feedback screen", "default");
                break;
            case R.id.txt_invite_friends:

                // The invite dialog turns off auto-dismiss so that invalid input can keep it open
                // with an error, and it is not cancelable, so only its buttons close it.
                final EditText editText = new EditText(this);
                editText.setHint(R.string.e_mail);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                reportAnalytics("Invite friend dialog", "default");

                new MaterialDialog.Builder(this)
                        .theme(Theme.DARK)
                        .title(getString(R.string.invite))
                        .customView(editText, false)
                        .autoDismiss(false)
                        .cancelable(false)
                        .positiveText(getString(R.string.invite))
                        .negativeText(getString(R.string.cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                reportAnalytics("Invite friend dialog", "invite");
                                // Trims the input; an empty string or one not matching the
                                // platform e-mail pattern sets the error and leaves the dialog
                                // open.
                                if (editText.getText().toString().trim().equals("") || !Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
                                    editText.setError(getString(R.string.empty_field));
                                } else {
                                    materialDialog.dismiss();
                                    // Sends the user's token and the address; a null result or a
                                    // false status shows the error message.
                                    new InviteToPaxiraTask(MainActivity.this) {
                                        @Override
                                        protected void onFinish(BooleanResponse result) {
                                            if (result != null && result.status) {
                                                showToast(getString(R.string.invited_successfully));
                                            } else {
                                                showToast(getString(R.string.error_happens));
                                            }
                                        }
                                    }.execute(
                                            new PairData("user", Prefs.getInstance(MainActivity.this).getString("u_token")),
                                            new PairData("email", editText.getText().toString().trim()));
                                }

                            }

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                                materialDialog.dismiss();
                                reportAnalytics("Invite friend dialog", "dismiss");
                            }
                        })
                        .build()
                        .show();


                break;
            default:
                break;
        }
    }

    /**
     * The screen name is set on the shared tracker before the event is sent, and it stays on the
     * tracker for later hits until changed.
     */
    public void reportAnalytics(String screenName, String action) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder().setAction(action).build());
    }

    /**
     * Same steps as the discard choice in recordActivityStopDialog, but without switching screens;
     * does nothing while the service is unbound.
     */
    public void clearActivity() {
        if (locService != null) {
            locService.clearRecordData();
            locService.changeTrackingStatus(LocationService.STOPPED);
            locService.setNotification(false);
        }
    }


}
