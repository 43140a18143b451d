/*
 * Checks that the wallpaper service is declared for the wallpaper action, and that its engine
 * keeps a bitmap scaled from the wallpaper drawable to the surface size and drops it when the
 * surface goes away.
 */
package com.torneto.liedetectorprank;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LieWallpaperServiceTest {

    @Test
    public void engineDrawsWallpaperScaledToSurface() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(application.getPackageName());
        assertEquals(LieWallpaperService.class.getName(), application.getPackageManager().queryIntentServices(wallpaper, 0).get(0).serviceInfo.name);

        WallpaperService.Engine engine = Robolectric.setupService(LieWallpaperService.class).onCreateEngine();
        // The engine's private bitmap field is read by reflection, so renaming that field breaks
        // this test.
        Field bitmapField = engine.getClass().getDeclaredField("bitmap");
        bitmapField.setAccessible(true);

        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        Bitmap bitmap = (Bitmap) bitmapField.get(engine);
        assertEquals(480, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
        // The bitmap was made from another bitmap decoded from R.drawable.wallpaper, that is, a
        // scaled copy of the drawable.
        assertEquals(R.drawable.wallpaper, shadowOf(shadowOf(bitmap).getCreatedFromBitmap()).getCreatedFromResId());

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // Destroying the surface releases the engine's reference to the bitmap.
        assertNull(bitmapField.get(engine));
    }
}
