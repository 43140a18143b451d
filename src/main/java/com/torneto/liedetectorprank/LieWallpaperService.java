/*
 * Provides a live wallpaper that shows one drawable scaled to the surface size. Each engine loads
 * the bitmap on its first surface change and draws it once. It redraws whenever it becomes visible
 * and drops the bitmap when the surface is destroyed, so the next surface change reloads it. A
 * private lock keeps loading and drawing from using the bitmap at the same time.
 */
package com.torneto.liedetectorprank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LieWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine {

        private int width, height;
        private Bitmap bitmap;
        private Paint paint = new Paint();

        private Object drawLock = new Object();

        public WallpaperEngine() {
            super();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10);
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // Drawing under the lock waits for any load that is in progress.
                synchronized (drawLock) {
                    if (c != null) {
                        if (bitmap != null) {
                            c.drawBitmap(bitmap, 0, 0, paint);
                        }
                    }
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        private void loadBitmap() {
            synchronized (drawLock) {
                DebugLog.log("Loading bitmap w=" + width + " h=" + height);
                bitmap = ImageScaler.loadScaledBitmap(getResources(), R.drawable.wallpaper, width, height);
            }
            drawFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            // Loads only when no bitmap is held, so a later size change keeps the bitmap scaled to
            // the earlier size.
            if (bitmap == null) loadBitmap();
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            bitmap = null;
            System.gc();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Redraws when it becomes visible; nothing is drawn when it is hidden.
            if (visible) {
                drawFrame();
            }
        }
    }
}
