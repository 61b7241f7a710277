/*
 * Shows a team's upcoming events in a list, loaded by TeamGetEventsTask once both a team ID and a
 * view exist. The adapter is created in onCreate and reused by every view of this fragment
 * instance. setTeamResponse stores the team ID, and setup sends the request and replaces the
 * adapter's contents on success. An empty view beside the list shows a no-events text when a load
 * leaves the adapter empty.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.EventAdapter;
import com.cydelin.paxira.asynctask.TeamGetEventsTask;
import com.cydelin.paxira.bean.EventBean;
import com.cydelin.paxira.bean.EventResponse;
import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

public class GroupEventsFragment extends PaxRegularChildFragment {

    private EventAdapter mUpcomingEventsAdaptor, mOldEventsAdaptor;
    private int teamId;
    private TaskListener mTaskListener;
    private ListView upcomingEventList;
    private ListView pastEventList;
    private boolean initiatedBefore;
    private int preLast;
    private View emptyView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskListener = (TaskListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing adapter, and each onCreateView attaches this same one.
        if (mUpcomingEventsAdaptor == null)
            mUpcomingEventsAdaptor = new EventAdapter(getActivity(), mTaskListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        upcomingEventList = (ListView) view.findViewById(R.id.upcomingEventList);

        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
        emptyView.findViewById(R.id.emptyText).setVisibility(View.GONE);
        ((ViewGroup) upcomingEventList.getParent()).addView(emptyView);
        upcomingEventList.setEmptyView(emptyView);
        // Attached before any load, so rows from an earlier view of this fragment show at once.
        upcomingEventList.setAdapter(mUpcomingEventsAdaptor);
        ((TextView)emptyView.findViewById(R.id.emptyText)).setText(getString(R.string.no_team_events_yet));

        // A teamId of 0 means setTeamResponse has not run yet; it calls setup itself once a view
        // exists.
        if (teamId != 0) {
            setup();
            initiatedBefore = true;
        }

        return view;
    }

    private void setup() {
        // setTeamResponse may arrive before the view is created. In that case it sends nothing,
        // and onCreateView loads later because teamId is then non-zero.
        if (isAdded()) {
            // Sends the team ID, the date string below exactly as written, and the user token.
            new TeamGetEventsTask(mTaskListener) {
                @Override
                protected void onFinish(EventResponse result) {
                    if (result != null && result.status) {
                        // A recreated view loads again; the reply replaces the events shown.
                        mUpcomingEventsAdaptor.clearAdaptor();
                        for(EventBean.Event eventBean : result.data) {
                            mUpcomingEventsAdaptor.addItem(eventBean);
                        }
                    }
                    checkIfEmptyAdaptor(mUpcomingEventsAdaptor);
                    // Resized whenever a load finishes, on failure too.
                    ListViewHelper.setListViewHeight(upcomingEventList);
                }
            }.execute(new ExtendedNameValuePair[] {
                    new PairData("team_id", teamId + ""),
                    new PairData("date", "today; +5 months"),
                    new PairData("user", Prefs.getInstance(getActivity()).getString("u_token"))
            });
        }
    }

    public void setTeamResponse(GroupResponse team) {
        // team.data must be non-null; its id replaces any earlier team.
        teamId = team.data.id;
        if (getView() != null)
            setup();
    }

    @Override
    public String getTag(String tag) {
        return "group_events_fragment";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.events);
    }

    @Override
    public int getLayoutID() {
        return R.layout.group_all_events;
    }

    /**
     * Only toggles the text; the list switches to emptyView through setEmptyView.
     */
    private void checkIfEmptyAdaptor(BaseAdapter adapter) {
        if (adapter.getCount() == 0) {
            emptyView.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.emptyText).setVisibility(View.GONE);
        }
    }
}
