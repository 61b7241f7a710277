package com.cydelin.paxira.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtil {

    /**
     * @return the app's versionCode
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * True while the changelog of this version has not been dismissed (also on a first install).
     */
    public static boolean isAppUpdated(Context context) {
        return Prefs.getInstance(context).getInt(Prefs.Keys.CHANGELOG_VERSION) != getAppVersion(context);
    }

    public static void dismissChangelog(Context context) {
        Prefs.getInstance(context).put(Prefs.Keys.CHANGELOG_VERSION, getAppVersion(context));
    }
}
