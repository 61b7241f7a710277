/*
 * Shows two line charts, one for an activity's speed samples and one for its elevation samples,
 * inside a child fragment. Data can arrive through setCharts before or after the view is inflated:
 * setCharts always stores the bean, and draws only once the root view exists, while onCreateView
 * replays the stored bean after inflating. Both chart builders turn the sample list into one
 * filled data set, plotted by position in the list, with touch and x labels off.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ActivityBean;

import java.util.ArrayList;
import java.util.List;

public class SummaryChartsFragment extends PaxRegularChildFragment {

    /**
     * Last bean given to setCharts; kept so onCreateView can draw it when the data came before the
     * view existed.
     */
    private ActivityBean activityBean;

    /**
     * Root of the inflated layout; null until onCreateView runs, and setCharts uses that null to
     * decide whether to draw now or wait.
     */
    private View v;

    private LineChart chart2;
    private LineChart chart3;
    /**
     * Typeface and text colour are loaded in onCreateView and read by both chart builders for
     * labels and legend.
     */
    private Typeface roboto;
    private int textColor;


    public String getTag(String tag) {
        return "summary_charts_fragment";
    }

    public String getTitle(Context c) {
        return c.getString(R.string.charts);
    }

    public int getLayoutID() {
        return R.layout.summary_charts_layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.summary_charts_layout, container, false);

        // Loaded before the stored bean is replayed below, because the chart builders read roboto
        // and textColor.
        roboto = Typeface.createFromAsset(getActivity().getAssets(), "roboto_regular.ttf");
        textColor = getResources().getColor(R.color.primaryTextColor);

        if (activityBean != null) {
            setCharts(activityBean);
        }

        return v;
    }

    /**
     * Stores the bean first, so a call made before inflation is not lost, then finds the two
     * charts in the current view and rebuilds both from the bean's speed and elevation lists.
     */
    public void setCharts(ActivityBean ac) {
        this.activityBean = ac;
        if (v != null) {

            chart2 = (LineChart) v.findViewById(R.id.chart2);
            setSpeedChart(ac.speed_list, chart2, R.color.accent_orange);


            chart3 = (LineChart) v.findViewById(R.id.chart3);
            setElevationChart(ac.elevation_list, chart3, R.color.accent_green);
        }


    }


    /**
     * Styles the chart for elevation and, when a list is given, fills it with one data point per
     * sample; the colour argument is a colour resource id and is resolved here.
     */
    private void setElevationChart(List<Float> dataPoints, LineChart chart, int color) {
        // getResources is called further down and would throw if the fragment were not attached,
        // so nothing is drawn while detached.
        if (isAdded()) {

            chart.setTouchEnabled(false);
            chart.setDescriptionTypeface(roboto);
            chart.setValueTypeface(roboto);
            chart.setDrawBorder(false);
            chart.setGridColor(Color.parseColor("#54ffffff"));
            chart.setDrawGridBackground(false);
            chart.setDrawLegend(true);
            chart.setDrawUnitsInChart(false);
            // The y axis is not forced to start at zero, so samples from 420 to 480 fill the chart
            // height instead of sitting in a thin band at the top.
            chart.setStartAtZero(false);
            chart.setDrawYValues(false);
            chart.setDescription("");
            chart.setDrawHorizontalGrid(true);
            chart.getYLabels().setTextColor(textColor);
            chart.getYLabels().setTextColor(textColor);
            chart.setDrawXLabels(false);

            // With a null list the chart keeps its styling but gets no data set.
            if (dataPoints != null) {

                // One x label per sample, named by its position: for samples [430.0, 436.5, 441.2]
                // the labels are "0", "1", "2" and the entries are (430.0, 0), (436.5, 1), (441.2,
                // 2).
                ArrayList<String> xVals = new ArrayList<String>();
                int dpSize = dataPoints.size();

                for (int i = 0; i < dpSize; i++) {
                    xVals.add("" + i);
                }

                ArrayList<Entry> yVals = new ArrayList<>();
                int i = 0;
                for (float datapoint : dataPoints) {
                    yVals.add(new Entry(datapoint, i));
                    i++;
                }

                // The data set label is what the legend shows, built from a unit prefix and a
                // localised axis word.
                LineDataSet set1 = new LineDataSet(yVals, "m / " + getResources().getString(R.string.distance));
                set1.setLineWidth(1f);
                set1.setCircleSize(0f);
                set1.setDrawFilled(true);
                set1.setFillColor(getResources().getColor(color));
                set1.setColor(getResources().getColor(color));
                ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                dataSets.add(set1);
                LineData data = new LineData(xVals, dataSets);
                chart.setData(data);
                chart.getLegend().setTextColor(textColor);
                chart.getLegend().setTypeface(roboto);
                chart.invalidate();

            }

        }


    }

    /**
     * Builds the speed chart in the same way as the elevation chart; it also colours the x labels
     * and sets their position, and uses its own legend text.
     */
    private void setSpeedChart(List<Float> dataPoints, LineChart chart, int color) {
        if (isAdded()) {

            chart.setTouchEnabled(false);
            chart.setDescriptionTypeface(roboto);
            chart.setValueTypeface(roboto);
            chart.setDrawBorder(false);
            chart.setGridColor(Color.parseColor("#54ffffff"));
            chart.setDrawGridBackground(false);
            chart.setDrawLegend(true);
            chart.setDrawUnitsInChart(false);
            chart.setStartAtZero(false);
            chart.setDrawYValues(false);
            chart.setDescription("");
            chart.getYLabels().setTextColor(textColor);
            chart.getXLabels().setTextColor(textColor);
            chart.setDrawXLabels(false);
            chart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM_INSIDE);


            if (dataPoints != null) {

                ArrayList<String> xVals = new ArrayList<String>();
                int dpSize = dataPoints.size();
                for (int i = 0; i < dpSize; i++) {
                    xVals.add("" + i);
                }

                ArrayList<Entry> yVals = new ArrayList<>();
                int i = 0;
                for (float datapoint : dataPoints) {
                    yVals.add(new Entry(datapoint, i));
                    i++;
                }

                // The legend reads the unit prefix followed by the localised word for time.
                LineDataSet set1 = new LineDataSet(yVals, "KmH / " + getResources().getString(R.string.time));
                set1.setLineWidth(1f);
                set1.setCircleSize(0f);
                set1.setDrawFilled(true);
                set1.setFillColor(getResources().getColor(color));
                set1.setColor(getResources().getColor(color));
                ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
                dataSets.add(set1);
                LineData data = new LineData(xVals, dataSets);
                chart.setData(data);
                chart.getLegend().setTextColor(textColor);
                chart.getLegend().setTypeface(roboto);
                chart.invalidate();
            }


        }

    }
}
