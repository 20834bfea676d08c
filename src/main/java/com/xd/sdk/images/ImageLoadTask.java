/*
 * Describes one image request: the URL, the target ImageView, the decode size and the memory-cache
 * flag, plus the callbacks a loader fires. Loaders call loading, loaded and fail from worker
 * threads. If the task was built on a thread with a Looper, these calls are posted to that thread
 * through a Handler; otherwise they run inline. cancel sets a one-way flag that loaders poll, and
 * init clears it. Subclasses override onLoading, onFail, onCanceled and onLoaded; the default
 * onLoaded puts the bitmap on the view.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tortavex.wuliao.R;

/**
 * 概述：图片加载配置文件
 */
public class ImageLoadTask {

    public static final boolean DEFAULT_MEMORYCACHE = true;
    public static final int LOAD_MODE_ASYNC = 100;
    public static final int LOAD_MODE_SYNC = 101;
    
    /**
     * The in-flight loading marker is stored on the ImageView under this id, so the marker travels
     * with the view.
     */
    private static final int IMAGE_TAG_ID = R.id.vote_sel_tag;

    /**
     * -1 means no fixed sample size, and HttpImageLoader then scales to toWidth/toHeigth instead.
     */
    public int sampleSize = -1;
    
    public int loadMode = LOAD_MODE_ASYNC;
    /**
     * The url of the image
     */
    protected final String imageUrl;
    
    private ImageView imageView;
    
    private boolean mMemoryCache = DEFAULT_MEMORYCACHE;
    
    public int outHeight, outWidth;
    public int toWidth, toHeigth;
    private boolean mCanceled;
    private long mBitmapLength;
    private String mKey;
    
    private Handler mHandler;
    protected Object asnycLoadingTag;
    
    public boolean isMemoryCache() {
        return mMemoryCache;
    }

    public ImageLoadTask setMemoryCache(boolean memoryCache) {
        mMemoryCache = memoryCache;
        return this;
    }

    /**
     * Sample size and target size exclude each other: this clears both targets, and each size
     * setter resets sampleSize to -1.
     */
    public ImageLoadTask setSampleSize(int imageSize) {
        sampleSize = imageSize;
        toWidth = 0;
        toHeigth = 0;
        return this;
    }

    public ImageLoadTask setSizeTo(int sizeTo) {
        toWidth = sizeTo;
        toHeigth = sizeTo;
        sampleSize = -1;
        return this;
    }
    
    public ImageLoadTask setWidthTo(int widthTo) {
        toWidth = widthTo;
        sampleSize = -1;
        return this;
    }
    public ImageLoadTask setHeigthTo(int heigthTo) {
        toHeigth = heigthTo;
        sampleSize = -1;
        return this;
    }

    public ImageLoadTask() {
        this(null, null);
    }

    public ImageLoadTask(String url) {
        this(url, null);
    }

    public ImageLoadTask(String url, ImageView _imageView) {
        this(url, _imageView, DEFAULT_MEMORYCACHE);
    }

    public ImageLoadTask(String url, ImageView _imageView, boolean memoryCache) {
        this(url, _imageView, memoryCache, -1);
    }

    public ImageLoadTask(String url, ImageView _imageView, boolean memoryCache, int imageSize) {
        this(url, _imageView, memoryCache, imageSize, 0, 0);
    }

    public ImageLoadTask(String _imageUrl, ImageView _imageView, boolean memoryCache, int _sampleSize, int _widthTo, int _heigthTo) {
        imageUrl = _imageUrl;
        imageView = _imageView;
        mMemoryCache = memoryCache;
        sampleSize = _sampleSize;
        toWidth = _widthTo;
        toHeigth = _heigthTo;
        // The Handler binds to the constructing thread's Looper. On a thread without one,
        // callbacks run on the loader thread.
        if(Looper.myLooper() != null) {
            mHandler = new Handler();
        }
    }
    public String getKey() {
        if(mKey == null) {
            // toWidth 100, toHeigth 100, sampleSize -1 and URL "u" give "100_100_-1_u". The key is
            // cached on the first call, so later size changes do not alter it.
            mKey = toWidth + "_" + toHeigth + "_" + sampleSize + "_" + imageUrl;
        }
        return mKey;
    }

    /**
     * Only the first call has any effect. ImageAsyncLoader passes true. The public cancel passes
     * false, which also calls ImageManager.cancelPotentialLoad for this task.
     */
    protected void cancel(boolean isAsync) {
        if(!mCanceled) {
            mCanceled = true;
            onCanceled();
            setAsnycLoadingTag(null);
            if(!isAsync) {
                ImageManager.cancelPotentialLoad(this);
            }
        }
    }

    public void cancel() {
        cancel(false);
    }

    public void execute() {
        ImageManager.getInstance().loadImage(this);
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void init() {
        // Clears the cancel flag so the same task can be executed again.
        mCanceled = false;
    }

    public void setBitmapLength(long len) {
        mBitmapLength = len;
    }

    protected void loading(final long readBytes) {
        if(!mCanceled) {
            if(mHandler == null) {
                onLoading(mBitmapLength, readBytes);
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onLoading(mBitmapLength, readBytes);
                    }
                });
            }
        }
    }

    protected void fail() {
        if(mHandler == null) {
            setAsnycLoadingTag(null);
            onFail();
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    setAsnycLoadingTag(null);
                    onFail();
                }
            });
        }
    }

    protected void loaded(final Bitmap result, boolean isReadCache) {
        if(!mCanceled) {
            // With isReadCache true, onLoaded runs at once on the calling thread even when a
            // Handler exists.
            if(isReadCache || mHandler == null) {
                onLoaded(result);
                setAsnycLoadingTag(null);
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onLoaded(result);
                        setAsnycLoadingTag(null);
                    }
                });
            }
        }
    }

    protected void setAsnycLoadingTag(Object object) {
        // Without a view, the marker is kept in the asnycLoadingTag field instead.
        if(imageView != null) {
            imageView.setTag(IMAGE_TAG_ID, object);
        } else {
            asnycLoadingTag = object;
        }
    }

    protected Object getAsnycLoadingTag() {
        if(imageView != null) {
            return imageView.getTag(IMAGE_TAG_ID);
        } else {
            return asnycLoadingTag;
        }

    }

    public void onLoading(long bitmapLength, long loadedLength) {

    }

    public void onFail() {

    }

    public void onCanceled() {

    }

    public void onLoaded(Bitmap bitmap) {
        if(bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof ImageLoadTask)) {
            return false;
        }
        
        // Tasks are equal when their size-and-URL keys match, whatever their views or callbacks.
        return getKey().equals(((ImageLoadTask) o).getKey());
    }
}
