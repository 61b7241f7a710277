/*
 * Builds the home feed screen: a list of activities whose header holds the weather, upcoming
 * events and accepted challenges, plus cards for missing network or location, a rate prompt and a
 * changelog notice. onAttach keeps the host activity as both RecordStatsInterface and TaskListener
 * and registers this fragment for location callbacks. onCreateView inflates the list header and
 * footer, then init shows the cached feed from ActivitiesModel and asks the server for changes.
 * Scrolling to the bottom pages in older items and a pull on the swipe layout fetches newer ones;
 * each of these three loads checks and sets isRefreshing, so a new one starts only when none is
 * pending. The host pushes forecasts through setWeatherInfo, and onResume re-checks GPS and
 * internet to switch the status cards.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obbenex.io.v2.network.services.ForecastService;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.ChangelogActivity;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.WeatherDetailsActivity;
import com.cydelin.paxira.adapters.ActivityAdapter;
import com.cydelin.paxira.adapters.ChallangeActiveListAdapter;
import com.cydelin.paxira.adapters.UpcomingEventAdapter;
import com.cydelin.paxira.asynctask.AcceptedChallengesTask;
import com.cydelin.paxira.asynctask.FeedTask;
import com.cydelin.paxira.asynctask.GetUserEvents;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.ActivityScreenResponse;
import com.cydelin.paxira.bean.ChallengeBean;
import com.cydelin.paxira.bean.ChallengeListResponse;
import com.cydelin.paxira.bean.EventResponse;
import com.cydelin.paxira.bean.FeedResponse;
import com.cydelin.paxira.data.ActivitiesModel;
import com.cydelin.paxira.listener.RecordStatsInterface;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.AppRate;
import com.cydelin.paxira.util.AppRatePrefs;
import com.cydelin.paxira.util.ApplicationUtil;
import com.cydelin.paxira.util.DrawableUtil;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.NetworkUtils;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.UnitConverter;

public class FeedHomePage extends PaxRegularChildFragment implements View.OnClickListener {

    private RecordStatsInterface rsi;
    private TaskListener mTaskListener;
    private View view;
    private TextView lbl_hourly, lbl_weather;
    private ForecastService.Response weatherResponse;
    private ListView activityList;

    private ActivityAdapter activityListAdapter;
    private View activityListHeader, activityListFooter;
    private Context aContext;
    /**
     * List end position for which a bottom-of-list load was last considered; onScroll fires many
     * times at the same position, and this stops it from sending a second page request for it.
     */
    private int preLast;
    private ActivitiesModel activitiesModel;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Both start false; the weather card is shown only after both checks have set them true.
     */
    private boolean isLocationEnabled = false, isInternetEnabled = false;
    /**
     * Shared by the initial load, bottom paging and pull refresh; each sets it before starting a
     * FeedTask and clears it in onFinish.
     */
    private boolean isRefreshing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity implements
        // RecordStatsInterface and TaskListener.
        rsi = (RecordStatsInterface) activity;
        mTaskListener = (TaskListener) activity;
        aContext = activity;
        // Lets the host reach this fragment, for instance to deliver forecasts through
        // setWeatherInfo.
        rsi.setFeedFragmentforLocationService(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = super.onCreateView(inflater, container, savedInstanceState);
        activityListHeader = View.inflate(aContext, R.layout.feed_header_layout, null);
        activityListFooter = View.inflate(aContext, R.layout.listview_footer_progress, null);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeLayout.setColorSchemeResources(R.color.accent_blue);
        activityList = (ListView) swipeLayout.findViewById(R.id.activity_list);

        lbl_hourly = (TextView) activityListHeader.findViewById(R.id.lbl_hourly_weather);
        lbl_weather = (TextView) activityListHeader.findViewById(R.id.lbl_current_weather);
        activityListHeader.findViewById(R.id.weather_container).setOnClickListener(this);
        // The footer is not selectable and is added before setAdapter, which older ListView
        // versions require.
        activityList.addFooterView(activityListFooter, null, false);
        // Adapter and model are created here because init reads both at once.
        activityListAdapter = new ActivityAdapter(aContext, mTaskListener);
        activitiesModel = new ActivitiesModel(aContext);

        view.findViewById(R.id.fab_record).setOnClickListener(this);
        // Runs after the header views, adapter and model exist, since init fills and attaches
        // them.
        init();

        // Needs the weather labels found above, since a forecast already held by the host is
        // written to them straight away.
        weatherRequest();

        setupChallengeList();

        return view;

    }

    /**
     * Checking all services is on
     */
    @Override
    public void onResume() {
        // GPS is checked first so that checkInternetConnection sees this resume's location state.
        // Example: GPS and data both on, previous flags both false; checkGPSService sets
        // isLocationEnabled but still sees isInternetEnabled false and leaves the card hidden,
        // then checkInternetConnection sets it true and shows the weather card.
        super.onResume();
        checkGPSService(aContext);
        checkInternetConnection(aContext);
    }

    /**
     * With no connection the network card replaces the weather card and its settings button is
     * wired to onClick.
     */
    private void checkInternetConnection(Context context) {

        if (!NetworkUtils.isInternetAvailable(context)) {
            view.findViewById(R.id.network_card).setVisibility(View.VISIBLE);
            view.findViewById(R.id.weatherCard).setVisibility(View.GONE);
            view.findViewById(R.id.intetner_settings_button).setOnClickListener(this);
            isInternetEnabled = false;
        } else {
            isInternetEnabled = true;
            view.findViewById(R.id.network_card).setVisibility(View.GONE);
            //filnally verifying internet and gps is enabled and updating the user capability check
            if (isLocationEnabled && isInternetEnabled) {
                //everything is all set
                view.findViewById(R.id.weatherCard).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * With GPS off the location card replaces the weather card; with GPS on the host, cast to
     * MainActivity, is asked to start location updates.
     */
    private void checkGPSService(Context context) {

        if (!NetworkUtils.isGPSOn(context)) {
            view.findViewById(R.id.weatherCard).setVisibility(View.GONE);
            view.findViewById(R.id.location_card).setVisibility(View.VISIBLE);
            view.findViewById(R.id.location_settings_button).setOnClickListener(this);
            isLocationEnabled = false;
        } else {
            isLocationEnabled = true;
            view.findViewById(R.id.location_card).setVisibility(View.GONE);
            ((MainActivity) aContext).enableLocationUpdates();
            //filnally verifying internet and gps is enabled and updating the user capability check
            if (isLocationEnabled && isInternetEnabled) {
                //everything is all set
                view.findViewById(R.id.weatherCard).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initializing the Activity Feed
     */
    private void init() {

        // Fills the upcoming events list inside the list header from a GetUserEvents request.
        final UpcomingEventAdapter mAdaptor = new UpcomingEventAdapter(aContext, mTaskListener);
        final ListView eventList = (ListView) activityListHeader.findViewById(R.id.eventList);
        eventList.setAdapter(mAdaptor);
        eventList.setClickable(false);
        new GetUserEvents(mTaskListener) {

            @Override
            protected void onFinish(EventResponse result) {

                if (result != null && result.status == true) {

                    int eventCount = result.data.size();

                    // At most four events are shown; with seven returned, only the first four are
                    // added.
                    if (eventCount > 4) {
                        eventCount = 4;
                    }

                    for (int i = 0; i < eventCount; i++)
                        mAdaptor.addItem(result.data.get(i));

                    // The list is made visible and faded in only when it holds at least one event.
                    if (mAdaptor.getCount() > 0) {
                        eventList.setVisibility(View.VISIBLE);
                        // The animation is skipped once the fragment is no longer added to its
                        // activity.
                        if (isAdded()) {
                            YoYo.with(Techniques.FadeIn).duration(aContext.getResources().getInteger(R.integer.fade_duration)).playOn(eventList);
                        }

                    }
                }
                // Runs on every finish, failed or not, so the nested list's height matches
                // whatever it holds.
                ListViewHelper.setListViewHeight(eventList);
            }

        }.execute(new ExtendedNameValuePair[]{new PairData("user", Prefs.getInstance(aContext).getString("u_token"))});


        // Items saved by earlier loads are shown before any network reply; feeds must not be null
        // here.
        FeedResponse cachedFeed = activitiesModel.getHomeFeed();
        PairData[] initialParams;
        // With a cached feed, the request carries the newest held ID as "start" and every held ID
        // as "activities". The reply's "deleted" IDs are then dropped from the list, and its
        // "old_feeds" replace the held items. With no cache, neither is sent.
        if (cachedFeed.feeds.size() > 0) {
            for (ActivityBean activityBean : cachedFeed.feeds) {
                activityListAdapter.addItem(activityBean);
            }

            // Sorted before reading the newest ID, so the "start" value comes from the ordered
            // list.
            activityListAdapter.sort();
            initialParams = new PairData[]{
                    new PairData("type", FeedTask.T_HOME),
                    new PairData("user", Prefs.getInstance(aContext).getString("u_token")),
                    new PairData("start", "" + activityListAdapter.getNewestItemID()),
                    new PairData("activities", activityListAdapter.getItemIDs())
            };
        } else {

            initialParams = new PairData[]{
                    new PairData("type", FeedTask.T_HOME),
                    new PairData("user", Prefs.getInstance(aContext).getString("u_token")),
            };
        }

        // Skipped when another feed load is already pending.
        if (!isRefreshing) {
            isRefreshing = true;
            new FeedTask(mTaskListener) {
                @Override
                protected void onFinish(ActivityScreenResponse result) {
                    if (result != null) {
                        if (result.status == true) {
                            // New items are put at the top and saved to the model; the sort
                            // afterwards settles their final order.
                            for (ActivityBean activity : result.data.feeds) {
                                activitiesModel.newActivity(activity);
                                activityListAdapter.addItem(0, activity);
                            }
                            activityListAdapter.removeItems(result.data.deleted);
                            activityListAdapter.updateOldActivities(result.data.old_feeds);
                            activityListAdapter.sort();
                        } else {
                            // A reply with a false status only shows its error message; the list
                            // is left as it was.
                            mListener.showToast(result.errMessage);
                        }
                        // The loading footer is hidden and the empty text updated only when a
                        // reply arrived; a null result leaves both untouched.
                        activityListFooter.setVisibility(View.GONE);
                        checkIfEmptyAdaptor(activityListAdapter);
                    }
                    // Cleared whatever the outcome, so paging and refresh can start again.
                    isRefreshing = false;
                }
            }.execute(initialParams);
        }
        // The header is added before setAdapter, the order older ListView versions require.
        activityList.addHeaderView(activityListHeader);
        activityList.setAdapter(activityListAdapter);
        activityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only while the first visible row is position 0, which
                // includes the header, so pulling elsewhere in the list scrolls it instead of
                // refreshing.
                if (firstVisibleItem == 0) {
                    //enable refreshing
                    swipeLayout.setEnabled(true);
                } else {
                    //disable refreshing
                    swipeLayout.setEnabled(false);
                }
                // Example: first visible 10, visible 5, total 15 gives lastItem 15, equal to the
                // total, so the end is reached; preLast becomes 15 and further calls at 15 do
                // nothing until loaded items raise the total.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem && !isRefreshing) { //to avoid multiple calls for last item
                        preLast = lastItem;
                        // No page request is sent when the adapter reports 0 as its oldest ID;
                        // preLast is already set, so this end position is not retried until the
                        // total changes.
                        if (activityListAdapter.getOldestItemID() != 0) {
                            isRefreshing = true;
                            activityListFooter.setVisibility(View.VISIBLE);
                            new FeedTask(mTaskListener) {
                                @Override
                                protected void onFinish(ActivityScreenResponse result) {

                                    // Older items are appended at the end and saved; this reply's
                                    // old_feeds are not applied here.
                                    if (result != null && result.status) {
                                        for (ActivityBean activity : result.data.feeds) {
                                            activityListAdapter.addItem(activity);
                                            activitiesModel.newActivity(activity);
                                        }
                                        activityListAdapter.removeItems(result.data.deleted);
                                        activityListAdapter.sort();
                                    }
                                    isRefreshing = false;
                                    activityListFooter.setVisibility(View.GONE);
                                }
                            }.execute(new ExtendedNameValuePair[]{new PairData("type", FeedTask.T_HOME),
                                    new PairData("user", Prefs.getInstance(aContext).getString("u_token")),
                                    new PairData("stop", ("" + activityListAdapter.getOldestItemID()))});
                        }
                    }
                }
            }
        });

        // Pull refresh asks for items newer than the newest one held and sends all held IDs, so
        // the reply can also carry deletions and changed old items.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing) {
                    isRefreshing = true;
                    new FeedTask(null) {
                        @Override
                        protected void onFinish(ActivityScreenResponse result) {
                            if (result != null) {

                                if (result.status) {
                                    for (ActivityBean activity : result.data.feeds) {
                                        activityListAdapter.addItem(0, activity);
                                        activitiesModel.newActivity(activity);
                                    }
                                    // Unlike the first load, changed old items are also written
                                    // back to the model below.
                                    activityListAdapter.updateOldActivities(result.data.old_feeds);
                                    activityListAdapter.removeItems(result.data.deleted);
                                    activityListAdapter.sort();
                                    for (ActivityBean activity : result.data.old_feeds) {
                                        activitiesModel.newActivity(activity);
                                    }

                                } else {
                                    mListener.showToast(result.errMessage);
                                }
                            }
                            isRefreshing = false;
                            // Stops the spinner in every outcome, including a null result.
                            swipeLayout.setRefreshing(false);
                        }
                    }.execute(new ExtendedNameValuePair[]{new PairData("type", FeedTask.T_HOME),
                            new PairData("user", Prefs.getInstance(aContext).getString("u_token")),
                            new PairData("start", ("" + activityListAdapter.getNewestItemID())),
                            new PairData("activities", activityListAdapter.getItemIDs())});
                } else {
                    // Another load is still running, so this pull sends no request.
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        //To show whether rate card shold be shown or not
        AppRate.with(aContext).monitor();

        // Both rate card buttons store the same preference and hide the card; only the rate button
        // also opens the store listing through a market URI.
        if (AppRate.with(aContext).shouldShowRateDialog()) {
            view.findViewById(R.id.rate_card).setVisibility(View.VISIBLE);
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.rate_us_btn) {
                        // Rating clicked

                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.cydelin.paxira"));
                        startActivity(intent);
                        AppRatePrefs.setAgreeShowDialog(aContext, false);
                        FeedHomePage.this.view.findViewById(R.id.rate_card).setVisibility(View.GONE);

                    } else {
                        // never button clicked
                        AppRatePrefs.setAgreeShowDialog(aContext, false);
                        FeedHomePage.this.view.findViewById(R.id.rate_card).setVisibility(View.GONE);
                    }
                }
            };
            view.findViewById(R.id.rate_us_btn).setOnClickListener(ocl);
            view.findViewById(R.id.never_btn).setOnClickListener(ocl);

        }

        // Tapping the card opens ChangelogActivity and leaves the card shown; only the dismiss
        // button records the dismissal and hides the card.
        if (ApplicationUtil.isAppUpdated(aContext)) {
            final View changelogCard = view.findViewById(R.id.changelog_card_view);
            changelogCard.setVisibility(View.VISIBLE);
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getId()== R.id.changelog_card){
                        //start activity for changelog
                        Intent intent = new Intent(aContext, ChangelogActivity.class);
                        aContext.startActivity(intent);

                    } else {
                        // dismiss button is clicked
                        ApplicationUtil.dismissChangelog(aContext);
                        ApplicationUtil.dismissChangelog(aContext);
                        changelogCard.setVisibility(View.GONE);

                    }

                }
            };

            view.findViewById(R.id.changelog_card).setOnClickListener(ocl);
            view.findViewById(R.id.changelog_card_button).setOnClickListener(ocl);


        }
    }

    /**
     * Returns the same fixed tag whatever argument is passed.
     */
    @Override
    public String getTag(String tag) {
        return "feed_home_page";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.feed_tile_3);
    }

    @Override
    public int getLayoutID() {
        return R.layout.feed_home_page;
    }


    /**
     * get's available location from Main Activity for last known weather request
     * calls the fetch weather  of main activity and sets weather response
     */
    public void weatherRequest() {
        // rsi is null before onAttach. When the host has no forecast yet, nothing is shown and the
        // labels wait for the host to call setWeatherInfo.
        if (rsi != null) {
            weatherResponse = rsi.requestWeatherUpdtade();
            if (weatherResponse != null) {
                setWeatherInfo(weatherResponse);
            }
        }
    }

    /**
     * main activity after network request sets weather details to corresponding views
     *
     * @param response
     */
    public void setWeatherInfo(final ForecastService.Response response) {

        // Kept so a later tap on the weather container can open the details screen with this
        // forecast.
        weatherResponse = response;

        // Any status other than "FAIL" fills the labels; response itself must not be null.
        if (!response.getStatus().name().equals("FAIL")) {
            lbl_weather.setText(UnitConverter.getInstance(aContext).convertWeatherDegree(response.getForecast().getCurrently().getTemperature()));
            lbl_hourly.setText(response.getForecast().getHourly().getSummary());

            // The placeholder view fades out over 300 ms; only when that ends are the temperature
            // (900 ms), hourly summary (1800 ms) and icon (300 ms) faded in.
            YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lbl_weather.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.FadeIn).duration(900).playOn(view.findViewById(R.id.lbl_current_weather));

                    lbl_hourly.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.FadeIn).duration(1800).playOn(view.findViewById(R.id.lbl_hourly_weather));

                    final ImageView img_w = (ImageView) view.findViewById(R.id.img_weather);

                    // The icon step is skipped when the fragment is no longer added, while the two
                    // labels are still shown.
                    if (isAdded()) {
                        img_w.setImageDrawable(DrawableUtil.getInstance(aContext).getWeatherIcon(response.getForecast().getCurrently().getIcon()));
                        img_w.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(300).playOn(view.findViewById(R.id.img_weather));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).duration(300).playOn(view.findViewById(R.id.weather_dummy));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the details screen only after a forecast has arrived, passing its current,
            // hourly and daily parts as extras.
            case R.id.weather_container:
                if (weatherResponse != null) {
                    Intent weatherIntent = new Intent(aContext, WeatherDetailsActivity.class);
                    weatherIntent.putExtra("current", weatherResponse.getForecast().getCurrently());
                    weatherIntent.putExtra("hourly", weatherResponse.getForecast().getHourly());
                    weatherIntent.putExtra("daily", weatherResponse.getForecast().getDaily());

                    startActivity(weatherIntent);
                }

                break;
            // Opens the system data roaming settings from the network card.
            case R.id.intetner_settings_button:
                aContext.startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
                break;
            case R.id.location_settings_button:
                aContext.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            // Recording is started by the host activity, not by this fragment.
            case R.id.fab_record:
                rsi.startRecordActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Checking whether the sent adapter is empty or not
     *
     * @param adapter - Adaptor
     */
    private void checkIfEmptyAdaptor(BaseAdapter adapter) {
        // Called only after the first feed load; the text lives in the list header, so it shows
        // above the footer when no items exist.
        if (adapter.getCount() == 0) {
            activityListHeader.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        } else {
            activityListHeader.findViewById(R.id.emptyText).setVisibility(View.GONE);
        }
    }


    /**
     * Fills the accepted challenges list in the header; unlike events, every returned challenge is
     * added.
     */
    private void setupChallengeList(){

        final ChallangeActiveListAdapter madaptor=  new ChallangeActiveListAdapter(aContext);

        final ListView challengeList = (ListView) activityListHeader.findViewById(R.id.challenge_list);
        challengeList.setAdapter(madaptor);

        new AcceptedChallengesTask(mTaskListener){
            @Override
            protected void onFinish(ChallengeListResponse result) {

                if(result!=null && result.status){

                    for(ChallengeBean challengeResponse : result.data){
                        madaptor.addItem(challengeResponse);
                    }

                    // Height is set after the items are added, then the list is shown and faded
                    // in; on a failed or null reply it is left untouched.
                    ListViewHelper.setListViewHeight(challengeList);
                    challengeList.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).playOn(challengeList);
                }

            }
        }.execute(new ExtendedNameValuePair[]{new PairData("user", Prefs.getInstance(aContext).getString("u_token"))});
    }
}
