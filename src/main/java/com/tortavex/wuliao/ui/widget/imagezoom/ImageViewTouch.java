/*
 * The shown transform is the product of two matrices: mBaseMatrix, recomputed by fitBitmap on a
 * new bitmap or layout change, and mSuppMatrix, holding the user's zoom and drag. Touches go to
 * the scale detector first, and to the gesture detector only while no pinch is in progress.
 * Pinches and animated zoom steps both go through zoomTo, drags post translations, and every
 * change ends in center(), which corrects the translation and pushes the combined matrix to the
 * view.
 */
package com.tortavex.wuliao.ui.widget.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap, then lets it be zoomed (zoomIn/zoomOut or a pinch) between
 * 1x and MAX_ZOOM of the fitted size, and dragged when zoomed. A single tap still goes to the
 * OnClickListener.
 */
public class ImageViewTouch extends ImageView implements IDisposable {

    /**
     * Bounds the scale of mSuppMatrix, so 3 means three times the fitted size, not three times the
     * bitmap's pixels.
     */
    private static final float MAX_ZOOM = 3.0f;
    /**
     * From 1, zoomIn gives 1.25, then 1.5625; zoomOut divides by the same step, and both results
     * are clamped to 1..MAX_ZOOM.
     */
    private static final float ZOOM_STEP = 1.25f;
    /**
     * Milliseconds, kept as a float so it goes straight into the easing call.
     */
    private static final float ZOOM_DURATION = 200;

    private Bitmap mBitmap;
    /** Fits and centres the bitmap in the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and drag, applied after mBaseMatrix. */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch buffer for reading matrix entries in getScale.
     */
    private final float[] mValues = new float[9];
    /**
     * Bound to the thread that builds the view; runs the zoom animation frames there.
     */
    private final Handler mHandler = new Handler();

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on down lets the detector go on to report taps and
                        // scrolls.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        performClick();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (getScale() > 1.0f) {
                            // The scroll distances are previous minus current position, so they
                            // are negated to move the image with the finger; at the fitted size
                            // drags are ignored.
                            mSuppMatrix.postTranslate(-dx, -dy);
                            center();
                        }
                        return true;
                    }
                });
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
    }

    /**
     * Shows the bitmap. With reset, the zoom is cleared and the bitmap is fitted and centred.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (reset) {
            mSuppMatrix.reset();
        }
        // Without reset, the old zoom and drag stay and are applied on top of the new fit.
        fitBitmap();
    }

    public void zoomIn() {
        animateZoomTo(getScale() * ZOOM_STEP);
    }

    public void zoomOut() {
        animateZoomTo(getScale() / ZOOM_STEP);
    }

    @Override
    public void dispose() {
        // Drops pending animation frames so none runs after dispose.
        mHandler.removeCallbacksAndMessages(null);
        mBitmap = null;
        setImageDrawable(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Before the first layout the size is 0, so fitBitmap leaves the base matrix as
            // identity; this call fits a bitmap that was set before.
            fitBitmap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // During a pinch, taps and drags are not fed to the gesture detector.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** The user's zoom: 1 is the fitted size. */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the x scale is read; every scale posted to mSuppMatrix is uniform, so it holds for
        // y too.
        return mValues[Matrix.MSCALE_X];
    }

    private void fitBitmap() {
        mBaseMatrix.reset();
        int vw = getWidth();
        int vh = getHeight();
        if (mBitmap != null && vw > 0 && vh > 0) {
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            // Example: view 1080x1920 and bitmap 540x540 give min(2, 3.56) = 2, so the bitmap
            // becomes 1080x1080 and is shifted by (0, 420).
            float scale = Math.min((float) vw / bw, (float) vh / bh);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((vw - bw * scale) / 2, (vh - bh * scale) / 2);
        }
        center();
    }

    private void animateZoomTo(float scale) {
        // The target is clamped before the animation starts, so it eases toward a scale zoomTo can
        // reach.
        final float target = Math.max(1.0f, Math.min(MAX_ZOOM, scale));
        final float start = getScale();
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        final long startTime = SystemClock.uptimeMillis();
        // Cancels a running zoom so two animations never interleave on mSuppMatrix.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // t is capped at ZOOM_DURATION, so the last frame uses the end time and posts no
                // further step.
                float t = Math.min(ZOOM_DURATION, SystemClock.uptimeMillis() - startTime);
                zoomTo(Cubic.easeOut(t, start, target - start, ZOOM_DURATION), cx, cy);
                if (t < ZOOM_DURATION) {
                    // One step a frame.
                    mHandler.postDelayed(this, 16);
                }
            }
        });
    }

    private void zoomTo(float scale, float cx, float cy) {
        scale = Math.max(1.0f, Math.min(MAX_ZOOM, scale));
        // The scale is applied as a ratio: from 2 to a target of 3, delta is 1.5, posted about
        // (cx, cy) so that point stays still.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, cx, cy);
        center();
    }

    /**
     * Keeps the image centred where it is smaller than the view, and its edges at the view's edges
     * where it is larger, then applies the matrix.
     */
    private void center() {
        if (mBitmap != null) {
            mDisplayMatrix.set(mBaseMatrix);
            mDisplayMatrix.postConcat(mSuppMatrix);
            // The bitmap bounds, mapped through the combined matrix, give where the image lies on
            // screen.
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mDisplayMatrix.mapRect(rect);
            mSuppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
                    offset(rect.top, rect.bottom, getHeight()));
        }
        // Rebuilt after the correction so the applied matrix includes it.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }

    private static float offset(float start, float end, int size) {
        // Example with a view 1080 wide: an image spanning 100..700 gets (1080 - 600) / 2 - 100 =
        // 140, centring it at 240..840. A wider image starting at 50 gets -50; one ending at 1000
        // gets +80.
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
