/*
 * Holds one app entry's number, install flag and view id; the number selects the drawable named
 * apps_ plus that number.
 */
package com.torneto.liedetectorprank.apps;

import android.content.Context;

public class AppIcon {
    int index;
    int viewId;

    public AppIcon(int index) {
        this.index = index;
    }

    boolean installed;

    public int getDrawableId(Context context) {
        return context.getResources().getIdentifier("apps_" + index, "drawable", context.getPackageName());
    }
}
