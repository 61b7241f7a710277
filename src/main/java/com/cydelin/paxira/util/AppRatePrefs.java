package com.cydelin.paxira.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where AppRate keeps its counts; a file of its own, so signing out does not reset it.
 */
public class AppRatePrefs {

    static final String KEY_INSTALL_DATE = "install_date";
    static final String KEY_LAUNCH_TIMES = "launch_times";
    static final String KEY_AGREE_SHOW_DIALOG = "agree_show_dialog";

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences("app_rate", Context.MODE_PRIVATE);
    }

    /**
     * false stops the rate card for good.
     */
    public static void setAgreeShowDialog(Context context, boolean agree) {
        get(context).edit().putBoolean(KEY_AGREE_SHOW_DIALOG, agree).commit();
    }
}
