/*
 * Shows the world activity feed in a pull-to-refresh list that loads data three ways: a first load
 * when the view is built, a refresh for newer items when pulled at the top, and a page of older
 * items when scrolled to the bottom. All three run FeedTask and merge their results into one
 * ActivityAdapter, and each also appends the feeds it receives to a static cache. The shared
 * isRefreshing flag lets only one load run at a time; each path sets it before starting and clears
 * it in onFinish. On the next view creation the cache is replayed into a new adapter, so the first
 * request can ask only for changes.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.ActivityAdapter;
import com.cydelin.paxira.asynctask.FeedTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.ActivityScreenResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class FeedWorldFragment extends PaxRegularChildFragment {

    /**
     * Host activity, cast in onAttach; handed to the adapter and to the first-load and older-page
     * tasks.
     */
    private TaskListener mTaskListener;
    private ActivityAdapter activityListAdapter;
    /**
     * Static, so it outlives this fragment and its views within the process; every successful load
     * appends its new feeds here, and onCreateView replays them.
     */
    private static List<ActivityBean> activityCache = new ArrayList<>();

    private SwipeRefreshLayout swipeLayout;
    /**
     * Item count at the last bottom hit. Older items load only when the bottom position differs
     * from this, so repeated onScroll calls at the same end send one request.
     */
    private int preLast;
    /**
     * True while any of the three loads runs; it is checked before each one starts and reset in
     * each onFinish, on success or failure.
     */
    private boolean isRefreshing;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement TaskListener.
        mTaskListener = (TaskListener) activity;
    }

    @Override
    public int getLayoutID() {
        // onCreateView here inflates feed_world_layout itself and does not call super, so this ID
        // is not the layout it shows.
        return R.layout.dummy_layout;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.feed_tile_1);
    }

    @Override
    public String getTag(String tag) {
        // The argument is ignored; every call returns the same tag.
        return "feed_world_fragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feed_world_layout, container, false);

        swipeLayout = ((SwipeRefreshLayout) view.findViewById(R.id.swipe));
        swipeLayout.setColorSchemeResources(R.color.accent_blue);

        ListView activityList = (ListView) swipeLayout.findViewById(R.id.activity_list);
        // Built fresh for each view, filled from the cache below and then from task results.
        activityListAdapter = new ActivityAdapter(getActivity(), mTaskListener);


        View activityListFooter = View.inflate(getActivity(), R.layout.listview_footer_progress, null);
        // Added before setAdapter, which older Android list views require; false makes the footer
        // unselectable. It stays in the list and is only shown or hidden, and it counts in
        // totalItemCount for the scroll check.
        activityList.addFooterView(activityListFooter, null, false);

        PairData[] initialParams;

        // With cached items, the request sends the newest ID and all known IDs. The response can
        // then carry only newer feeds, the known IDs that were deleted and the known feeds as they
        // are now. With an empty cache, a plain first page is requested.
        if (activityCache.size() > 0) {

            //populate cached activities to adaptor
            for (ActivityBean activityBean : activityCache) {
                activityListAdapter.addItem(activityBean);
            }

            //sort cached activities
            activityListAdapter.sort();

            initialParams = new PairData[] {
                    new PairData("type", FeedTask.T_WORLD),
                    new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
                    new PairData("start", "" + activityListAdapter.getNewestItemID()),
                    new PairData("activities", activityListAdapter.getItemIDs())
        };
        } else {

            initialParams = new PairData[] {
                    new PairData("type", FeedTask.T_WORLD),
                    new PairData("user", Prefs.getInstance(getActivity()).getString("u_token"))
        };
        }

        // The first load starts only if no other load of this instance is running.
        if (!isRefreshing) {
            isRefreshing = true;
            activityListFooter.setVisibility(View.VISIBLE);

            new FeedTask(mTaskListener){
                @Override
                protected void onFinish(ActivityScreenResponse result) {
                    // Only this first load shows a toast on failure, and only while the fragment is
                    // attached. The refresh and load-older paths fail silently.
                    if (result != null && result.status) {

                        for(ActivityBean activity : result.data.feeds) {
                            activityListAdapter.addItem(activity);
                            activityCache.add(activity);
                        }
                        activityListAdapter.removeItems(result.data.deleted);
                        activityListAdapter.updateOldActivities(result.data.old_feeds);
                        // All three paths sort after merging, so new, updated and cached items
                        // keep the adapter's order.
                        activityListAdapter.sort();
                    } else if (isAdded()) {
                        mListener.showToast(getString(R.string.error_happens));
                    }

                    isRefreshing = false;
                    // Hidden on success and failure alike, after the flag is cleared.
                    activityListFooter.setVisibility(View.GONE);

                }
            }.execute(initialParams);
        }

        // Asks for items newer than the newest shown. It then updates entries listed in old_feeds
        // and re-sorts. The spinner is stopped in onFinish on both success and failure, or at once
        // when another load is still running.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing) {
                    isRefreshing = true;
                    // Built with null rather than the TaskListener, unlike the other two loads.
                    new FeedTask(null){
                        @Override
                        protected void onFinish(ActivityScreenResponse result) {
                            if (result != null && result.status) {
                                for(ActivityBean activity : result.data.feeds) {
                                    activityListAdapter.addItem(activity);
                                    activityCache.add(activity);
                                }
                                activityListAdapter.removeItems(result.data.deleted);
                                activityListAdapter.updateOldActivities(result.data.old_feeds);
                                activityListAdapter.sort();
                            }
                            isRefreshing = false;
                            swipeLayout.setRefreshing(false);
                        }
                    }.execute(new ExtendedNameValuePair[] {
                            new PairData("type", FeedTask.T_WORLD),
                            new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
                            new PairData("start", "" + activityListAdapter.getNewestItemID()),
                            new PairData("activities", activityListAdapter.getItemIDs())
                    });
                } else {
                    // Another load is running, so the pull is dropped and the spinner stopped at
                    // once.
                    swipeLayout.setRefreshing(false);
                }

            }
        });

        activityList.setAdapter(activityListAdapter);

        activityList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh works only while the first row is visible, so a downward swipe
                // in mid-list scrolls the list instead.
                if(firstVisibleItem == 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }

                //check if we have reached the bottom of the listview
                int lastItem = firstVisibleItem + visibleItemCount;
                // The bottom is reached when the last visible position equals the total, footer
                // included. For example, firstVisibleItem 10 and visibleItemCount 5 give 15, which
                // matches a totalItemCount of 15; with preLast not 15 and no load running, a page
                // is requested.
                if(lastItem == totalItemCount && preLast != lastItem  && !isRefreshing) {
                    // Recorded even if no request follows, so the same bottom is not rechecked
                    // until the count changes.
                    preLast = lastItem;
                    // An oldest ID of 0 sends no request.
                    if (activityListAdapter.getOldestItemID() != 0) {
                        isRefreshing = true;

                        activityListFooter.setVisibility(View.VISIBLE);// load older activities

                        // Asks for items before the oldest one shown by sending its ID as stop,
                        // with no start and no known IDs.
                        new FeedTask(mTaskListener){
                            @Override
                            protected void onFinish(ActivityScreenResponse result) {
                                if (result != null && result.status) {
                                    for (ActivityBean activity : result.data.feeds) {
                                        activityListAdapter.addItem(activity);
                                        activityCache.add(activity);
                                    }
                                    activityListAdapter.removeItems(result.data.deleted);
                                    // The older-page request sends no known IDs, and its result
                                    // updates no old feeds.
                                    activityListAdapter.sort();
                                }

                                isRefreshing = false;
                                activityListFooter.setVisibility(View.GONE);
                            }
                        }.execute(new ExtendedNameValuePair[]{
                                new PairData("type", FeedTask.T_WORLD),
                                new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
                                new PairData("stop", "" + activityListAdapter.getOldestItemID())
                    });
                }
                }
            }
        });

        return view;
    }
}
