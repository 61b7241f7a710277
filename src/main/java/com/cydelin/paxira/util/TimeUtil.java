package com.cydelin.paxira.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

	private Context context;
	private static TimeUtil instance;
	private final static int TIME_ZONE = (int) TimeUnit.MILLISECONDS
			.toHours(Calendar.getInstance().getTimeZone().getRawOffset());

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
		final Calendar cal = Calendar.getInstance();

		try {
			final Date dateObject = (Date) dateFormat.parseObject(date);
			cal.setTime(dateObject);
			cal.add(Calendar.HOUR_OF_DAY, TIME_ZONE);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return DateUtils
				.getRelativeTimeSpanString(cal.getTimeInMillis()).toString();

	}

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
		String timeFormat = hh + ":" + mm + ":"
				+ (s < 10 ? "0" + s : "" + s);

		return timeFormat;
	}
	
	public static boolean isUnderFiveMin(long diff)
	{
		diff = Math.abs(diff);
		if(180 >= diff)
			return true;
		else return false;
	}

}
