/*
 * Shows the live recording figures: a Chronometer for elapsed time, average speed, distance and
 * current speed in the user's unit, a GPS accuracy label, and play, pause and stop buttons. In
 * onAttach the RecordStatsInterface activity registers this fragment. It then pushes values
 * through updateRecordsStats, setGps_status and changeButtonSetup. Button taps flow back through
 * updateTrackingStatus and recordActivityStopDialog. The paused flag decides whether play starts
 * the timer from zero or leaves it for the activity to resume. clear resets that flag.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cydelin.paxira.R;
import com.cydelin.paxira.listener.RecordStatsInterface;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.UnitConverter;

public class RecordStatsFragment extends PaxRegularChildFragment implements View.OnClickListener {
    private TextView lbl_avg_speed;
    private TextView lbl_distance;
    private TextView lbl_c_speed;
    private TextView gps_status;
    private RecordStatsInterface recordStatsInterface;
    private Chronometer chro;
    private ImageButton btn_play;
    private ImageButton btn_pause;
    private ImageButton btn_stop;
    /**
     * True from a pause tap until the next play or clear. While true, play neither resets nor
     * starts the chronometer.
     */
    private boolean paused;

    public RecordStatsFragment() {
    }

    @Override
    public int getLayoutID() {
        return R.layout.record_test;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.record_tile_1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        recordStatsInterface = (RecordStatsInterface) activity;
        // Registers this fragment so the activity's location updates reach it. The cast throws if
        // the activity does not implement RecordStatsInterface.
        recordStatsInterface.setStatsFragmentforLocationService(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_test, container, false);
        init(view);
        return view;

    }

    private void init(View view) {
        lbl_avg_speed = (TextView) view.findViewById(R.id.lbl_record_avg_speed);
        lbl_distance = (TextView) view.findViewById(R.id.lbl_record_distance);
        lbl_c_speed = (TextView) view.findViewById(R.id.lbl_cSpeed);
        gps_status = (TextView) view.findViewById(R.id.gps_status);
        chro = (Chronometer) view.findViewById(R.id.chro);
        btn_play = (ImageButton) view.findViewById(R.id.btn_start);
        btn_pause = (ImageButton) view.findViewById(R.id.btn_pause);
        btn_stop = (ImageButton) view.findViewById(R.id.btn_stop);

        TextView txt_distance = (TextView) view.findViewById(R.id.txt_dis);
        TextView txt_avg_speed = (TextView) view.findViewById(R.id.TextView_Roboto01);
        TextView txt_speed = (TextView) view.findViewById(R.id.txt_cSpeed);

        // Only the label suffixes change here. A "u_unit" of 1 selects miles and any other value
        // kilometres. The numbers themselves are converted by UnitConverter in updateRecordsStats.
        if (Prefs.getInstance(getActivity()).getInt("u_unit") == 1) {
            txt_distance.setText(getString(R.string.distance) + " - mi");
            txt_avg_speed.setText(getString(R.string.avg_speed) + " - mph");
            txt_speed.setText(getString(R.string.cur_speed) + " - mph");
        } else {
            txt_distance.setText(getString(R.string.distance) + " - km");
            txt_avg_speed.setText(getString(R.string.avg_speed) + " - kmh");
            txt_speed.setText(getString(R.string.cur_speed) + " - kmh");
        }

        btn_play.setOnClickListener(this);
        btn_pause.setOnClickListener(this);
        btn_stop.setOnClickListener(this);

        Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "roboto_regular.ttf");

        chro.setTypeface(roboto);
        // Shows a zero time before the first tick, since the tick listener below replaces the
        // chronometer's own text.
        chro.setText("00:00:00");

        chro.setOnChronometerTickListener(
                new Chronometer.OnChronometerTickListener() {
                    public void onChronometerTick(Chronometer c) {
                        // Splits the milliseconds since the base into hours, minutes and seconds,
                        // each padded to two digits. For example, 3,723,000 ms gives h=1,
                        // m=(3,723,000−3,600,000)/60,000=2 and s=(123,000−120,000)/1,000=3, shown
                        // as "01:02:03". Hours of 100 or more print with three digits.
                        long time = SystemClock.elapsedRealtime() - c.getBase();
                        int h = (int) (time / 3600000);
                        int m = (int) (time - h * 3600000) / 60000;
                        int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                        String hh = h < 10 ? "0" + h : h + "";
                        String mm = m < 10 ? "0" + m : m + "";
                        String ss = s < 10 ? "0" + s : s + "";
                        c.setText(hh + ":" + mm + ":" + ss);
                    }
                }
        );
        // GPS is checked once per view creation; later changes arrive through setGps_status.
        checkGPS();

        // When the activity reports that this view was gone during recording, it is asked to push
        // the current figures, so the labels and timer catch up.
        if(recordStatsInterface.isGoneWhileRecording())
            recordStatsInterface.refreshRecordingStats();
    }

    public void updateRecordsStats(long time, float avgSpeed, float dis, float speed, boolean refreshFromPaused) {
        lbl_avg_speed.setText(UnitConverter.getInstance(getActivity()).convertAvgSpeedWithoutUnit(avgSpeed));
        lbl_distance.setText(UnitConverter.getInstance(getActivity()).convertDistanceWithoutUnit(dis));
        // Current speed uses the same converter as average speed.
        lbl_c_speed.setText(UnitConverter.getInstance(getActivity()).convertAvgSpeedWithoutUnit(speed));
        if (refreshFromPaused) {
            // The base is set to now plus time, so the chronometer shows an elapsed time of minus
            // time. Here time acts as a negative number of milliseconds. For example, time =
            // −90,000 puts the base 90 s in the past.
            chro.setBase(SystemClock.elapsedRealtime() + time);
            chro.start();

            // The text is written at once from the absolute value, so 90,000 shows "00:01:30"
            // without waiting for the first tick.
            long abs = Math.abs(time);
            final int h = (int) (abs / 3600000);
            final int m = (int) (abs - h * 3600000) / 60000;
            final int s = (int) (abs - h * 3600000 - m * 60000) / 1000;
            String hh = h < 10 ? "0" + h : h + "";
            String mm = m < 10 ? "0" + m : m + "";
            String ss = s < 10 ? "0" + s : s + "";
            chro.setText(hh + ":" + mm + ":" + ss);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_start:

                // A fresh start resets the timer to zero. After a pause nothing is done to the
                // chronometer here; in this class only updateRecordsStats with refreshFromPaused
                // starts it again.
                if (!paused) {
                    chro.setBase(SystemClock.elapsedRealtime());
                    chro.start();
                }
                // Status 0 means start and 1 means pause, the same codes changeButtonSetup uses
                // for the button states.
                recordStatsInterface.updateTrackingStatus(0);
                changeButtonSetup(0);
                paused = false;
                break;
            case R.id.btn_pause:
                chro.stop();
                paused = true;
                recordStatsInterface.updateTrackingStatus(1);
                changeButtonSetup(1);
                break;
            case R.id.btn_stop:
                // Stop only asks the activity to show its dialog; neither the timer nor the flag
                // changes here.
                recordStatsInterface.recordActivityStopDialog();
                break;
        }

    }

    @Override
    public String getTag(String tag) {
        return "record_stats_fragment";
    }

    private void checkGPS() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // If the GPS provider is off, the label switches to its clickable off state and a dialog
        // offers the location settings. Declining only closes the dialog.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // show dialog
            setGpsOff();
            gps_status.setVisibility(View.VISIBLE);
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.DARK)
                    .content(R.string.gps_is_off)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Accuracy falls into bands, tested in order: below 8 very good, below 15 good, below 70 weak,
     * below 140 fragile. For example, 12 shows good. The values 9999 and 8888 match only exactly,
     * and any other value of 140 or more leaves the label unchanged.
     */
    public void setGps_status(float accuracy) {
        // The label is made non-clickable on every call, so only the 9999 case, through setGpsOff,
        // makes it tappable again.
        gps_status.setClickable(false);

        if(isAdded()) {
            if (accuracy < 8) {
                gps_status.setText(getString(R.string.gps_very_good));
                gps_status.setTextColor(Color.parseColor("#7db1b1"));
            } else if (accuracy < 15) {
                gps_status.setText(getString(R.string.gps_good));
                gps_status.setTextColor(Color.parseColor("#8c7db1b1"));
            } else if (accuracy < 70) {
                gps_status.setText(getString(R.string.gps_weak));
                gps_status.setTextColor(Color.parseColor("#f1a64e"));
            } else if (accuracy < 140) {
                gps_status.setText(getString(R.string.gps_fragile));
                gps_status.setTextColor(Color.parseColor("#8cf1a64e"));
            } else if (accuracy == 9999) {
                setGpsOff();
            } else if (accuracy == 8888) {
                gps_status.setClickable(false);
                gps_status.setText(getString(R.string.gps_fragile));
            }

        }

    }

    private void setGpsOff() {
        // Makes the label a shortcut to the location settings while GPS is reported off.
        gps_status.setClickable(true);
        gps_status.setText(getString(R.string.gps_is_off));
        gps_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * State 0 (recording) shows only pause. State 1 (paused) shows play and stop. State 2 shows
     * only play. Any other value leaves the buttons as they are.
     */
    public void changeButtonSetup(int buttonState) {
        switch (buttonState) {
            case 0: // start
                btn_play.setVisibility(View.GONE);
                btn_stop.setVisibility(View.GONE);
                btn_pause.setVisibility(View.VISIBLE);
                break;
            case 1: // pause
                btn_play.setVisibility(View.VISIBLE);
                btn_stop.setVisibility(View.VISIBLE);
                btn_pause.setVisibility(View.GONE);
                break;
            case 2:
                btn_play.setVisibility(View.VISIBLE);
                btn_stop.setVisibility(View.GONE);
                btn_pause.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resetting the flag makes the next play tap start the chronometer from zero again.
     */
    public void clear() {
        paused = false;
    }
}
