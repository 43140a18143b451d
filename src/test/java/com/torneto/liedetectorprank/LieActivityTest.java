/*
 * Robolectric tests of the scanner activity: its launcher entry and layout, the info dialog that
 * shows itself on early starts and links to a tutorial video, and the top bar's height set from
 * the scanner surface. Each test builds the activity fully through setup, so start counts add up
 * across builds within one test.
 */
package com.torneto.liedetectorprank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LieActivityTest {

    @Test
    public void startShowsScannerUnderTopBarAndKeepsScreenOn() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.torneto.liedetectorprank");
        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();

        // The launcher intent for the app's package must resolve to LieActivity, which ties the
        // manifest's launcher entry to this class.
        assertEquals(LieActivity.class.getName(), activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        assertTrue(activity.findViewById(R.id.lay_lieview) instanceof LieView);
        assertNotNull(activity.findViewById(R.id.lay_top));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void infoDialogOpensByItselfOnFirstFiveStartsOnly() {
        for (int start = 1; start <= 6; start++) {
            LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Starts one to five must own a showing dialog; on start six the latest dialog can
            // only be left from an earlier build, so the owner check fails.
            assertEquals(start <= 5, dialog.getOwnerActivity() == activity && dialog.isShowing());
            if (start == 1) {
                assertEquals(activity.getString(R.string.info_title), shadowOf(dialog).getTitle().toString());
                assertTrue(shadowOf(dialog).getMessage().toString().contains("upper half"));
            }
        }
    }

    @Test
    public void infoButtonOpensDialogAndWatchTutorialOpensVideo() {
        // Five earlier starts use up the automatic dialog, so the dialog seen below can come only
        // from the button.
        for (int start = 1; start <= 5; start++)
            Robolectric.buildActivity(LieActivity.class).setup();
        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();

        ((LinearLayout) activity.findViewById(R.id.lay_top)).getChildAt(4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(activity, dialog.getOwnerActivity());
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the button's activity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=AmltfoVpbyE", intent.getDataString());
    }

    @Test
    public void topBarIsItsShareOfScannerHeight() {
        LieActivity activity = Robolectric.buildActivity(LieActivity.class).setup().get();
        LieView lieView = activity.findViewById(R.id.lay_lieview);
        SurfaceHolder holder = lieView.getHolder();

        lieView.surfaceCreated(holder);
        lieView.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        lieView.surfaceDestroyed(holder);

        // For an 800-pixel-high surface the bar gets 108 pixels, 13.5 percent of the height, and
        // the value stays after the surface is destroyed.
        assertEquals(108, activity.findViewById(R.id.lay_top).getLayoutParams().height);
    }
}
