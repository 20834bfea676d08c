/*
 * Runs one ImageLoadTask on a worker thread through LoaderFactory.loadImage and hands the bitmap
 * to an ImageManager callback. cancel may come from another thread: it interrupts the running
 * thread, marks the task canceled and clears both fields. If that happens before run reads the
 * fields, run sees nulls and skips the callback.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;

public class ImageAsyncLoader implements Runnable {

    private volatile ImageLoadTask mImageLoadTask;
    private volatile ImageManager.AsyncLoadCallback mAsyncLoadCallback;
    private Thread mThread;

    /**
     * @return the image load task
     */
    public ImageLoadTask getImageLoaderSetting() {
        return mImageLoadTask;
    }

    public ImageAsyncLoader(ImageLoadTask imageLoadTask, ImageManager.AsyncLoadCallback callback) {
        mImageLoadTask = imageLoadTask;
        mAsyncLoadCallback = callback;
    }

    @Override
    public void run() {
        // mThread is set and cleared under the lock, so cancel can interrupt only while the load
        // is running.
        synchronized (this) {
            mThread = Thread.currentThread();
        }
        Bitmap bitmap = doInBackground();
        synchronized (this) {
            mThread = null;
        }
        ImageLoadTask imageLoadTask = mImageLoadTask;
        ImageManager.AsyncLoadCallback asyncLoadCallback = mAsyncLoadCallback;
        if(imageLoadTask != null && asyncLoadCallback != null) {
            ImageAsyncLoader bitmapDownloaderTask = ImageManager.getImageAsyncLoader(imageLoadTask);
            // The bitmap is delivered only if ImageManager.getImageAsyncLoader still returns this
            // same loader for the task; otherwise it is dropped.
            if(this == bitmapDownloaderTask) {
                asyncLoadCallback.loaded(bitmap, imageLoadTask);
            }
        }
        mAsyncLoadCallback = null;
        mImageLoadTask = null;
    }

    protected Bitmap doInBackground() {
        return LoaderFactory.loadImage(mImageLoadTask);
    }

    public void cancel() {
        synchronized (this) {
            if(mThread != null) {
                mThread.interrupt();
            }
        }
        if(mImageLoadTask != null && !mImageLoadTask.isCanceled()) {
            mImageLoadTask.cancel(true);
        }

        mImageLoadTask = null;
        mAsyncLoadCallback = null;
    }
}
