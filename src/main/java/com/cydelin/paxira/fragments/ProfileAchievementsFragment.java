/*
 * Shows a fixed achievements layout, titled from the achievements string. It keeps the host
 * activity as a TaskListener but makes no calls through it.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelin.paxira.R;
import com.cydelin.paxira.listener.TaskListener;

public class ProfileAchievementsFragment extends PaxRegularChildFragment {

    private TaskListener mTaskListener;

    private View layout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskListener = (TaskListener) activity;
    }

    @Override
    public int getLayoutID() {
        return 0;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.achievements);
    }

    @Override
    public String getTag(String oldTag) {
        return "profile_achievements_fragment";
    }

    /**
     * Overrides the parent's inflation, so getLayoutID's 0 is never used and no list is found,
     * which leaves scrollToTop with nothing to scroll.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.achievement_fragment_layout, container, false);
        return layout;
    }
}
