package com.xd.sdk.images;

import android.graphics.Bitmap;

/**
 * This runs one ImageLoadTask on a worker. It drops the references it holds once it has run or
 * been canceled.
 */
public class ImageAsyncLoader implements Runnable {

    private ImageLoadTask mImageLoadTask;
    private ImageManager.AsyncLoadCallback mAsyncLoadCallback;

    /**
     * @return the image load task
     */
    public ImageLoadTask getImageLoaderSetting() {
        return mImageLoadTask;
    }

    public ImageAsyncLoader(ImageLoadTask ImageLoadtask, ImageManager.AsyncLoadCallback callback) {
        mImageLoadTask = ImageLoadtask;
        mAsyncLoadCallback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = doInBackground();
        ImageLoadTask imageLoadTask = mImageLoadTask;
        if(imageLoadTask != null) {
            ImageAsyncLoader bitmapDownloaderTask = ImageManager.getImageAsyncLoader(imageLoadTask);
            // The result is delivered only if ImageManager still maps the task to this loader. A
            // superseded loader's bitmap is dropped.
            if(this == bitmapDownloaderTask) {
                mAsyncLoadCallback.loaded(bitmap, imageLoadTask);
            }
        }
        mAsyncLoadCallback = null;
        mImageLoadTask = null;
    }

    protected Bitmap doInBackground() {
        return LoaderFactory.loadImage(mImageLoadTask);
    }

    public void cancel() {
        Thread currentThread = Thread.currentThread();
        if(currentThread != null) {
            currentThread.interrupt();
        }
        if(mImageLoadTask != null && !mImageLoadTask.isCanceled()) {
            // Passing true skips ImageManager.cancelPotentialLoad inside the task.
            mImageLoadTask.cancel(true);
        }

        mImageLoadTask = null;
        mAsyncLoadCallback = null;
    }
}
