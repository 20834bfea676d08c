package com.xd.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xd.sdk.images.ImageLoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bitmap decoding and scaling, and the image URL scheme shared with the server: an original is
 * &lt;server&gt;/images/&lt;key&gt;_&lt;W&gt;x&lt;H&gt;.&lt;jpg|png|gif&gt;, a size variant is the original URL +
 * "_&lt;flag&gt;.jpg" (flags s, m, h, and l for large).
 */
public class ImageUtil {

    /**
     * Matches the "_WxH." of an original image URL.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("_(\\d{1,9})x(\\d{1,9})\\.");

    private static final String LARGE_FLAG = "l";

    /**
     * Reads the image bounds from the stream (using it up) into task.outWidth/outHeight. When the
     * task has a sample size (sampleSize &gt; -1), the returned options are ready to decode with:
     * inSampleSize is that sample size, or for 0 one derived from toWidth/toHeigth.
     */
    public static BitmapFactory.Options getBitmapOptions(InputStream inputStream, ImageLoadTask task) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        options.inJustDecodeBounds = false;
        task.outWidth = options.outWidth;
        task.outHeight = options.outHeight;
        if (task.sampleSize > -1) {
            if (task.sampleSize > 0) {
                options.inSampleSize = task.sampleSize;
            } else {
                options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                        task.toWidth, task.toHeigth);
            }
        }
        return options;
    }

    /**
     * Decodes the stream and scales the bitmap toward task.toWidth/toHeigth (0 = free side),
     * keeping the aspect ratio. options normally come from getBitmapOptions. May return null.
     */
    public static Bitmap scaleBitmap(InputStream inputStream, ImageLoadTask task,
            BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = false;
        // Decode no larger than needed: the largest power of two that keeps the target size.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                task.toWidth, task.toHeigth);
        Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
        Bitmap scaled = scaleBitmap(decoded, task.toWidth, task.toHeigth);
        if (decoded != null && scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Scales the bitmap toward toWidth/toHeight keeping the aspect ratio: with both sides set it
     * fits inside them, a 0 side is free. Returns the source when nothing changes, null for null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        if (bitmap == null) {
            return null;
        }
        int[] size = targetSize(bitmap.getWidth(), bitmap.getHeight(), toWidth, toHeight);
        if (size[0] == bitmap.getWidth() && size[1] == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
    }

    /**
     * Writes the bitmap as PNG, creating the parent directories. Errors are only logged; a null
     * bitmap does nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            L.e("saveBitmap:", e.toString());
        }
    }

    public static boolean isGif(String url) {
        return url != null && url.toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * The pixel size carried by the URL (the first "_WxH."), or an empty Size.
     */
    public static Size getSize(String url) {
        if (url != null) {
            Matcher matcher = SIZE_PATTERN.matcher(url);
            if (matcher.find()) {
                return new Size(Integer.parseInt(matcher.group(1)),
                        Integer.parseInt(matcher.group(2)));
            }
        }
        return new Size();
    }

    /**
     * The URL of a size variant: url + "_" + sizeFlag + ".jpg"; null for a null url.
     */
    public static String getThumbnailImageUrl(String url, String sizeFlag) {
        if (url == null) {
            return null;
        }
        return url + "_" + sizeFlag + ".jpg";
    }

    /**
     * The large variant, or the URL unchanged for a GIF (variants are JPEG and would not animate).
     */
    public static String autoGetLagreThumbnailImageUrl(String url, boolean isGif) {
        if (isGif) {
            return url;
        }
        return getThumbnailImageUrl(url, LARGE_FLAG);
    }

    /**
     * The size of a width x height image scaled toward toWidth/toHeight as in scaleBitmap.
     */
    private static int[] targetSize(int width, int height, int toWidth, int toHeight) {
        if (width <= 0 || height <= 0 || (toWidth <= 0 && toHeight <= 0)) {
            return new int[]{width, height};
        }
        float ratio;
        if (toWidth > 0 && toHeight > 0) {
            ratio = Math.min((float) toWidth / width, (float) toHeight / height);
        } else if (toWidth > 0) {
            ratio = (float) toWidth / width;
        } else {
            ratio = (float) toHeight / height;
        }
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return new int[]{newWidth, newHeight};
    }

    /**
     * The largest power of two by which the image can be subsampled and still be at least the
     * target size. 1 when the size is unknown or no side is fixed.
     */
    private static int computeSampleSize(int width, int height, int toWidth, int toHeight) {
        int[] size = targetSize(width, height, toWidth, toHeight);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (width / (sampleSize * 2) >= size[0] && height / (sampleSize * 2) >= size[1]) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
