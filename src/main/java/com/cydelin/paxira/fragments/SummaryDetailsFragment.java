/*
 * Fills a summary screen with an activity's time, distance, average speed, cycle count, emission
 * and weather. Ascent, descent and calories appear through a fade animation. Stats can be set
 * before or after inflation: setDetailedStats always stores the bean, and onCreateView replays it
 * once the view exists. setElevation swaps three placeholder views for the real values by fading
 * them out and, when one of those fade-outs ends, fading the values in.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.listener.ActivitySummaryInterface;
import com.cydelin.paxira.util.UnitConverter;

public class SummaryDetailsFragment extends PaxRegularChildFragment {

    /**
     * Set from the host activity on attach.
     */
    private ActivitySummaryInterface activitySummaryInterface;
    private ActivityBean activityBean;
    private View v;

    public String getTag(String tag){return "summary_details_fragment";}
    public String getTitle(Context c){return c.getString(R.string.summary_details);}
    public int getLayoutID(){return R.layout.summary_stats_details_test;}

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ActivitySummaryInterface; any other host makes this
        // cast throw ClassCastException.
        activitySummaryInterface = (ActivitySummaryInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.summary_stats_details_test, container, false);

        // Replays stats that were passed in before the layout existed.
        if (activityBean != null) {
            setDetailedStats(activityBean);
        }

        return v;
    }

    /**
     * Always records the bean; the fields are written only when the view is inflated and the bean
     * is not null. Distance, average speed and temperature go through UnitConverter for display.
     */
    public void setDetailedStats(ActivityBean stats) {

        this.activityBean = stats;
        if (v != null) {
            if (stats != null) {
                ((TextView) v.findViewById(R.id.summary_time)).setText(stats.time);
                ((TextView) v.findViewById(R.id.summary_distance)).setText(UnitConverter.getInstance(getActivity()).convertDistance(stats.distance));
                ((TextView) v.findViewById(R.id.summary_avg_speed)).setText(UnitConverter.getInstance(getActivity()).convertAvgSpeed(stats.avg_speed));
                ((TextView) v.findViewById(R.id.summary_cycle_count)).setText(stats.cycle_count + "");
                ((TextView) v.findViewById(R.id.summary_carbon_emission)).setText(stats.carbon_emission + " g");
                ((TextView) v.findViewById(R.id.summary_weather)).setText(UnitConverter.getInstance(getActivity()).convertWeatherDegree(stats.temperature));

                // Elevation and calories are shown only when both ascent and descent are non-zero:
                // ascent 0 with descent 12 leaves those three views as the layout defines them,
                // calories included.
                if (stats.ascent != 0 && stats.descent != 0) {
                    setElevation(stats.ascent, stats.descent, stats.calorie);
                }

            }
        }
    }

    /**
     * Reads views from v, so it needs onCreateView to have run; setDetailedStats calls it only
     * after checking that.
     */
    public void setElevation(double ascent, double descent, double calorie) {

        final TextView summaryAscent = ((TextView) v.findViewById(R.id.summary_ascent));
        final TextView summaryDescent = ((TextView) v.findViewById(R.id.summary_descent));
        final TextView summaryCalories = ((TextView) v.findViewById(R.id.summary_calories));

        summaryAscent.setText(UnitConverter.getInstance(getActivity()).convertHeight(ascent));
        summaryDescent.setText(UnitConverter.getInstance(getActivity()).convertHeight(descent));
        // Two decimals in the default locale, for example 85.456 gives "85.46 kcal".
        summaryCalories.setText(String.format("%.2f", calorie) + " kcal");

        // All three placeholders fade out over 300 ms, but only the descent fade below carries the
        // listener that reveals the values.
        YoYo.with(Techniques.FadeOut).duration(300).playOn(v.findViewById(R.id.cp_ascent));
        YoYo.with(Techniques.FadeOut).duration(300).playOn(v.findViewById(R.id.cp_calorie));

        YoYo.with(Techniques.FadeOut)
                .duration(300)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // getResources throws if the fragment has been detached by the time the
                        // fade ends; the catch keeps that from escaping the animation callback,
                        // and the values then stay hidden.
                        try {
                            summaryAscent.setVisibility(View.VISIBLE);
                            summaryDescent.setVisibility(View.VISIBLE);
                            summaryCalories.setVisibility(View.VISIBLE);
                            // Fade-in length comes from an integer resource instead of the fixed
                            // 300 ms used for the fade-out.
                            YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(summaryAscent);
                            YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(summaryDescent);
                            YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(summaryCalories);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(v.findViewById(R.id.cp_descent));
    }
}
