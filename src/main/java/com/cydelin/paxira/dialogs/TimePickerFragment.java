package com.cydelin.paxira.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cydelin.paxira.R;

import java.util.Calendar;

/**
 * Date picker dialog. The host Activity receives the chosen date through its OnDateSetListener.
 */
public class TimePickerFragment extends DialogFragment {
    int day, month, currentYear;
    int year;

    // This will hold the reference to the DateSetListener handler.
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    // This method will get called when this fragment is attached to an // Activity. Here, we use the onAttach callback to get a reference to // the DateSet handler method in the Activity. Out callback will be // executed by the Activity on the OnDateChange event.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host Activity does not implement
        // DatePickerDialog.OnDateSetListener.
        mOnDateSetListener = (DatePickerDialog.OnDateSetListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Calendar c = Calendar.getInstance();
            currentYear = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        // A year of 0 counts as no preset, so the dialog opens on today. Month and day are taken
        // from the arguments only when a year is present, and month is zero-based like
        // Calendar.MONTH.
        if(getArguments() != null && getArguments().getInt("year") != 0){
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
            day = getArguments().getInt("day");
        } else {
            year = currentYear;
        }

    }


    // This method is where DatePickerDialog class is used to display the // DatePicker in a DialogFragment.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog class and return it.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), mOnDateSetListener,year,month,day);
        // Selectable range is Dec 31 of currentYear-90 to Dec 31 of currentYear-12. For current
        // year Y, the earliest date is (Y-90)-12-31 and the latest is (Y-12)-12-31.
        dpd.getDatePicker().setMinDate(java.sql.Date.valueOf((currentYear-90)+"-12-31").getTime());
        dpd.getDatePicker().setMaxDate(java.sql.Date.valueOf((currentYear-12)+"-12-31").getTime());
        dpd.setIcon(R.drawable.ic_action_calendar);
        return dpd;
    }
}
