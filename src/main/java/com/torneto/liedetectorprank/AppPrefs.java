/*
 * Stores the app's small persistent state in one private preferences file: a rated flag, counts of
 * info-dialog shows and of finished scans, and the time of the last rating prompt. Each getter
 * reads with a default, so a missing key reads as false or zero. Each setter writes one key and
 * commits synchronously before returning.
 */
package com.torneto.liedetectorprank;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private static final String PREFS_NAME = "DETECTOR";

    public static final boolean isRated(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("APPRATE", false);
    }

    public static final void setRated(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean("APPRATE", true);
        edit.commit();
    }

    public static final int getInfoShowCount(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("INFO_SHOW", 0);
    }

    public static final void incrementInfoShow(Context context) {
        // The new value is the stored count plus one, so the first call turns the default 0 into
        // 1.
        final int value = getInfoShowCount(context);
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt("INFO_SHOW", value + 1);
        edit.commit();
    }

    public static final int getScanCounter(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("SCAN_COUNTER", 0);
    }

    public static final void incrementScanCounter(Context context) {
        final int counter = getScanCounter(context) + 1;
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt("SCAN_COUNTER", counter);
        edit.commit();
    }

    /**
     * Returns 0 until saveRateTime has run, so any elapsed-time check against it passes the first
     * time.
     */
    public static final long getLastRateTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("LAST_TIME_RATE", 0);
    }

    /**
     * Stamps the current wall-clock time in milliseconds; callers subtract it from
     * System.currentTimeMillis to space out rating prompts.
     */
    public static final void saveRateTime(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putLong("LAST_TIME_RATE", System.currentTimeMillis());
        edit.commit();
    }

    public static final long getLastAdsTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("LAST_TIME_ADS", 0);
    }

}
