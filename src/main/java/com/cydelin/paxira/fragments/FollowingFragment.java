/*
 * Lists the users that a given user follows: a ListView built in code, one FollowingTask request
 * sent with the token and the user_id argument, and each returned relationship added to a
 * FollowAdaptor. When the listed user is the signed-in one, a successful result is also written to
 * a FollowingModel. A failed or null reply adds nothing and shows no message.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.FollowAdaptor;
import com.cydelin.paxira.asynctask.FollowingTask;
import com.cydelin.paxira.bean.FollowBean;
import com.cydelin.paxira.data.FollowingModel;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

public class FollowingFragment extends PaxRegularChildFragment {

    private TaskListener mTaskListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskListener = (TaskListener) activity;
    }

    @Override
    public String getTag(String tag) {
        return "following_fragment";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.following);
    }

    @Override
    public int getLayoutID() {
        // onCreateView builds its view in code and does not call super.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListView lv = new ListView(getActivity());
        final FollowAdaptor mAdaptor = new FollowAdaptor(getActivity(), mTaskListener);
        // Created for each view with the activity context; it is written only when the own-user
        // check below passes.
        final FollowingModel followingModel = new FollowingModel(getActivity());

        lv.setBackgroundColor(getActivity().getResources().getColor(R.color.apptheme_bg_color));
        lv.setAdapter(mAdaptor);

        // Arguments must be set before onCreateView. user_id is read for the request and again in
        // onFinish, and a missing key gives 0 both times.
        new FollowingTask(mTaskListener){

            @Override
            protected void onFinish(FollowBean result) {

                if(result != null && result.status) {
                    // Only the signed-in user's own successful list is stored in the local
                    // FollowingModel, before the adapter is filled. A failure leaves both untouched.
                    if (getArguments().getInt("user_id") == Prefs.getInstance(getActivity()).getInt("u_id"))
                        followingModel.update(result.data);

                    // The adapter is filled for any user once the reply succeeds.
                    for(FollowBean.Relationship relationship : result.data) {
                        mAdaptor.addItem(relationship);
                    }
                }
            }

        }.execute(new ExtendedNameValuePair[] {
                new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")),
                new PairData("user_id", getArguments().getInt("user_id") + ""),
        });

        return lv;
    }
}
