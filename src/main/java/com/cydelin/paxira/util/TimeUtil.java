/*
 * Static helpers that format server timestamps and counts of seconds, plus a singleton that holds
 * the first Context passed, which the static methods do not use.
 */
package com.cydelin.paxira.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	private Context context;
	private static TimeUtil instance;

	private TimeUtil(Context context) {
		this.context = context;
	}

	public static TimeUtil getInstance(Context c) {
		if (instance == null)
			instance = new TimeUtil(c);
		return instance;
	}

	public static String getRelativeTime(String date) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The server's dates are in UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		final Calendar cal = Calendar.getInstance();

		try {
			// If parsing fails, the calendar keeps the current time, so the span is measured from
			// now instead of the method failing.
			final Date dateObject = (Date) dateFormat.parseObject(date);
			cal.setTime(dateObject);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return DateUtils
				.getRelativeTimeSpanString(cal.getTimeInMillis()).toString();

	}

	/**
	 * Hours are not wrapped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
	 */
	public static String formatTime(int seconds) {
		int h = seconds / 3600;
		int m = (seconds / 60) % 60;
		int s = seconds % 60;
		String hh;
		if (h < 10) {
			hh = "0" + h;
		} else {
			hh = "" + h;
		}
		String mm;
		if (m < 10) {
			mm = "0" + m;
		} else {
			mm = "" + m;
		}
		return hh + ":" + mm + ":"
				+ (s < 10 ? "0" + s : "" + s);
	}
	
	public static boolean isUnderThreeMin(long diff)
	{
		// The sign is dropped first, so -180 and 180 both return true, while 181 returns false.
		diff = Math.abs(diff);
		if(180 >= diff)
			return true;
		else return false;
	}

}
