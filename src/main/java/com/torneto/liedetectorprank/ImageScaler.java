/*
 * Loads a drawable resource at a chosen size in two passes. The first pass reads only the image
 * bounds, and an integer subsample factor is derived from them. The second pass decodes a reduced
 * copy, which is then stretched to exactly the requested width and height, so the aspect ratio is
 * not kept.
 */
package com.torneto.liedetectorprank;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageScaler {

    /**
     * A landscape image takes its factor from the height, any other from the width, rounded to
     * nearest: a 1920x1080 source for 480x270 gives 1080/270 = 4, while a ratio of 1.4 rounds to
     * 1. An image no larger than requested keeps 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;

        int inSampleSize = 1;   // default - no scaling

        if ((actualHeight > reqHeight) || (actualWidth > reqWidth)) {
            final float heightRatio;
            final float widthRatio;
            if (actualWidth > actualHeight) {
                heightRatio = (float) actualHeight / (float) reqHeight;
                inSampleSize = Math.round(heightRatio);
            } else {
                widthRatio = (float) actualWidth / (float) reqWidth;
                inSampleSize = Math.round(widthRatio);
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadScaledBitmap(final Resources resources, final int resId, final int width, final int height) {
        Bitmap srcBitmap = decodeSampledBitmap(resources, resId, width, height);
        return Bitmap.createScaledBitmap(srcBitmap, width, height, true);
    }

    private static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions of image
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
