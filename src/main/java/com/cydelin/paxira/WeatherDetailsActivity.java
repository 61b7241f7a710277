/*
 * Shows a weather detail screen built from three forecast objects passed as intent extras: current
 * conditions, an hourly block and a daily block. init reads them, loads the header background from
 * the current icon, then fills the hourly rows, the daily rows and the current readings. Each row
 * list is built on its own background thread. That thread inflates and fills one row at a time,
 * then posts it to the UI thread to be appended and faded in, so rows appear one after another.
 * The current readings and sunrise/sunset are set directly on the calling thread.
 */
package com.cydelin.paxira;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obbenex.io.v2.transfer.DataBlock;
import com.obbenex.io.v2.transfer.DataPoint;
import com.cydelin.paxira.util.DrawableUtil;
import com.cydelin.paxira.util.ImageUtils;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.UnitConverter;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherDetailsActivity extends ActionBarActivity {

    /**
     * Used by init and the worker threads. hourFormat renders hour-of-day labels and dayFormat
     * renders full weekday names, both in the device's default time zone and locale.
     */
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat dayFormat;

    /**
     * Containers the worker threads append rows to. They are looked up before each thread starts
     * so the posted runnables can reach them.
     */
    private LinearLayout hContainer;
    private LinearLayout dContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_details_header);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView locale = (TextView) findViewById(R.id.locale);
        // The place name comes from the stored "sub_location" preference, not from the forecast
        // extras.
        locale.setText(Prefs.getInstance(this).getString("sub_location"));

        init();
    }

   private void init() {
       hourFormat = new SimpleDateFormat("HH:mm");
       dayFormat = new SimpleDateFormat("EEEE");

       // The intent must carry an extras bundle. currentForecast is dereferenced just below, and
       // the two blocks are dereferenced inside the setters.
       DataPoint currentForecast = getIntent().getExtras().getParcelable("current");
       DataBlock hourlyForecast = getIntent().getExtras().getParcelable("hourly");
       DataBlock dailyForecast = getIntent().getExtras().getParcelable("daily");

       ImageView header_bg = (ImageView) findViewById(R.id.weather_bg);
        Picasso.with(this)
                .load(ImageUtils.getWeatherDrawableId(currentForecast.getIcon()))
                .into(header_bg);

       // Both setters return as soon as their threads start, so setCurrentForecast runs while rows
       // are still being added.
       setHourlyForecast(hourlyForecast);
       setDailyForecast(dailyForecast);
       setCurrentForecast(currentForecast);
   }

    private void setHourlyForecast(DataBlock forecast) {
        hContainer = (LinearLayout) findViewById(R.id.hourly_container);
        hContainer.setDividerPadding(16);
        hContainer.setBackgroundColor(Color.TRANSPARENT);

        // Each hourly point is inflated and filled on this thread. Only adding the row to
        // hContainer and starting its fade-in are posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final DataPoint data : forecast.getData()) {
                    final View hourlyItem = View.inflate(WeatherDetailsActivity.this,
                            R.layout.weather_hourly_item, null);

                    TextView hour = (TextView) hourlyItem.findViewById(R.id.txt_hour);
                    // Forecast times are in seconds and Date takes milliseconds, so a time of 3600
                    // becomes 3,600,000 ms and shows as the wall-clock hour and minute of that
                    // instant.
                    hour.setText(""+hourFormat.format(new Date(data.getTime() * 1000l)));

                    ImageView icon = (ImageView) hourlyItem.findViewById(R.id.icon);
                    icon.setImageDrawable(DrawableUtil.getInstance(WeatherDetailsActivity.this).getWeatherIcon(data.getIcon()));

                    TextView degree = (TextView) hourlyItem.findViewById(R.id.txt_degree);
                    degree.setText(UnitConverter.getInstance(WeatherDetailsActivity.this)
                            .convertWeatherDegree(data.getTemperature()));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView sum = (TextView) findViewById(R.id.current_summary);
                            // The block summary is set again with every posted row, so it appears
                            // with the first row and stays the same afterwards.
                            sum.setText(forecast.getSummary());

                            hContainer.addView(hourlyItem);
                            YoYo.with(Techniques.FadeIn).duration(1000).playOn(hourlyItem);
                        }
                    });
                    // The 300 ms pause between rows staggers the fade-ins, so ten hourly points
                    // take about three seconds to appear. An interrupt only cuts that one pause
                    // short; the loop goes on.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Builds daily rows the same way as the hourly ones but with no pause between them, so rows
     * are posted as fast as they are built. Their fade length comes from the fade_duration
     * resource.
     */
    private void setDailyForecast(DataBlock forecast) {
        dContainer = (LinearLayout) findViewById(R.id.daily_container);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DataPoint data : forecast.getData()) {
                    final View dailyItem = View.inflate(WeatherDetailsActivity.this,
                            R.layout.weather_daily_item, null);

                    TextView day = (TextView) dailyItem.findViewById(R.id.day_name);
                    // Same seconds-to-milliseconds step as the hourly rows, and dayFormat turns
                    // the instant into a weekday name such as Monday.
                    day.setText(""+dayFormat.format(new Date(data.getTime() * 1000l)));

                    ImageView icon = (ImageView) dailyItem.findViewById(R.id.icon);
                    icon.setImageDrawable(DrawableUtil.getInstance(WeatherDetailsActivity.this).getWeatherIcon(data.getIcon()));

                    // Each day shows its maximum and minimum temperature, both passed through the
                    // shared UnitConverter.
                    TextView maxDegree = (TextView) dailyItem.findViewById(R.id.maxDegree);
                    maxDegree.setText(UnitConverter.getInstance(WeatherDetailsActivity.this)
                            .convertWeatherDegree(data.getTemperatureMax()));

                    TextView minDegree = (TextView) dailyItem.findViewById(R.id.minDegree);
                    minDegree.setText(UnitConverter.getInstance(WeatherDetailsActivity.this)
                            .convertWeatherDegree(data.getTemperatureMin()));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dContainer.addView(dailyItem);
                            YoYo.with(Techniques.FadeIn)
                                    .duration(getResources().getInteger(R.integer.fade_duration))
                                    .playOn(dailyItem);
                        }
                    });
                }
            }
        }).start();

        // Sunrise and sunset come from the first daily point and are set on the calling thread
        // right after the worker starts, so the daily block needs at least one entry. They use a
        // formatter of their own, as the hourly worker is using hourFormat meanwhile.
        SimpleDateFormat sunFormat = new SimpleDateFormat("HH:mm");
        TextView sunrise = (TextView) findViewById(R.id.txt_sunrise);
        sunrise.setText(""+sunFormat.format(new Date(forecast.getData().get(0).getSunriseTime() * 1000l)));
        TextView sunset = (TextView) findViewById(R.id.txt_sunset);
        sunset.setText(""+sunFormat.format(new Date(forecast.getData().get(0).getSunSetTime() * 1000l)));
    }

    /**
     * Runs on the UI thread and fills the header readings. Temperatures and percentages go through
     * UnitConverter, while wind speed and pressure are shown as raw numbers with fixed unit
     * suffixes.
     */
    public void setCurrentForecast(DataPoint currentForecast) {
        TextView degree = (TextView) findViewById(R.id.txt_degree);
        degree.setText(UnitConverter.getInstance(this).convertWeatherDegree(currentForecast.getTemperature()));

        ImageView icon = (ImageView) findViewById(R.id.weather_icon);
        icon.setImageDrawable(DrawableUtil.getInstance(this).getWeatherIcon(currentForecast.getIcon()));

        TextView feels = (TextView) findViewById(R.id.txt_feelslike);
        feels.setText(UnitConverter.getInstance(this).convertWeatherDegree(currentForecast.getApparentTemperature()));

        TextView probability = (TextView) findViewById(R.id.txt_prob);
        probability.setText(UnitConverter.getInstance(this).convetToPercentage(currentForecast.getPrecipProbability()));

        TextView windSpeed = (TextView) findViewById(R.id.txt_windspeed);
        windSpeed.setText(""+currentForecast.getWindSpeed() + " kmh");

        TextView humidity = (TextView) findViewById(R.id.txt_humidity);
        humidity.setText(UnitConverter.getInstance(this).convetToPercentage(currentForecast.getHumidity()));

        TextView pressure = (TextView) findViewById(R.id.txt_pressure);
        pressure.setText(""+currentForecast.getPressure() + " mBar");

    }


}
