/*
 * Collects a title, a description, a location and a date-time, then sends them through
 * TeamEventCreateTask along with the stored u_token and team_id. date is set only after both
 * pickers finish. createEvent refuses to send while any of the four inputs is missing. A reply
 * that carries data opens EventDetailsActivity with the new id and closes this screen; any other
 * reply shows a snackbar. The chosen time is shown in the device's format and sent in UTC.
 */
package com.cydelin.paxira;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.asynctask.TeamEventCreateTask;
import com.cydelin.paxira.bean.IntegerResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Creates an event for the leader's own team (the stored team_id) and then shows it. The date goes
 * out as "yyyy-MM-dd HH:mm:ss" in UTC, like every date of the server.
 */
public class EventCreateActivity extends ActionBarActivity implements TaskListener {

    private SmoothProgressBar progressBar;
    private EditText edtTitle, edtDescription, edtLocation;
    private TextView txtDate;
    /**
     * Null until the time picker has been confirmed once; each later confirmation replaces it.
     */
    private Calendar date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_create_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.new_event);

        progressBar = (SmoothProgressBar) findViewById(R.id.progres_bar);
        edtTitle = (EditText) findViewById(R.id.event_title);
        edtDescription = (EditText) findViewById(R.id.event_description);
        edtLocation = (EditText) findViewById(R.id.event_location);
        txtDate = (TextView) findViewById(R.id.event_date);
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEvent();
            }
        });
    }

    /**
     * The date picker leads to the time picker; the date is kept only once both are set.
     */
    private void pickDate() {
        // Starts at the current moment, so both pickers open on today and the current time.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Sets only the day; the hour and minute stay at the current time until the time
                // picker is confirmed.
                c.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(EventCreateActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // Zeroes the seconds. The milliseconds are left as they are, but the sent
                        // format has no field for them.
                        c.set(Calendar.SECOND, 0);
                        // Assigned only here, so cancelling the time picker keeps whatever date
                        // was chosen before.
                        date = c;
                        txtDate.setError(null);
                        // Shown in the device's own locale, with a medium date and a short time.
                        txtDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(c.getTime()));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(EventCreateActivity.this)).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Earlier days cannot be picked, while today stays pickable. The time picker has no lower
        // limit, so a time earlier today can still be chosen.
        dpd.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
        dpd.show();
    }

    private void createEvent() {
        boolean error = false;
        // Every field is checked before returning, so all the blank ones show their error at once.
        for (EditText edt : new EditText[]{edtTitle, edtDescription, edtLocation}) {
            if (edt.getText().toString().trim().equals("")) {
                edt.setError(getString(R.string.empty_field));
                error = true;
            }
        }
        if (date == null) {
            txtDate.setError(getString(R.string.empty_field));
            error = true;
        }
        if (error) {
            return;
        }
        // Converts the local time the user picked to UTC; 14:30 picked on a device at UTC+2 is
        // sent as 12:30:00.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // team_id is sent as the text of the stored int.
        new TeamEventCreateTask(this) {
            @Override
            protected void onFinish(IntegerResponse result) {
                // The reply's data is the new event's id.
                if (result != null && result.status && result.data != null) {
                    Intent intent = new Intent(EventCreateActivity.this, EventDetailsActivity.class);
                    intent.putExtra("event_id", result.data.intValue());
                    startActivity(intent);
                    finish();
                } else {
                    // A null result, a false status or missing data all end here with the same
                    // message.
                    showToast(getString(R.string.error_happens));
                }
            }
        }.execute(new PairData("user", Prefs.getInstance(this).getString("u_token")),
                new PairData("team_id", "" + Prefs.getInstance(this).getInt("team_id")),
                new PairData("title", edtTitle.getText().toString().trim()),
                new PairData("description", edtDescription.getText().toString().trim()),
                new PairData("location", edtLocation.getText().toString().trim()),
                new PairData("date", utc.format(date.getTime())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showToast(final String message) {
        // The snackbar is shown from the UI thread because tasks may call this method from a
        // background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SnackbarManager.show(Snackbar.with(EventCreateActivity.this).text(message).color(getResources().getColor(R.color.defaultSnackbarColor)).duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
            }
        });
    }

    @Override
    public void onTokenMismatch() {
        // Clears every stored preference, the u_token included, and closes this screen.
        Prefs.getInstance(this).flushPrefs();
        finish();
    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }
}
