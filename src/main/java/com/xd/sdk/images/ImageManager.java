/*
 * Keeps decoded bitmaps in two memory tiers, keyed by the task's key, and falls back to the loader
 * from LoaderFactory when neither tier holds a usable bitmap. A lookup checks the access-ordered
 * hard map first, then the soft-reference map. Hard entries pushed past capacity move into the
 * soft map, where the garbage collector may clear them. getImage loads on the calling thread and
 * returns the bitmap, while loadImage reports only through the task's loaded or fail callbacks
 * and, for LOAD_MODE_ASYNC tasks, runs the loader on a cached thread pool. Each freshly loaded
 * non-null bitmap whose task allows memory caching is put into the hard map.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.xd.sdk.BaseApplication;
import com.xd.sdk.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageManager {

    /**
     * Created lazily by getInstance; the constructor also assigns it.
     */
    private static ImageManager mInstance;
    /**
     * Second tier, holding values only softly so the collector may reclaim them under memory
     * pressure; entries arrive here only by eviction from the hard map.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftImagesCache;
    /**
     * First tier, holding strong references in access order; every use is guarded by synchronizing
     * on this map, which the ConcurrentHashMap tier does not need.
     */
    private HashMap<String, Bitmap> mHeadImagesCache;
    /**
     * With 30, the 31st distinct key put into the hard map evicts its least recently used entry
     * into the soft tier.
     */
    private final int HARD_CACHE_CAPACITY = 30;

    public static String getImageCachedPath() {
        return BaseApplication.BaseAppConfig.ImageCachedPath;
    }

    /**
     * The first call builds the instance, which also creates the image cache directory and the
     * thread pool.
     */
    public static ImageManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageManager();
        }
        return mInstance;
    }

    @SuppressWarnings("serial")
    private ImageManager() {
        mSoftImagesCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
        // The third argument true orders entries by access, so the eldest entry is the least
        // recently read or written one.
        mHeadImagesCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // Runs after each put, so the map never keeps more than 30 entries; at size 31 the
                // eldest moves to the soft tier and is dropped here.
                if (size() > HARD_CACHE_CAPACITY) {
                    // Entries push-out of hard reference cache are transferred to soft reference cache
                    mSoftImagesCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                    return true;
                } else return false;
            }
        };
        // A cached pool starts threads as needed and reuses idle ones, so concurrent async loads
        // are not queued behind each other.
        threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        // Uses the same path that LoaderFactory passes to HttpImageLoader.
        FileUtils.createDir(getImageCachedPath());
        mInstance = this;
    }

    /**
     * Only the references are dropped; no bitmap is recycled here.
     */
    public void clearCache() {
        synchronized (mHeadImagesCache) {
            mHeadImagesCache.clear();
        }
        mSoftImagesCache.clear();
    }

    public Bitmap getImage(String imageUrl) {
        return getImage(new ImageLoadTask(imageUrl));
    }

    public Bitmap getImage(String imageUrl, boolean bMemory) {
        return getImage(new ImageLoadTask(imageUrl, null, bMemory));
    }

    /**
     * A null task yields null, and a task with memory caching off loads every time. A soft-tier
     * hit is returned without being promoted back into the hard tier. A load fires the task's
     * loaded or fail callback, but a cache hit here fires none.
     */
    public Bitmap getImage(ImageLoadTask imageLoadSettting) {
        Bitmap bitmap = null;
        if (imageLoadSettting == null) {
            bitmap = null;
        } else {
            if (!imageLoadSettting.isMemoryCache()) {
                bitmap = syncLoadImage(imageLoadSettting);
            } else {
                // Try to get image from head holded cache
                bitmap = getFromHeadCache(imageLoadSettting);
                if (bitmap == null) {
                    // Try to get image from soft cache
                    bitmap = getFromSoftCache(imageLoadSettting);
                }
                if (bitmap == null) {
                    // Load the image synchronously
                    bitmap = syncLoadImage(imageLoadSettting);
                }
            }
        }
        return bitmap;
    }

    /**
     * Get ImageCache's local path
     *
     * @param urlString
     * @return
     */
    public String getLoaclPath(String urlString) {
        // Delegates to the loader chosen by LoaderFactory for this URL.
        return LoaderFactory.getImageLoader(urlString).localPath(urlString);
    }

    /**
     * Load the image at the given URL
     *
     * @param imageUrl
     */
    public void loadImage(String imageUrl) {
        loadImage(new ImageLoadTask(imageUrl));
    }

    public void loadImage(String imageUrl, ImageView imageView) {
        loadImage(new ImageLoadTask(imageUrl, imageView));
    }

    public void loadImage(String imageUrl, ImageView imageView, boolean memory) {
        loadImage(new ImageLoadTask(imageUrl, imageView, memory));
    }

    /**
     * A null task or URL returns without calling fail, so no callback ever fires for it.
     */
    public void loadImage(ImageLoadTask imageLoadSetting) {
        if (imageLoadSetting == null) return;
        if (imageLoadSetting.imageUrl == null) return;
        doLoadImage(imageLoadSetting);
    }

    /**
     * Cache hits call back at once with bFromCached true; misses go to toLoadImage, whose callback
     * may come later on a pool thread.
     */
    private void doLoadImage(ImageLoadTask imageLoadSetting) {
        if (imageLoadSetting == null) return;
        if (!imageLoadSetting.isMemoryCache()) {
            toLoadImage(imageLoadSetting);
        } else {
            Bitmap bitmap = getFromHeadCache(imageLoadSetting);
            if (bitmap != null) {
                loadedCallback(bitmap, imageLoadSetting, true);
            } else {
                bitmap = getFromSoftCache(imageLoadSetting);
                if (bitmap != null) {
                    loadedCallback(bitmap, imageLoadSetting, true);
                } else {
                    toLoadImage(imageLoadSetting);
                }
            }
        }
    }

    public boolean isLoaded(String imageUrl) {
        return isLoaded(new ImageLoadTask(imageUrl));
    }

    public boolean isLoaded(ImageLoadTask imageLoadSetting) {
        // True when a memory tier holds a live bitmap; otherwise the loader decides, and any
        // loader exception counts as false.
        return isCached(imageLoadSetting) ? true : LoaderFactory.isLoaded(imageLoadSetting);
    }

    public boolean isCached(String imageUrl) {
        return isCached(new ImageLoadTask(imageUrl));
    }

    /**
     * A key mapped to a recycled or collected bitmap counts as not cached. Unlike the two getters,
     * this check leaves such stale entries in place.
     */
    public boolean isCached(ImageLoadTask imageLoadSetting) {
        String keyString = imageLoadSetting.getKey();
        synchronized (mHeadImagesCache) {
            if (mHeadImagesCache.containsKey(keyString)) {
                Bitmap bitmap = mHeadImagesCache.get(keyString);
                if (bitmap != null && !bitmap.isRecycled()) return true;
            }
        }
        if (mSoftImagesCache.containsKey(keyString)) {
            SoftReference<Bitmap> bitmapReference = mSoftImagesCache.get(keyString);
            if (bitmapReference == null) {
                return false;
            }
            Bitmap bitmap = bitmapReference.get();
            if (bitmap == null || bitmap.isRecycled()) return false;
            return true;
        }
        return false;
    }

    /**
     * A recycled bitmap is removed from the map so later lookups skip it and fall through to the
     * soft tier or a fresh load.
     */
    private Bitmap getFromHeadCache(ImageLoadTask imageLoadSetting) {
        synchronized (mHeadImagesCache) {
            String keyString = imageLoadSetting.getKey();
            if (mHeadImagesCache.containsKey(keyString)) {
                Bitmap bitmap = mHeadImagesCache.get(keyString);
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = null;
                }
                if (bitmap != null) {/* Move entry to the most recently used position, so that it is removed last */
                    mHeadImagesCache.remove(keyString);
                    mHeadImagesCache.put(keyString, bitmap);
                    return bitmap;
                } else {
                    mHeadImagesCache.remove(keyString);
                }
            }
        }
        return null;
    }

    /**
     * Needs no lock because the soft map is concurrent; a reference that was cleared or points at
     * a recycled bitmap is removed.
     */
    private Bitmap getFromSoftCache(ImageLoadTask imageLoadSetting) {
        Bitmap bitmap = null;
        String keyString = imageLoadSetting.getKey();
        SoftReference<Bitmap> bitmapReference = mSoftImagesCache.get(keyString);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
            if (bitmap != null) {
                return bitmap;
            } else {
                mSoftImagesCache.remove(imageLoadSetting.getKey());
            }
        }
        return null;
    }

    /**
     * LOAD_MODE_ASYNC loads asynchronously, any other mode synchronously.
     *
     * @param imageLoadSetting
     */
    private void toLoadImage(ImageLoadTask imageLoadSetting) {
        if (imageLoadSetting.loadMode == ImageLoadTask.LOAD_MODE_ASYNC) {
            asyncLoadImage(imageLoadSetting);
        } else {
            syncLoadImage(imageLoadSetting);
        }
    }

    /**
     * A loader starts only when cancelPotentialLoad allows it. The tag lets a later call on the
     * same task find this loader and cancel it. The result goes through processLoadedImage on
     * whichever thread the loader invokes the callback from.
     */
    private void asyncLoadImage(ImageLoadTask imageLoadSetting) {
        if (cancelPotentialLoad(imageLoadSetting)) {
            ImageAsyncLoader task = new ImageAsyncLoader(imageLoadSetting, new AsyncLoadCallback() {
                @Override
                public void loaded(Bitmap bitmap, ImageLoadTask imageLoadSetting) {
                    processLoadedImage(bitmap, imageLoadSetting, false);
                }
            });
            imageLoadSetting.setAsnycLoadingTag(new AsnycLoadingTag(task));
            threadPool.execute(task);
        }
    }

    /**
     * Blocks the caller until the loader returns; a null result fires the task's fail callback.
     */
    private Bitmap syncLoadImage(ImageLoadTask imageLoadSetting) {
        Bitmap bitmap = LoaderFactory.loadImage(imageLoadSetting);
        processLoadedImage(bitmap, imageLoadSetting, false);
        return bitmap;
    }

    /**
     * The hard-map insert happens before the callback, so code run from the callback already sees
     * the bitmap as cached; remove then put replaces any older bitmap for the key and marks it
     * most recent.
     */
    private void processLoadedImage(Bitmap bitmap, ImageLoadTask imageLoadSetting, boolean bFromCached) {
        if (bitmap != null && imageLoadSetting.isMemoryCache()) {
            synchronized (mHeadImagesCache) {
                String keyString = imageLoadSetting.getKey();
                mHeadImagesCache.remove(keyString);
                mHeadImagesCache.put(keyString, bitmap);
            }
        }
        loadedCallback(bitmap, imageLoadSetting, bFromCached);
    }

    private void loadedCallback(Bitmap bitmap, ImageLoadTask imageLoadSetting, boolean bFromCached) {
        if (bitmap == null) {
            imageLoadSetting.fail();
        } else {
            imageLoadSetting.loaded(bitmap, bFromCached);
        }
    }

    interface AsyncLoadCallback {
        void loaded(Bitmap bitmap, ImageLoadTask imageLoadSetting);
    }

    /**
     * With no tag, or a collected loader, it returns true. It returns false when the tagged loader
     * works on a task equal to this one, so a duplicate load is skipped. A loader for a different
     * task is cancelled and true is returned.
     */
    static protected boolean cancelPotentialLoad(ImageLoadTask imageLoadSetting) {
        ImageAsyncLoader bitmapDownloaderTask = getImageAsyncLoader(imageLoadSetting);
        if (bitmapDownloaderTask != null) {
            ImageLoadTask loaderTask = bitmapDownloaderTask.getImageLoaderSetting();
            if (imageLoadSetting.equals(loaderTask)) {
                return false;
            } else {
                // Cancel previous task
                imageLoadSetting.setAsnycLoadingTag(null);
                bitmapDownloaderTask.cancel();
            }
        }
        return true;
    }

    /**
     * Returns null when no tag is set, the tag is of another type, or the loader has already been
     * garbage collected.
     */
    static protected ImageAsyncLoader getImageAsyncLoader(ImageLoadTask imageLoadSetting) {
        Object object = imageLoadSetting.getAsnycLoadingTag();
        if (object != null && object instanceof ImageManager.AsnycLoadingTag) {
            AsnycLoadingTag asnycLoadingTag = (AsnycLoadingTag) object;
            return asnycLoadingTag.getImageAsyncLoader();
        }
        return null;
    }

    static class AsnycLoadingTag {
        /**
         * Held weakly so the tag alone does not keep a loader reachable.
         */
        private WeakReference<ImageAsyncLoader> mImageAsyncLoaderWeakReference;

        public AsnycLoadingTag(ImageAsyncLoader bitmapDownloaderTask) {
            mImageAsyncLoaderWeakReference = new WeakReference<ImageAsyncLoader>(bitmapDownloaderTask);
        }

        public ImageAsyncLoader getImageAsyncLoader() {
            return mImageAsyncLoaderWeakReference != null ? mImageAsyncLoaderWeakReference.get() : null;
        }
    }

    private ThreadPoolExecutor threadPool;

}
