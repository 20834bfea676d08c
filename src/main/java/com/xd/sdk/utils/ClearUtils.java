package com.xd.sdk.utils;

import android.graphics.Bitmap;

/**
 * Releases resources.
 */
public class ClearUtils {

    /**
     * Recycles the bitmap. Null and already recycled bitmaps are ignored.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
