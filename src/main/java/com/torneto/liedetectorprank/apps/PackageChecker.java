/*
 * Checks whether a package is installed and opens a package's store page. The class is a lazily
 * created singleton, while the install check is static and needs no instance.
 */
package com.torneto.liedetectorprank.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageChecker {

    private static PackageChecker instance;

    public static PackageChecker getInstance(Context context) {
        if (instance == null)
            instance = new PackageChecker();
        return instance;
    }

    /**
     * Only NameNotFoundException maps to false; a package that resolves with no extra flags counts
     * as installed.
     */
    public static boolean isInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openStoreListing(Activity activity, String primary, String alternate) {
        openAppPage(activity, primary, alternate);
    }

    public void openAppPage(Activity activity, String primary, String alternate) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + primary)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + primary)));
        }
    }
}
