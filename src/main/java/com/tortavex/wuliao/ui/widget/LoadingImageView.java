/*
 * Draws a translucent mask over the upper, not-yet-loaded share of an image, with a percent
 * caption near the bottom while loading runs. setLoaded clamps progress to 0..1 and requests a
 * redraw only when the value changes. onDraw lets ImageView draw the image, creates the paints and
 * mask rectangle on first use, then paints the mask and caption over it.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.text.DecimalFormat;

public class LoadingImageView extends ImageView {

	Movie mGifMovie;
	
	private float mLoadedPercent;
	private int mMaskColor = Color.GRAY;

	DecimalFormat mPercentFormat = new DecimalFormat("##%");

	private Paint mMaskPaint = null;
	private Paint mPercentTextPaint = null;
	private Rect mMaskDrawRect = null;

	public LoadingImageView(Context context) {
		super(context);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An exception from ImageView's own drawing is printed and swallowed, so the mask and
		// caption are still drawn.
		try {
			super.onDraw(canvas);
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		initDrawRect();

		drawMask(canvas);
		// At exactly 1 the caption is skipped, and drawMask gets a zero cut height and draws
		// nothing.
		if(mLoadedPercent < 1 && mLoadedPercent >= 0) {
			drawPerecntText(canvas);
		}
	}

	public float getLoadedPercent() {
		return mLoadedPercent;
	}

	public void setMaskColor(int color) {
		mMaskColor = color;
	}
	
	/**
	 * Example: 50 of 200 gives 0.25. A zero or negative total or count gives 0, which also avoids
	 * dividing by zero.
	 */
	public void setLoaded(int loadedTotal, int loaded) {
		if(loadedTotal <= 0 || loaded <= 0) {
			setLoaded(0f);
		} else {
			setLoaded((float)loaded / loadedTotal);
		}
	}
	
	/**
	 * postInvalidate schedules the redraw from any thread, and an unchanged value skips it.
	 */
	public void setLoaded(float p) {
		if(p < 0) {
			p = 0;
		} else if(p > 1) {
			p = 1;
		}
		if(p != mLoadedPercent) {
			mLoadedPercent = p;
			postInvalidate();
		}
	}

	/**
	 * Left and right come from the width and padding at the first draw, and the mask color is read
	 * only here, so a later setMaskColor or resize does not change them or the paints.
	 */
	private void initDrawRect() {
		if(mMaskDrawRect == null) {
			mMaskDrawRect = new Rect();
			mMaskDrawRect.top = getPaddingTop();
			mMaskDrawRect.left = getPaddingLeft();

			mMaskDrawRect.right = getWidth() - getPaddingRight();
			mMaskDrawRect.bottom = getHeight() - getPaddingTop() - getPaddingBottom();
		}
		if(mMaskPaint == null) {
			mMaskPaint = new Paint();
			mMaskPaint.setColor(mMaskColor);
			mMaskPaint.setAlpha(100);
			mMaskPaint.setAntiAlias(true);
			mMaskPaint.setStyle(Paint.Style.FILL);
		}
		if(mPercentTextPaint == null) {
			mPercentTextPaint = new Paint();
			mPercentTextPaint.setTextAlign(Paint.Align.LEFT);
			mPercentTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPercentTextPaint.setColor(mMaskColor);
			mPercentTextPaint.setAntiAlias(true);
			mPercentTextPaint.setTextSize(18);
			mPercentTextPaint.setStyle(Paint.Style.FILL);
		}
	}
	
	/**
	 * Covers the unloaded share measured down from the top padding: with 400 px of content height
	 * and 0.25 loaded, 300 px are covered.
	 */
	private void drawMask(Canvas canvas) {
		int cutHeight = 0;
		if(mLoadedPercent >= 0) {
			cutHeight = (int)((1-mLoadedPercent)*(getHeight() - getPaddingTop() - getPaddingBottom()));	
		} 
		if(cutHeight > 0) {
			mMaskDrawRect.bottom = getPaddingTop() + cutHeight;
			canvas.drawRect(mMaskDrawRect, mMaskPaint);
		}
	}

	private Rect getTextRect(String txt) {
		Rect txtRect = new Rect();
		mPercentTextPaint.getTextBounds(txt, 0, txt.length(), txtRect);
		return txtRect;
	}

	private void drawPerecntText(Canvas canvas) {
		// 只有加载过程中才绘制
		String percentTxt = "图片加载中:" + mPercentFormat.format(mLoadedPercent);
		Rect txtRect = getTextRect(percentTxt);
		// Centers the caption between the mask's left and right edges, using the text bounds'
		// right edge as its width, and puts the baseline 16 px above the bottom padding.
		int xOff = mMaskDrawRect.left + (mMaskDrawRect.right - mMaskDrawRect.left - txtRect.right) / 2;
		int yOff = getHeight() - getPaddingBottom() - txtRect.bottom - 16;
		canvas.drawText(percentTxt, xOff, yOff, mPercentTextPaint);
	}
}
