/*
 * Chooses the ImageLoader for a URL and wraps its calls so that any exception becomes null or
 * false. Every URL gets the same lazily created HttpImageLoader rooted at ImageManager's cache
 * path, whatever urlString holds.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;

public class LoaderFactory {
    public interface ImageLoader {
        public Bitmap load(ImageLoadTask imageSetting);

        public String localPath(String urlString);

        public boolean isLoaded(ImageLoadTask imageLoadSetting);
    }

    private static ImageLoader httpImageLoader = null;

    public static ImageLoader getImageLoader(String urlString) {
        // Built on first use and shared by all later calls.
        if (httpImageLoader == null) {
            httpImageLoader = new HttpImageLoader(ImageManager.getImageCachedPath());
        }
        return httpImageLoader;
    }

    public static Bitmap loadImage(ImageLoadTask imageLoadSetting) {
        // A null task, a missing loader or any exception gives null, which ImageManager turns into
        // the task's fail callback.
        try {
            if (imageLoadSetting == null) return null;
            ImageLoader imageLoader = getImageLoader(imageLoadSetting.imageUrl);
            if (imageLoader != null) {
                return imageLoader.load(imageLoadSetting);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isLoaded(ImageLoadTask imageLoadSetting) {
        // A null task, a missing loader or any exception gives false.
        try {
            if (imageLoadSetting == null) return false;
            ImageLoader imageLoader = getImageLoader(imageLoadSetting.imageUrl);
            if (imageLoader != null) {
                return imageLoader.isLoaded(imageLoadSetting);
            }
        } catch (Exception e) {
        }
        return false;
    }

}
