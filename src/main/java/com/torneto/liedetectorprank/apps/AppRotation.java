/*
 * Fills a fixed set of ImageViews with icons of listed apps that are not installed, starting at a
 * stored position that moves forward every two minutes. The position and the time it last changed
 * persist in one private SharedPreferences file, read and written through the four getter and
 * setter methods. setViewIds must run before showRotatingIcons, which reads viewIds and hands each
 * click to the shared checker. Each icon number maps to a primary and an alternate package name.
 * An icon counts as installed if either name is found, and a click opens the app page through the
 * checker with both names.
 */
package com.torneto.liedetectorprank.apps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class AppRotation {
    /**
     * Fixed rotation order. Each number here needs a case in both package switches and a matching
     * drawable. The rotation index points at a position in this array, not at an icon number.
     */
    static public final AppIcon[] icons = new AppIcon[]{
            new AppIcon(12),
            new AppIcon(6),
            new AppIcon(0),
            new AppIcon(11),
            new AppIcon(15),
            new AppIcon(4),
            new AppIcon(3),
            new AppIcon(1),
            new AppIcon(13),
            new AppIcon(8)
    };

    /**
     * Ids of the slots to fill, in display order. Its length caps how many icons show at once and
     * also sets the rotation step.
     */
    static int[] viewIds;
    /**
     * Icons placed into views during the latest showRotatingIcons call; the list is rebuilt on
     * every call.
     */
    static ArrayList<AppIcon> shownIcons;

    /**
     * Set in setViewIds and used by every click listener.
     */
    static PackageChecker checker;

    /**
     * Long.MIN_VALUE means no rotation time has been stored yet, and showRotatingIcons treats that
     * as a first run.
     */
    public static final long getRotationTime(Context context) {
        return context.getSharedPreferences("fingerliedetector.shared.name",
                Context.MODE_PRIVATE)
                .getLong(
                        "fingerliedetector.othergamesrotationtime",
                        Long.MIN_VALUE);
    }

    /**
     * Maps an icon number to its main package name. Numbers with no case return the four-letter
     * string "null", not a null reference.
     */
    public static final String getPrimaryPackage(int index) {
        switch (index) {
            case 0:
                return "com.torneto.mouseonscreen";
            case 1:
                return "com.torneto.snakeonscreen";
            case 4:
                return "com.torneto.spiderinphone";
            case 203:
                return "com.just4funmobile.crocodileinphone";
            case 21:
                return "com.torneto.liedetectorprank";
            case 3:
                return "com.torneto.antsonscreen";
            case 6:
                return "com.torneto.firephonescreen";
            case 11:
                return "com.torneto.lizardinphone";
            case 5:
                return "com.usefullapps.megazoomcamera";
            case 7:
                return "com.jut4fun.geckoinphone";
            case 9:
                return "com.torneto.simplevoicechanger";
            case 16:
                return "com.torneto.snailinphone";
            case 10:
                return "com.torneto.buginphone";
            case 12:
                return "com.torneto.butterflyinphone";
            case 13:
                return "com.torneto.earthworminphone";
            case 14:
                return "com.torneto.frogwalkingonscreen";
            case 15:
                return "com.torneto.ladybuginphone";
            case 8:
                return "com.torneto.virtualcola";
            case 17:
                return "com.torneto.flyinphone";
            case 208:
                return "com.just4funmobile.unicornonscreen";
            case 207:
                return "com.just4funmobile.dogonscreen";
            default:
                return "null";
        }
    }

    /**
     * Second name tried for the same number. For some numbers it equals the primary name, so the
     * second install check repeats the first.
     */
    public static final String getAlternatePackage(int index) {
        switch (index) {
            case 0:
                return "com.otherdev.mouseonscreen";
            case 1:
                return "com.torneto.snakeonscreen";
            case 4:
                return "com.otherdev.spiderinphone";
            case 203:
                return "com.just4funmobile.crocodileinphone";
            case 21:
                return "com.otherdev.liedetector";
            case 3:
                return "com.torneto.earthworminphone";
            case 6:
                return "com.otherdev.firephonescreen";
            case 11:
                return "com.otherdev.lizardinphone";
            case 5:
                return "com.otherdev.megazoomcamera";
            case 8:
                return "com.otherdev.virtualcola";
            case 9:
                return "com.otherdev.simplevoicechanger";
            case 10:
                return "com.otherdev.buginphone";
            case 12:
                return "com.torneto.butterflyinphone";
            case 13:
                return "com.torneto.earthworminphone";
            case 14:
                return "com.torneto.frogwalkingonscreen";
            case 15:
                return "com.torneto.ladybuginphone";
            case 16:
                return "com.torneto.snailinphone";
            case 7:
                return "com.jut4fun.geckoinphone";
            case 17:
                return "com.otherdev.flyinphone";
            case 208:
                return "com.just4funmobile.unicornonscreen";
            case 207:
                return "com.just4funmobile.dogonscreen";
            default:
                return "null";
        }
    }

    /**
     * commit writes synchronously, so a getRotationTime later in the same call sees the new value.
     */
    public static final void setRotationTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "fingerliedetector.shared.name", Context.MODE_PRIVATE).edit();
        editor.putLong("fingerliedetector.othergamesrotationtime",
                System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Defaults to 0, so the first run starts at the head of icons.
     */
    public static final int getRotationIndex(Context context) {
        return context.getSharedPreferences("fingerliedetector.shared.name",
                Context.MODE_PRIVATE).getInt(
                "fingerliedetector.othergamesrotationindex", 0);
    }

    public static final void setRotationIndex(Context context, int index) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "fingerliedetector.shared.name", Context.MODE_PRIVATE).edit();
        editor.putInt("fingerliedetector.othergamesrotationindex", index);
        editor.commit();
    }

    /**
     * Sets each icon's installed flag, asking for the alternate package only when the primary is
     * not found. Returns how many icons are not installed.
     */
    private static int updateInstalledState(Context context) {
        int count = 0;
        for (int i = 0; i < icons.length; i++) {
            icons[i].installed = PackageChecker.isInstalled(getPrimaryPackage(icons[i].index), context);
            if(!icons[i].installed) {
                icons[i].installed = PackageChecker.isInstalled(getAlternatePackage(icons[i].index), context);
            }
           if(!icons[i].installed) {
               count++;
           }
        }
        return count;
    }

    public static void setViewIds(Context context, int[] viewIds) {
        AppRotation.viewIds = viewIds;
        checker = PackageChecker.getInstance(context);
    }

    /**
     * Hides all slots, then fills them in order with not-installed icons taken from icons,
     * starting at the stored rotation index and wrapping around.
     */
    public static void showRotatingIcons(Activity activity) {
        long time = getRotationTime(activity);
        // On a first run the current time is stored and used, so the two-minute check below cannot
        // pass on that call.
        if (time == Long.MIN_VALUE) {
            time = System.currentTimeMillis();
            setRotationTime(activity);
        }

        // Advance the starting icon once every two minutes
        int rotationIndex = getRotationIndex(activity);
        if (System.currentTimeMillis() - time > 2 * 60 * 1000) {
            // The step is one less than the slot count, so the last icon of one screen becomes the
            // first of the next. Example with 10 icons and 4 slots: 0, 3, 6, 9, then 12 exceeds 9
            // and resets to 0 rather than wrapping to 2.
            rotationIndex += viewIds.length - 1;
            if(rotationIndex > icons.length - 1) {
                rotationIndex = 0;
            }
            setRotationIndex(activity, rotationIndex);
            setRotationTime(activity);
        }

        // Refreshed on every call so that icons installed since the last visit drop out.
        updateInstalledState(activity);

        shownIcons = new ArrayList<>();

        // Every slot is hidden first, so slots left without an icon stay hidden.
        for(int i = 0; i < viewIds.length; i++) {
            final ImageView imageView = activity.findViewById(viewIds[i]);
            imageView.setVisibility(View.GONE);
        }

        int counter = 0;
        // Visits each icon at most once and stops early once every slot is taken. With
        // rotationIndex 8 and 10 icons it visits 8, 9, 0, 1 and so on.
        for(int i = 0; i < icons.length && counter < viewIds.length; i++, rotationIndex++) {
            if(rotationIndex > icons.length - 1) {
                rotationIndex = 0;
            }
            final AppIcon icon = icons[rotationIndex];
            // Installed icons are skipped and do not use up a slot.
            if(!icon.installed) {
                final ImageView imageView = activity.findViewById(viewIds[counter]);
                // A missing view still uses up its slot when counter advances below, so that icon
                // is neither shown nor recorded.
                if(imageView != null) {
                    shownIcons.add(icon);
                    imageView.setImageResource(icon.getDrawableId(activity));
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // icon is captured per iteration, so each listener opens the page of
                            // its own app.
                            checker.openAppPage(activity, AppRotation.getPrimaryPackage(icon.index), AppRotation.getAlternatePackage(icon.index));
                        }
                    });
                    // Records which slot this icon took.
                    icon.viewId = viewIds[counter];
                }
                counter++;
            }
        }
    }
}
