/*
 * Loads a bitmap for an ImageLoadTask, trying the on-disk cache first and downloading with an HTTP
 * GET only when the cache read yields nothing. A download is streamed into a ".tmp" file beside
 * the cache entry and renamed to the cache name, then decoded through the same cache path, so a
 * returned bitmap always comes from a file. The cache directory given to the constructor and the
 * task's URL together fix the file name. The task's cancel flag is checked before the cache read,
 * before the download and on each buffer read, and a canceled task yields null.
 */
package com.xd.sdk.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.HttpUtil;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class HttpImageLoader implements LoaderFactory.ImageLoader {
    /**
     * Joined to the file name with no separator, so the path must already end in one.
     */
    private String PATH_DATA_IMAGE_CACHE = "/sdcard/";

    public HttpImageLoader(String imageCahcedPath) {
        PATH_DATA_IMAGE_CACHE = imageCahcedPath;
    }

    @Override
    public Bitmap load(ImageLoadTask imageLoaderSetting) {
        Bitmap bitmap = loadFormCache(imageLoaderSetting);
        if(bitmap == null) {
            bitmap = loadFromURL(imageLoaderSetting);
        }
        return bitmap;
    }

    @Override
    public boolean isLoaded(ImageLoadTask imageLoaderSetting) {
        String cachedPath = getCachedFilePath(imageLoaderSetting.imageUrl);
        // Only tests that the cache file exists; it does not check that the file decodes.
        return FileUtils.fileExist(cachedPath);
    }

    @Override
    public String localPath(String netPath) {
        return getCachedFilePath(netPath);
    }

    public Bitmap loadFromURL(ImageLoadTask imageLoaderSetting) {
        Bitmap bitmap = null;
        if(!imageLoaderSetting.isCanceled()) {
            // Returns null when offline, on a non-200 status or on an I/O error. When a stream is
            // returned, it is closed here whether or not the save worked.
            InputStream stream = getImageInputStreamFormURL(imageLoaderSetting);
            if(stream != null) {
                String cachePath = saveDownloadBitmap(imageLoaderSetting, stream);
                try {
                    stream.close();
                } catch (IOException e) {
                    L.e("inputStream.close():" + e.toString());
                }
                // A null path means the save failed or was canceled, so no decode is tried.
                if(cachePath != null) {
                    bitmap = loadFormCache(imageLoaderSetting);
                }
            }
        }
        return bitmap;
    }

    public static InputStream getImageInputStreamFormURL(ImageLoadTask imageLoaderSetting) {
        InputStream inputStream = null;
        if(!DeviceUtils.isNetworkAvailable()) {
            return null;
        }
        try {
            HttpGet httpGet = new HttpGet(imageLoaderSetting.imageUrl);
            HttpResponse httpResponse = HttpUtil.getHttpClient().execute(httpGet);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
                // The stored length becomes the total passed to the task's onLoading progress
                // calls. HttpEntity reports a negative value when the server sends no length.
                imageLoaderSetting.setBitmapLength(httpEntity.getContentLength());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private Bitmap loadFormCache(ImageLoadTask imageLoaderSetting) {
        Bitmap bitmap = null;
        if(imageLoaderSetting.isCanceled()) {
            return bitmap;
        }

        String cachedPath = getCachedFilePath(imageLoaderSetting.imageUrl);
        if(FileUtils.fileExist(cachedPath)) {
            InputStream inputStream = FileUtils.getInputStream(cachedPath);
            if(inputStream != null) {
                BitmapFactory.Options opt = ImageUtil.getBitmapOptions(inputStream, imageLoaderSetting);
                Rect rect = new Rect();
                // The first stream was used up reading bounds into opt, so it is closed and the
                // file is opened again for the real decode.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    L.e("inputStream.close():" + e.toString());
                }
                inputStream = FileUtils.getInputStream(cachedPath);
                if(inputStream != null) {
                    // When a sample size was set (anything above -1), the bounds-filled options
                    // decode directly. At -1 the bitmap is scaled toward toWidth/toHeigth by
                    // ImageUtil.scaleBitmap.
                    if(imageLoaderSetting.sampleSize > -1) {
                        bitmap = BitmapFactory.decodeStream(inputStream, rect, opt);
                    } else {
                        bitmap = ImageUtil.scaleBitmap(inputStream, imageLoaderSetting, opt);
                        if(bitmap == null) {
                            L.e("Error resultBitmap is null :" + imageLoaderSetting.imageUrl);
                        }
                    }
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        L.e("inputStream.close():" + e.toString());
                    }
                }
            }
        }
        return bitmap;
    }

    private String getCachedFilePath(String url) {
        // Base "/data/img/" and a non-GIF URL give "/data/img/" + shortText(url) + ".cache".
        String fileName = StringUtils.shortText(url);
        boolean gif = ImageUtil.isGif(url);
        return PATH_DATA_IMAGE_CACHE + fileName + (gif ? ".gif" : ".cache");
    }

    private String saveDownloadBitmap(ImageLoadTask imageLoadtask, InputStream input) {
        String cache = getCachedFilePath(imageLoadtask.imageUrl);
        try {
            // Bytes go to a .tmp file first. The cache name is replaced only after the read loop
            // ends without an exception or a cancel.
            String tempCache = cache + ".tmp";
            FileOutputStream fos = new FileOutputStream(tempCache);

            int readCount = 0;
            long readBytes = 0;
            byte[] buffer = new byte[512];
            try {
                // Progress reports a running total: three full 512-byte reads call loading with
                // 512, 1024 and 1536.
                while ((readCount = input.read(buffer)) > 0) {
                    if(imageLoadtask.isCanceled()) {
                        break;
                    }
                    readBytes += readCount;
                    imageLoadtask.loading(readBytes);
                    fos.write(buffer, 0, readCount);
                }
            } finally {
                fos.close();
            }

            File temp = new File(tempCache);
            File old = new File(cache);
            // The .tmp file is renamed only if the task was not canceled. A canceled download
            // leaves the .tmp file in place and returns null.
            if(!imageLoadtask.isCanceled()) {
                temp.renameTo(old);
            }

            if(imageLoadtask.isCanceled()) {
                cache = null;
            }
        } catch (Exception e) {
            // Any exception, such as failing to open the .tmp file, makes the method return null.
            L.e(e.toString());
            cache = null;
        }
        return cache;
    }
}
