/*
 * Draws the lie-detector screen on a SurfaceView from a background thread and turns touches into a
 * pretend scan. Surface callbacks drive the lifecycle. Creation starts the DrawThread. A size
 * change scales the bitmaps, sets the sweep range, fits the text size and reports the size to the
 * SizeCallback. Destruction stops and joins the thread before dropping the bitmaps. A press inside
 * a target rectangle starts a vibrating scan whose line sweeps up and down. Lifting the finger
 * freezes a result, picked by which half of the range the line was in, and may bring up the rating
 * dialog.
 */
package com.torneto.liedetectorprank;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class LieView extends SurfaceView implements SurfaceHolder.Callback {

    int sidePadding;

    LieActivity activity;
    SizeCallback callback;

    int width;
    int height;
    int layoutTop;       // px
    int layoutHeight;    // px

    DrawThread drawThread;
    Bitmap background;

    Bitmap scannerBitmap;

    Bitmap truthBitmap;
    Bitmap falseBitmap;

    int scannerHalfHeight;

    /**
     * The touch target, scan range and text band are fixed fractions of the view size, so they
     * track the background image, which is stretched to fill the view.
     */
    final float touchLeft = 0.30375f;       // fraction of width
    final float touchRight = 0.69375f;      // fraction of width
    final float touchTop = 0.5359375f;      // fraction of height
    final float touchBottom = 0.8695313f;   // fraction of height

    final float scanTopRatio = 0.5179688f;          // fraction of height
    final float scanBottomRatio = 0.88359374f;      // fraction of height

    final float layoutTopRatio = 0.4125f;           // fraction of height
    final float layoutBottomRatio = 0.50625f;       // fraction of height
    final float paddingRatio = 0.03f;

    Context context;
    Resources resources;
    Paint paint;
    TextPaint textPaint;

    String pressText;
    String processingText;

    StaticLayout processingLayout;
    StaticLayout pressLayout;

    SurfaceHolder holder = null;
    Vibrator vibrator;
    long touchTime;
    /**
     * Set only after surfaceChanged has filled every bitmap and layout; drawFrame and setCallback
     * test it before relying on them.
     */
    private boolean surfaceReady = false;
    String appName;

    /**
     * Vibrator pattern: wait 0 ms, vibrate 100 ms, pause 100 ms. Repeat index 0 loops it until
     * finishScan calls cancel.
     */
    private static final long VIBRATE_PATTERN[] = {0, 100, 100};

    /**
     * Divides by densityDpi/160, so 60 px on a 320 dpi screen becomes 30.
     */
    public static float pxToDp(float px, Context context) {
        return (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    private void initResources() {
        holder = getHolder();
        holder.addCallback(this);

        context = getContext();
        resources = context.getResources();


        paint = new Paint();

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.MONOSPACE);

        processingText = resources.getString(R.string.processing);
        pressText = resources.getString(R.string.press_finger);
        appName = resources.getString(R.string.app_name);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public LieView(Context context) {
        super(context);
        initResources();
    }

    public LieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until the first surfaceChanged has loaded the background.
        if (background == null) return false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        float relX = (float) x / width;
        float relY = (float) y / height;

        int action = event.getAction();
        DebugLog.log("Action=" + action);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the fractional rectangle starts a scan. Every ACTION_DOWN
                // still returns true, so the view keeps receiving the matching up or cancel.
                if ((relX > touchLeft) && (relX < touchRight) && (relY > touchTop) && (relY < touchBottom)) {
                    touchTime = System.currentTimeMillis();
                    drawThread.startScan(touchTime);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs on every up or cancel, even after a press outside the target. In that case
                // finishScan leaves the state alone but still counts the scan.
                drawThread.finishScan();
                return true;
        }

        return false;
    }

    public void setCallback(SizeCallback cb) {
        this.callback = cb;

        // if layout values are already known
        if (surfaceReady)
            callback.onSizeChanged(width, height);
    }

    public void setLieActivity(LieActivity activity) {
        this.activity = activity;
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        width = w;
        height = h;

        // prepare bitmaps
        background = ImageScaler.loadScaledBitmap(resources, R.drawable.bg, w, h);
        scannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.scaner);
        scannerBitmap = Bitmap.createScaledBitmap(scannerBitmap, w, scannerBitmap.getHeight(), true);
        truthBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.tru), w, h, true);
        falseBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.fal), w, h, true);

        scannerHalfHeight = scannerBitmap.getHeight() / 2;
        // drawThread already exists here because surfaceCreated is called before surfaceChanged.
        drawThread.setRange((int) (scanTopRatio * height), (int) (scanBottomRatio * height));

        // find height of a text for layout
        layoutTop = (int) (layoutTopRatio * height);
        sidePadding = (int) (width * paddingRatio);
        layoutHeight = ((int) (layoutBottomRatio * height)) - layoutTop;

        // Tries text sizes of a half, a third and a quarter of the band height, each passed
        // through pxToDp, and stops at the first one whose press text fits. A 120 px band tries 60
        // first. After the quarter size the loop ends even if the text is still too tall.
        int div = 2;
        do {
            textPaint.setTextSize(pxToDp(layoutHeight / div++, context));
            processingLayout = new StaticLayout(processingText, textPaint, width - (sidePadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
            pressLayout = new StaticLayout(pressText, textPaint, width - (sidePadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        } while ((div < 5) && (pressLayout.getHeight() > layoutHeight));

        // The size is reported before surfaceReady is set; setCallback covers a callback that is
        // registered later.
        if (callback != null)
            callback.onSizeChanged(width, height);

        // signal data present
        surfaceReady = true;
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        drawThread = new DrawThread();
        drawThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // signal that data is no longer available
        drawThread.stopThread();
        surfaceReady = false;

        // Waiting for the thread to end keeps it from drawing with bitmaps that are about to be
        // cleared; an interrupt simply abandons the wait.
        try {
            drawThread.join();
        } catch (InterruptedException e) {
        }

        // free up memory
        background = null;
        scannerBitmap = null;
        falseBitmap = null;
        truthBitmap = null;
        // GC will collect them later
    }

    // -------------------------------------------

    class DrawThread extends Thread {

        private boolean movingUp = false;
        /**
         * Volatile so the draw loop sees the write that stopThread makes from the UI thread.
         */
        volatile boolean running = true;

        private int startY;
        private int endY;
        private int range;

        private long scanStartTime;     // when finger touched the screen
        private boolean passedMiddle;   // decides which result bitmap is shown

        /**
         * Idle shows the press prompt, scanning animates the line, and result shows the truth or
         * false image until the next press.
         */
        final int STATE_IDLE = 0;
        final int STATE_SCANNING = 1;
        final int STATE_RESULT = 2;
        int state = STATE_IDLE;

        public void stopThread() {
            this.running = false;
        }

        public void setRange(int y1, int y2) {
            startY = y1;
            endY = y2;
            range = endY - startY;
            DebugLog.log("y1=" + startY + " y2=" + endY);
        }

        public void startScan(long time) {
            // Every scan starts moving down from the top of the range.
            movingUp = false;
            scanStartTime = time;
            state = STATE_SCANNING;
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }

        public void drawFrame(Canvas canvas) {

            // check if we have data
            if (!surfaceReady) return;

            // draw background
            canvas.drawBitmap(background, 0, 0, paint);

            int offset;
            long elapsed;

            switch (state) {
                case STATE_IDLE:
                    // draw press text layout
                    drawLayout(canvas, pressLayout);
                    break;

                case STATE_SCANNING:
                    // calculate movement of scanner
                    elapsed = System.currentTimeMillis() - scanStartTime;
                    // Each sweep lasts 1500 ms. Once that is exceeded, the direction flips and the
                    // clock restarts at 0, so the line starts again from the opposite end.
                    if (elapsed > 1500) {
                        movingUp = !movingUp;
                        scanStartTime = System.currentTimeMillis();
                        elapsed = 0;
                    }
                    // Linear position within the range: with a 450 px range, 500 ms gives 150 px.
                    offset = (int) (elapsed * range / 1500);

                    // draw scanner and check
                    if (movingUp) {
                        canvas.drawBitmap(scannerBitmap, 0, endY - offset - scannerHalfHeight, paint);
                        // In both directions this is true when the line sits above the midpoint.
                        // Moving up, the line is at endY minus offset; moving down, it is at
                        // startY plus offset. With range 450 and offset 150 moving down, 150 <
                        // 225, so it is true.
                        passedMiddle = (offset > range / 2);
                        DebugLog.log("Rysuje do gory na" + (endY - offset));
                    } else {
                        canvas.drawBitmap(scannerBitmap, 0, startY + offset - scannerHalfHeight, paint);
                        passedMiddle = (offset < range / 2);
                        DebugLog.log("Rysuje w dol na" + (endY + offset));
                    }

                    // draw process layout over scanner bitmap
                    drawLayout(canvas, processingLayout);
                    break;

                case STATE_RESULT:
                    // draw result
                    canvas.drawBitmap(passedMiddle ? truthBitmap : falseBitmap, 0, 0, paint);
                    // draw press text layout
                    drawLayout(canvas, pressLayout);
                    break;
            }
        }

        public void finishScan() {
            DebugLog.log("Lie=" + passedMiddle);
            // Only a running scan becomes a result, so an up with no valid press keeps the idle
            // screen.
            if (state == STATE_SCANNING)
                state = STATE_RESULT;
            vibrator.cancel();

            if (activity != null) {
                int scanCounter = AppPrefs.getScanCounter(context);
                // The counter is read before it is incremented, so the rating check runs only from
                // the third counted scan on. It also needs the rated flag unset and more than
                // 120000 ms since the last prompt; the default time of 0 passes at once.
                if (scanCounter > 1) {
                    long lastTimeRate = AppPrefs.getLastRateTime(context);
                    AppPrefs.getLastAdsTime(context);

                    if (!AppPrefs.isRated(context) && ((System.currentTimeMillis() - lastTimeRate) > 1000 * 60 * 2))
                    {
                        // The time is saved before the dialog is shown, so the two-minute gap
                        // counts from this prompt.
                        AppPrefs.saveRateTime(context);
                        activity.showDialog(LieActivity.rateDialogId);
                    }
                }
                AppPrefs.incrementScanCounter(context);
            }
        }

        /*
        drawLayout centers the layout vertically within the text area, indented by the side padding
         */
        private void drawLayout(Canvas canvas, StaticLayout layout) {
            canvas.save();
            // The vertical offset is half the spare band height: a 120 px band holding a 70 px
            // layout starts it 25 px below layoutTop.
            canvas.translate(sidePadding, layoutTop + ((layoutHeight - layout.getHeight()) / 2));
            layout.draw(canvas);
            canvas.restore();
        }

        @Override
        public void run() {
            Canvas canvas = null;
            while (running) {
                try {
                    if (holder != null) {
                        // lockCanvas can return null while the surface is unavailable, and then
                        // the frame is skipped.
                        canvas = holder.lockCanvas();
                        if (canvas != null) {
                            synchronized (holder) {
                                drawFrame(canvas);
                            }
                        }
                    }
                } finally {
                    // Posting in finally releases the canvas even if drawFrame throws.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
}
