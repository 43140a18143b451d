/*
 * Robolectric tests of the scanner view's touch handling: a press inside the scanner vibrates and
 * scans, a lift or cancel ends in the result state, and from the third lift a rate dialog appears,
 * at most once per two minutes, until the user rates. Setup drives the surface callbacks by hand
 * at 480 by 800, and the tests read the draw thread's state fields directly.
 */
package com.torneto.liedetectorprank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LieViewTest {

    private LieActivity activity;
    private LieView lieView;

    /**
     * Records the last bitmap handed to drawBitmap and draws nothing, so the image a frame chose
     * can be checked.
     */
    private static class LastBitmapCanvas extends Canvas {
        Bitmap lastBitmap;

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            lastBitmap = bitmap;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LieActivity.class).setup().get();
        // The first start opens the info dialog by itself; it is dismissed so that rateDialogShown
        // reports only a rate dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        lieView = activity.findViewById(R.id.lay_lieview);
        lieView.surfaceCreated(lieView.getHolder());
        lieView.surfaceChanged(lieView.getHolder(), PixelFormat.RGBA_8888, 480, 800);
    }

    private void touch(int action, float x, float y) {
        // Builds an event at time zero with no meta state and sends it through the view's normal
        // dispatch path.
        lieView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void scan() {
        // At 480 by 800, y 560 lies in the lower part of the surface, inside the scanner area,
        // while y 100 in pressOutsideScannerStartsNoScan does not.
        touch(MotionEvent.ACTION_DOWN, 240, 560);
        touch(MotionEvent.ACTION_UP, 240, 560);
    }

    private boolean rateDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() && activity.getString(R.string.rateTitle).equals(shadowOf(dialog).getTitle().toString());
    }

    private void lastPromptMinutesAgo(int minutes) {
        // Backdates the last prompt time; for 3 minutes that is 3 * 60 * 1000 = 180000 ms, past
        // the two-minute gap.
        activity.getSharedPreferences("DETECTOR", 0).edit().putLong("LAST_TIME_RATE", System.currentTimeMillis() - minutes * 60 * 1000).commit();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Lets the button handler's queued work run before results are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pressInsideScannerScansAndLiftShowsTruthWhileLineInUpperHalf() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        LieView.DrawThread drawThread = lieView.drawThread;
        LastBitmapCanvas canvas = new LastBitmapCanvas();

        touch(MotionEvent.ACTION_DOWN, 240, 560);
        assertTrue(vibrator.isVibrating());
        assertEquals(drawThread.STATE_SCANNING, drawThread.state);
        drawThread.drawFrame(canvas);

        touch(MotionEvent.ACTION_UP, 240, 560);
        assertFalse(vibrator.isVibrating());
        assertEquals(drawThread.STATE_RESULT, drawThread.state);
        assertEquals(1, AppPrefs.getScanCounter(activity));
        drawThread.drawFrame(canvas);
        // Checked by identity: the result frame must pass the view's own truth bitmap instance.
        assertSame(lieView.truthBitmap, canvas.lastBitmap);

        lieView.surfaceDestroyed(lieView.getHolder());
        // Destroying the surface must end the draw thread, not just pause it.
        assertFalse(drawThread.isAlive());
    }

    @Test
    public void pressOutsideScannerStartsNoScan() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        touch(MotionEvent.ACTION_DOWN, 240, 100);

        assertFalse(vibrator.isVibrating());
        assertEquals(lieView.drawThread.STATE_IDLE, lieView.drawThread.state);
        lieView.surfaceDestroyed(lieView.getHolder());
    }

    @Test
    public void cancelledPressStopsScan() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        touch(MotionEvent.ACTION_DOWN, 240, 560);
        touch(MotionEvent.ACTION_CANCEL, 240, 560);

        assertFalse(vibrator.isVibrating());
        // A cancel ends the press like a lift, leaving the result state rather than going back to
        // idle.
        assertEquals(lieView.drawThread.STATE_RESULT, lieView.drawThread.state);
        lieView.surfaceDestroyed(lieView.getHolder());
    }

    @Test
    public void rateDialogFromThirdLiftEachTwoMinutesUntilRated() {
        scan();
        scan();
        assertFalse(rateDialogShown());
        scan();
        assertTrue(rateDialogShown());

        // Declining leaves the rated flag unset, and the next lift comes within two minutes of
        // this prompt, so no dialog shows.
        click(DialogInterface.BUTTON_NEGATIVE);
        scan();
        assertFalse(rateDialogShown());
        assertFalse(AppPrefs.isRated(activity));

        lastPromptMinutesAgo(3);
        scan();
        assertTrue(rateDialogShown());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPrefs.isRated(activity));
        // Accepting opens the market: page for the app's own package.
        assertEquals("market://details?id=com.torneto.liedetectorprank", shadowOf(activity).getNextStartedActivity().getDataString());

        lastPromptMinutesAgo(3);
        scan();
        // Once rated, even a prompt time three minutes back brings no dialog.
        assertFalse(rateDialogShown());
        lieView.surfaceDestroyed(lieView.getHolder());
    }
}
