/*
 * Shows a user's profile statistics: records, this month's totals, all-time totals, achievement
 * points, recent achievements and achievement progress. onCreateView inflates the layout, and init
 * binds its text views. The ProfileBean can arrive through setUserData before or after that, and
 * setData writes it to the views only while the fragment is attached. Distances, heights and
 * speeds are formatted by UnitConverter and durations by TimeUtil, while activity counts and
 * calories are shown as plain numbers.
 */
package com.cydelin.paxira.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.adapters.AchievementAdaptor;
import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.util.ListViewHelper;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.UnitConverter;

public class ProfileRecordsFragment extends PaxRegularChildFragment {
    /**
     * The r fields show data.records, the m fields data.monthly_stats and the a fields data.stats.
     */
    private TextView rDistance, rClimbed, rTime, aActivities, aTime, aDistance, aCalorie, aSpeed, aClimbed, mActivityCount, mTime, mDistance, mClimbed, mCalories, mSpeed;
    /**
     * Kept so that init can fill the views when the data arrives before the view is created.
     */
    private ProfileBean profile;
    private View layout;

    @Override
    public int getLayoutID() {
        return R.layout.profile_records_fragment;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.stats);
    }

    @Override
    public String getTag(String tag) {
        return "profile_records_fragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.profile_records_fragment, container, false);
        init();
        return layout;
    }

    /**
     * Every view lookup must come before setData, which writes to these fields.
     */
    private void init() {
        rDistance = (TextView) layout.findViewById(R.id.summary_distance);
        rClimbed = (TextView) layout.findViewById(R.id.summary_ascent);
        rTime = (TextView) layout.findViewById(R.id.summary_time);

        mActivityCount = (TextView) layout.findViewById((R.id.monthActivityCount));
        mTime = (TextView) layout.findViewById((R.id.monthDuration));
        mDistance = (TextView) layout.findViewById(R.id.monthDistance);
        mClimbed = (TextView) layout.findViewById(R.id.monthAscent);
        mCalories = (TextView) layout.findViewById(R.id.monthCalorie);
        mSpeed = (TextView) layout.findViewById(R.id.monthAvgSpeed);

        aActivities = (TextView) layout.findViewById(R.id.allActivity);
        aTime = (TextView) layout.findViewById(R.id.allDuration);
        aDistance = (TextView) layout.findViewById(R.id.allDistance);
        aClimbed = (TextView) layout.findViewById(R.id.allAscent);
        aCalorie = (TextView) layout.findViewById(R.id.allCalories);
        aSpeed = (TextView) layout.findViewById(R.id.allAvgSpeed);

        if (profile != null) {
            setData(profile);
        }
    }

    /**
     * Relies on init having bound the views, and does nothing while the fragment is not attached,
     * because it needs getActivity as the converter context.
     */
    private void setData(ProfileBean profileBean) {
        if (isAdded()) {
            Context context = getActivity();

            rDistance.setText(UnitConverter.getInstance(context).convertDistance(profileBean.data.records.distance));
            rClimbed.setText(UnitConverter.getInstance(context).convertHeight(profileBean.data.records.climbed));
            rTime.setText(TimeUtil.formatTime(profileBean.data.records.time));

            mActivityCount.setText("" + profileBean.data.monthly_stats.activity_count);
            mTime.setText(TimeUtil.formatTime(profileBean.data.monthly_stats.total_time));
            mDistance.setText(UnitConverter.getInstance(context).convertDistance(profileBean.data.monthly_stats.total_distance));
            mClimbed.setText(UnitConverter.getInstance(context).convertHeight(profileBean.data.monthly_stats.total_climbed));
            mCalories.setText("" + profileBean.data.monthly_stats.total_calories);
            mSpeed.setText(UnitConverter.getInstance(context).convertAvgSpeed(profileBean.data.monthly_stats.avg_speed));

            aActivities.setText("" + profileBean.data.stats.activity_count);
            aTime.setText(TimeUtil.formatTime(profileBean.data.stats.total_time));
            aDistance.setText(UnitConverter.getInstance(context).convertDistance(profileBean.data.stats.total_distance));
            aClimbed.setText(UnitConverter.getInstance(context).convertHeight(profileBean.data.stats.total_climbed));
            aCalorie.setText("" + profileBean.data.stats.total_calories);
            aSpeed.setText(UnitConverter.getInstance(context).convertAvgSpeed(profileBean.data.stats.avg_speed));

            ((TextView) layout.findViewById(R.id.achievementPoints)).setText("" + profileBean.data.total_points);
            ListView recentAchievementsList = (ListView) layout.findViewById(R.id.recentAchievementsList);
            AchievementAdaptor mAdaptor = new AchievementAdaptor(context);
            mAdaptor.addItem(profileBean.data.recent_achievements);
            recentAchievementsList.setAdapter(mAdaptor);
            ListViewHelper.setListViewHeight(recentAchievementsList);

            TextView progressCounts = (TextView) layout.findViewById(R.id.achievementCounts);
            // With 12 of 40 achievements earned, the label reads "12 / 40" and the bar runs from 0
            // to 40 with progress at 12.
            progressCounts.setText(profileBean.data.achieved_achievement_count + " / " + profileBean.data.total_achievement_count);
            ProgressBar mprogressBar = (ProgressBar) layout.findViewById(R.id.achievement_progress);
            // The maximum is set before the progress because ProgressBar clamps progress to the
            // current max; with the default max of 100, a count of 150 would otherwise be cut to
            // 100.
            mprogressBar.setMax(profileBean.data.total_achievement_count);
            mprogressBar.setProgress(profileBean.data.achieved_achievement_count);
        }

    }

    /**
     * Stores the profile and writes it at once. If the fragment is not attached yet, setData skips
     * the writes and init fills the views later from the stored profile.
     */
    public void setUserData(ProfileBean profile) {
        this.profile = profile;
        setData(profile);
    }
}
