/*
 * Writes info-level log messages under one tag, only while enabled is true.
 */
package com.torneto.liedetectorprank;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled)
            Log.i("Lie", msg);
    }


}
