package com.cydelin.paxira.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Decides when to ask for a rating: after LAUNCH_TIMES launches and INSTALL_DAYS days since the
 * first one, unless the user has answered the card.
 */
public class AppRate {

    private static final int LAUNCH_TIMES = 10;
    private static final int INSTALL_DAYS = 10;

    private final SharedPreferences prefs;

    private AppRate(Context context) {
        prefs = AppRatePrefs.get(context);
    }

    public static AppRate with(Context context) {
        return new AppRate(context);
    }

    /**
     * Counts a launch and remembers the date of the first.
     */
    public void monitor() {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(AppRatePrefs.KEY_INSTALL_DATE, 0) == 0)
            editor.putLong(AppRatePrefs.KEY_INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(AppRatePrefs.KEY_LAUNCH_TIMES, prefs.getInt(AppRatePrefs.KEY_LAUNCH_TIMES, 0) + 1);
        editor.commit();
    }

    public boolean shouldShowRateDialog() {
        long firstLaunch = prefs.getLong(AppRatePrefs.KEY_INSTALL_DATE, System.currentTimeMillis());
        return prefs.getBoolean(AppRatePrefs.KEY_AGREE_SHOW_DIALOG, true)
                && prefs.getInt(AppRatePrefs.KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES
                && System.currentTimeMillis() - firstLaunch >= TimeUnit.DAYS.toMillis(INSTALL_DAYS);
    }
}
