package com.torneto.liedetectorprank.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import com.torneto.liedetectorprank.LieActivity;
import com.torneto.liedetectorprank.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRotationTest {

    /**
     * Four icon slots, filled in this order.
     */
    private static final int[] otherGameIds = {R.id.other_games_1, R.id.other_games_2, R.id.other_games_3, R.id.other_games_4};

    private int[] shownIcons(Activity activity) {
        int[] shown = new int[otherGameIds.length];
        for (int i = 0; i < otherGameIds.length; i++) {
            ImageView view = activity.findViewById(otherGameIds[i]);
            // A hidden slot counts as 0, so the array also shows which slots are empty.
            shown[i] = view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
        }
        return shown;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void showsFirstFourAppsAndTapOpensStorePage() {
        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();

        assertArrayEquals(new int[]{R.drawable.apps_12, R.drawable.apps_6, R.drawable.apps_0, R.drawable.apps_11}, shownIcons(activity));

        activity.findViewById(R.id.other_games_2).performClick();
        // Slot 2 holds apps_6, whose package is firephonescreen.
        assertEquals("market://details?id=com.torneto.firephonescreen", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tapWithoutStoreAppOpensStoreWebPage() {
        String webPage = "https://play.google.com/store/apps/details?id=com.torneto.firephonescreen";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the web page resolves. With checkActivities on, the market intent throws and forces
        // the fallback.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();

        activity.findViewById(R.id.other_games_2).performClick();
        assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void appsInstalledUnderEitherNameAreLeftOut() {
        install("com.torneto.butterflyinphone");
        // An app counts as installed under either of its package names, so both apps_12 and apps_6
        // drop out and the list starts at apps_0.
        install("com.otherdev.firephonescreen");

        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();

        assertArrayEquals(new int[]{R.drawable.apps_0, R.drawable.apps_11, R.drawable.apps_15, R.drawable.apps_4}, shownIcons(activity));
    }

    @Test
    public void firstIconMovesOnAfterTwoMinutes() {
        // This preference file differs from the one the scanner uses. A rotation time 3 minutes
        // old passes the two-minute gap.
        RuntimeEnvironment.getApplication().getSharedPreferences("fingerliedetector.shared.name", 0).edit()
                .putLong("fingerliedetector.othergamesrotationtime", System.currentTimeMillis() - 3 * 60 * 1000).commit();

        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();

        // After the gap the list starts one entry later: {12,6,0,11} becomes {11,15,4,3} minus the
        // skipped entries.
        assertArrayEquals(new int[]{R.drawable.apps_11, R.drawable.apps_15, R.drawable.apps_4, R.drawable.apps_3}, shownIcons(activity));
    }
}
