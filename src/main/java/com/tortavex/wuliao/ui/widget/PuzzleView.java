/*
 * A drawable tile that is not an Android View: a PuzzleLayout gives it a rect and draws it by
 * calling onDraw. Each draw marks the tile as visible and draws background and border. With no
 * usable bitmap it shades the tile and posts a load on its handler. The load's callback stores the
 * bitmap and asks the parent to redraw 5 ms later. recycle marks the tile as out of view, drops a
 * pending load and, if a bitmap is held, schedules its release one second later; an onDraw before
 * then cancels that release.
 */
package com.tortavex.wuliao.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;

import com.xd.sdk.images.ImageLoadTask;

public class PuzzleView {

    /**
     * Set true by onDraw and false by recycle; invalidate does nothing while it is false.
     */
    public boolean isInParentView;

    public int index;
    public int width;
    public int height;
    public String imageUrl;
    public Object tag;
    private Rect mRect;
    private String mTips;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every runnable
     * posted here runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Bitmap mBitmap;
    private Rect mBitmapSrcRect;
    private ImageLoadTask mImageLoadTask;
    private Paint mBackgroundPaint, mMaskPaint, mTipsBlockPaint, mTipsTextPaint;
    private Rect mTipsTextRect, mTipsTextBounds, mTipsBlockRect;
    private PuzzleLayout mParent;
    /**
     * Last touch state; it starts as ACTION_UP so no mask is drawn until a touch down arrives.
     */
    private int action = MotionEvent.ACTION_UP;
    /**
     * Cancels any load still in flight and drops both the bitmap and its source rect, so the next
     * onDraw reloads the image and rebuilds the rect.
     */
    private Runnable mRecyleImageRunnable = new Runnable() {

        @Override
        public void run() {
            if (mImageLoadTask != null) {
                mImageLoadTask.cancel();
            }
            mBitmap = null;
            mBitmapSrcRect = null;
        }
    };
    /**
     * Keeps the loads that each bitmap-less onDraw posts from starting a second task; each of the
     * three task callbacks clears it.
     */
    private boolean isLoading = false;
    private Runnable mLoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            loadImage();
        }
    };

    public PuzzleView(String imageUrl, int width, int height) {
        this.width = width;
        // Height is capped at 500, so 800 becomes 500 and 300 stays 300; drawImage uses this value
        // as the bottom of the bitmap source rect.
        this.height = height > 500 ? 500 : height;
        this.imageUrl = imageUrl;
    }

    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect rect) {
        mRect = rect;
        // Clearing the cached text rect makes drawTips lay the tips block out again against the
        // new rect.
        mTipsTextRect = null;
    }

    public void setParent(PuzzleLayout parent) {
        mParent = parent;
    }

    public void loadImage() {
        if (isLoading || mParent == null) {
            return;
        }
        isLoading = true;
        // The task is built once with the tile width; later calls re-init and re-run the same
        // task, for example after the release runnable cancelled it.
        if (mImageLoadTask == null) {
            mImageLoadTask = new ImageLoadTask(imageUrl) {
                @Override
                public void onLoaded(Bitmap result) {
                    isLoading = false;
                    mBitmap = result;
                    // Redraw 5 ms later; invalidate skips it if the tile has left its parent.
                    invalidate(5);
                }

                @Override
                public void onCanceled() {
                    isLoading = false;
                }

                @Override
                public void onFail() {
                    isLoading = false;
                }
            }.setWidthTo(width);
        } else {
            mImageLoadTask.init();
        }
        mImageLoadTask.execute();
    }

    public void invalidate() {
        invalidate(0);
    }

    public void invalidate(int delayed) {
        if (mParent == null || !isInParentView) {
            return;
        }
        mParent.postInvalidateDelayed(delayed);
    }

    public void recycle() {
        // Drops a load that onDraw posted and that has not started yet.
        mHandler.removeCallbacks(mLoadImageRunnable);
        // A release is scheduled only when a bitmap is held; the one-second delay gives a
        // following onDraw the chance to cancel it through cancelRecycle.
        if (mBitmap != null) {
            mHandler.postDelayed(mRecyleImageRunnable, 1000);
        }
        isInParentView = false;
    }

    /**
     * Going back to ACTION_UP removes the mask on the next draw.
     */
    public void onTouchUp(MotionEvent ev) {
        action = MotionEvent.ACTION_UP;
        invalidate();
    }

    public void onTouchDown(MotionEvent ev) {
        action = MotionEvent.ACTION_DOWN;
        invalidate();
    }

    /**
     * Paints are built on first use and reused on every draw.
     */
    private Paint getMaskPaint() {
        if (mMaskPaint == null) {
            mMaskPaint = new Paint();
            mMaskPaint.setColor(Color.GRAY);
            mMaskPaint.setAlpha(100);
            mMaskPaint.setAntiAlias(true);
            mMaskPaint.setStyle(Paint.Style.FILL);
        }
        return mMaskPaint;
    }

    private Paint getTipsBlockPaint() {
        if (mTipsBlockPaint == null) {
            mTipsBlockPaint = new Paint();
            mTipsBlockPaint.setColor(Color.BLACK);
            mTipsBlockPaint.setAlpha(100);
            mTipsBlockPaint.setAntiAlias(true);
            mTipsBlockPaint.setStyle(Paint.Style.FILL);
        }
        return mTipsBlockPaint;
    }

    private Paint getTipsTextPaint() {
        if (mTipsTextPaint == null) {
            mTipsTextPaint = new Paint();
            mTipsTextPaint.setTextAlign(Paint.Align.CENTER);
            mTipsTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTipsTextPaint.setColor(Color.WHITE);
            mTipsTextPaint.setAntiAlias(true);
            mTipsTextPaint.setTextSize(24);
            mTipsTextPaint.setStyle(Paint.Style.FILL);
        }
        return mTipsTextPaint;
    }

    private void cancelRecycle() {
        mHandler.removeCallbacks(mRecyleImageRunnable);
    }

    /**
     * The source rect is built once: full bitmap width and height pixels from the top. The
     * destination is the tile inset 4 px on each side, so a rect (0,0,200,100) draws into
     * (4,4,196,96).
     */
    private void drawImage(Canvas canvas, Bitmap bitmap) {
        if (mBitmapSrcRect == null) {
            mBitmapSrcRect = new Rect();
            mBitmapSrcRect.top = mBitmapSrcRect.left = 0;
            mBitmapSrcRect.right = mBitmap.getWidth() + mBitmapSrcRect.left;
            mBitmapSrcRect.bottom = height + mBitmapSrcRect.top;
        }
        int padding = 4;
        canvas.drawBitmap(bitmap, mBitmapSrcRect, new Rect(mRect.left + padding, mRect.top + padding, mRect.right - padding,
                mRect.bottom - padding), null);
    }

    public void onDraw(Canvas canvas, int dy) {
        isInParentView = true;
        // A redraw within the one-second window keeps the bitmap that recycle scheduled for
        // release.
        cancelRecycle();
        // Drawn in order background, then image and tips, then mask, so the mask tints everything
        // beneath it.
        drawBorderAndBackground(canvas);
        boolean needMask = false;
        // A recycled bitmap counts as missing: the tile is masked and a load is posted.
        if (mBitmap == null || mBitmap.isRecycled()) {
            needMask = true;
            mHandler.post(mLoadImageRunnable);
        } else {
            drawImage(canvas, mBitmap);
            drawTips(canvas);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            needMask = true;
        }
        if (needMask) {
            canvas.drawRect(mRect, getMaskPaint());
        }
    }

    public void setTips(String tips) {
        // A different tips string clears the cached layout so drawTips measures it again.
        if (mTips != tips) {
            mTips = tips;
            mTipsTextRect = null;
        }
    }

    private void drawBorderAndBackground(Canvas canvas) {
        if (mBackgroundPaint == null) {
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setColor(Color.argb(0xFF, 0xF7, 0xF7, 0xF7));
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }
        canvas.drawRect(mRect, mBackgroundPaint);
        // The 1 px border is stroked over the same rect after the fill, with a new paint on each
        // draw.
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.argb(0xFF, 0xCC, 0xCC, 0xCC));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        canvas.drawRect(mRect, borderPaint);
    }

    private void drawTips(Canvas canvas) {
        if (mTips != null) {
            Paint paint = getTipsTextPaint();
            // Layout is computed once per tips string and rect. With text bounds right 40 and top
            // -18 on rect (0,0,200,100), the block starts at (160,82,200,100). It is moved to
            // (145,67,185,85), grown by 6 to (139,61,191,91), and the text rect is
            // (145,67,185,85).
            if (mTipsTextRect == null) {
                mTipsTextBounds = new Rect();
                paint.getTextBounds(mTips, 0, mTips.length(), mTipsTextBounds);
                mTipsBlockRect = new Rect();
                mTipsBlockRect.left = mRect.right - Math.abs(mTipsTextBounds.right);
                mTipsBlockRect.right = mRect.right;
                mTipsBlockRect.top = mRect.bottom - Math.abs(mTipsTextBounds.top);
                mTipsBlockRect.bottom = mRect.bottom;
                mTipsBlockRect.offset(-15, -15);
                mTipsBlockRect.inset(-6, -6);
                int padding = 6;
                mTipsTextRect = new Rect(mTipsBlockRect.left + padding, mTipsBlockRect.top + padding, mTipsBlockRect.right
                        - padding, mTipsBlockRect.bottom - padding);
            }
            canvas.drawRect(mTipsBlockRect, getTipsBlockPaint());
            // Text is centred horizontally by the CENTER alignment; the baseline sits half the
            // ascent below centre, so with the example above it is 76 + 9 = 85.
            canvas.drawText(mTips, mTipsTextRect.centerX(), mTipsTextRect.centerY() + Math.abs(mTipsTextBounds.top) / 2, paint);
        }
    }

}
