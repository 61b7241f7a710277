/*
 * Lists a team's announcements, with pull-to-refresh and older pages loaded as the user scrolls.
 * setup builds a new ActivityAdapter, starts a FeedTask for the first page of the team in teamId,
 * and wires scroll and refresh listeners that share isRefreshing and preLast. It runs from
 * onCreateView and again from setTeamResponse, which sets teamId; each call replaces the list's
 * adapter and listeners. An empty view beside the list shows a no-announcements text when a load
 * finishes with no items.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.ActivityAdapter;
import com.cydelin.paxira.asynctask.FeedTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.ActivityScreenResponse;
import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

public class GroupAnnouncementsFragment extends PaxRegularChildFragment{

    private TaskListener mTaskListener;
    /**
     * Inflated once per view and added to the list's parent; its text stays hidden until
     * checkIfEmptyAdaptor runs after a load.
     */
    private View emptyView;
    /**
     * 0 until setTeamResponse runs; sent as the team parameter in every request.
     */
    private int teamId;

    /**
     * Position of the last bottom hit; each distinct position sends at most one older-page
     * request.
     */
    private int preLast;
    /**
     * Set before a refresh or older-page load and cleared in its onFinish; the first-page load
     * does not touch it.
     */
    private boolean isRefreshing;

    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskListener = (TaskListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent's view must contain views with the IDs listView and swipe, which are used
        // right below.
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        swipeLayout = ((SwipeRefreshLayout) view.findViewById(R.id.swipe));
        swipeLayout.setColorSchemeResources(R.color.accent_blue);

        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
        emptyView.findViewById(R.id.emptyText).setVisibility(View.GONE);
        ((TextView)emptyView.findViewById(R.id.emptyText)).setText(getString(R.string.no_team_announcements_yet));
        ((ViewGroup)listView.getParent()).addView(emptyView);
        // The list shows emptyView whenever the adapter has no rows; the view must already be in
        // the layout, which is why it was added to the list's parent.
        listView.setEmptyView(emptyView);

        setup();
        return view;
    }

    private void setup() {
        // Does nothing while detached, since the adapter and Prefs need the activity.
        if (isAdded()) {
            // Final so all three listeners add to this one adapter; a later setup call replaces it
            // on the list.
            final ActivityAdapter mAdaptor = new ActivityAdapter(getActivity(), mTaskListener);
            new FeedTask(mTaskListener) {

                @Override
                protected void onFinish(ActivityScreenResponse result) {
                    if (result != null && result.status) {
                        for (ActivityBean announcement : result.data.feeds) {
                            mAdaptor.addItem(announcement);
                            // The list is re-measured after each added row so that its height fits
                            // its items.
                            ListViewHelper.setListViewHeight(listView);
                        }
                    }

                    // Runs on failure too, so the text appears when a first load brings nothing.
                    checkIfEmptyAdaptor(mAdaptor);
                }
            }.execute(new ExtendedNameValuePair[]{new PairData("type", FeedTask.T_ANNOUNCEMENT), new PairData("team", teamId + ""),
                    new PairData("user", Prefs.getInstance(getActivity()).getString("u_token"))});

            AbsListView.OnScrollListener onScrollListener =  new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    if (firstVisibleItem == 0) {
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }

                    //check if we have reached the bottom of the listview
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // Fires two rows before the end: firstVisibleItem 3 and visibleItemCount 5
                    // give 8, which matches a totalItemCount of 10 minus 2.
                    if (lastItem == totalItemCount - 2 && preLast != lastItem && !isRefreshing) {
                        preLast = lastItem;
                        // An oldest ID of 0 sends no request.
                        if (mAdaptor.getOldestItemID() != 0) {
                            isRefreshing = true;

                            // load older announcements
                            new FeedTask(mTaskListener) {
                                @Override
                                protected void onFinish(ActivityScreenResponse result) {
                                    if (result != null && result.status) {
                                        for (ActivityBean activity : result.data.feeds) {
                                            // Older items are added without a sort.
                                            mAdaptor.addItem(activity);
                                        }
                                    }

                                    isRefreshing = false;
                                    checkIfEmptyAdaptor(mAdaptor);
                                }
                            }.execute(new ExtendedNameValuePair[]{
                                    new PairData("type", FeedTask.T_ANNOUNCEMENT),
                                    new PairData("team", teamId + ""),
                                    new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
                                    new PairData("stop", "" + mAdaptor.getOldestItemID())
                            });
                        }
                    }
                }
            };

            listView.setAdapter(mAdaptor);
            listView.setOnScrollListener(onScrollListener);

            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner stops at once; the load runs without it.
                    swipeLayout.setRefreshing(false);

                    if (!isRefreshing) {
                        isRefreshing = true;
                        new FeedTask(mTaskListener) {

                            @Override
                            protected void onFinish(ActivityScreenResponse result) {
                                if (result != null && result.status) {
                                    for (ActivityBean activity : result.data.feeds) {
                                        // Each new item is added at index 0, so feeds [A, B] end
                                        // with B above A.
                                        mAdaptor.addItem(0, activity);
                                    }
                                    // Entries listed in old_feeds update items already shown.
                                    mAdaptor.updateOldActivities(result.data.old_feeds);
                                }
                                isRefreshing = false;
                                checkIfEmptyAdaptor(mAdaptor);
                            }
                        }.execute(new ExtendedNameValuePair[]{
                                new PairData("type", FeedTask.T_ANNOUNCEMENT),
                                new PairData("team", teamId + ""),
                                new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
                                new PairData("start", "" + mAdaptor.getNewestItemID()),
                                new PairData("activities", mAdaptor.getItemIDs())
                        });
                    }
                }
            });

        }
    }

    public void setTeamResponse(GroupResponse team) {
        teamId = team.data.id;
        // Runs setup again for the new team, so a new adapter and new requests are created.
        setup();
    }

    @Override
    public String getTag(String tag) {
        return "group_announcements_fragment";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.news);
    }

    @Override
    public int getLayoutID() {
        return R.layout.group_all_announcements;
    }

    /**
     * Only toggles the text; the list itself switches to emptyView through setEmptyView.
     */
    private void checkIfEmptyAdaptor(BaseAdapter adapter) {
        if (adapter.getCount() == 0) {
            emptyView.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.emptyText).setVisibility(View.GONE);
        }
    }
}
