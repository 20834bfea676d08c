/*
 * Custom view that draws a text label at the left padding and a horizontal bar starting at a fixed
 * left offset, both centred vertically. The bar is a background rectangle with a foreground
 * rectangle scaled by value over max. Setters only store values and none call invalidate, so
 * changes appear on the next draw.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xd.sdk.utils.ScreenScal;

public class ZhishuItem extends View {
	
	private String mLabel;// 文字
	private float  mLableFontSize;
	private int    mLableColor;
	private Rect   mLabelRect;
	private Paint  mLabelPaint;
	
	private int    mProcessBarBackgroundColor;//背景色
	private int    mProcessBarColor; //前景色
	private Paint  mBarPaint;
	private int    mParcessBarHeight;
	/**
	 * This inset is replaced in initDefault by a dp-scaled one.
	 */
	private RectF  mProcessBarPadding = new RectF(0.0f, 3f, 0.0f, 3f); //内边距
	private int    mProcessPaddingLeft;
	private int    mProcessValue;//当前值
	private int    mProcessMaxValue;//最大值

	public ZhishuItem(Context context) {
		super(context);
		initDefault ();
	}

	public ZhishuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefault ();
	}
	
	public ZhishuItem(Context context, String lable, int mxv, int value) {
		super(context);
		initDefault ();
		setLable (lable);
		setProcessMaxValue (mxv);
		setProcessValue (value);
	}
	
	/**
	 * The dp defaults are converted to pixels before init builds the label paint from the font
	 * size and color.
	 */
	private void initDefault () {
		mLabel = "口味";
		mLableFontSize = ScreenScal.dip2px(12);
		mParcessBarHeight = ScreenScal.dip2px(6);
		mProcessBarPadding = new RectF (0, ScreenScal.dip2pxF(2.2f), 0, ScreenScal.dip2pxF(2.2f));
		mProcessPaddingLeft = ScreenScal.dip2px(30);
		
		mLableColor = Color.parseColor("#CCCCCC");
		mProcessBarBackgroundColor = Color.parseColor("#E1E1E1");
		mProcessBarColor = Color.parseColor("#E5115B");
		mProcessMaxValue = 32;
		mProcessValue = 10;
		init ();
	}
	
	/**
	 * Only setLableColor rebuilds the paint; the other setters are read directly in onDraw.
	 */
	private void init () {
		mLabelPaint = new Paint ();
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setTextAlign(Paint.Align.LEFT);
		mLabelPaint.setTextSize(mLableFontSize);
		mLabelPaint.setColor(mLableColor);

		mBarPaint = new Paint ();
	}
	
	public void setLable (String lable) {
		mLabel = lable;
	}
	
	public void setLableColor (int lableColor) {
		mLableColor = lableColor;
		init ();
	}
	
	public void setProcessBarBackgroundColor (int clolor) {
		mProcessBarBackgroundColor = clolor;
	}
	
	public void setProcessBarColor (int barColor) {
		mProcessBarColor = barColor;
	}
	
	public void setProcessMaxValue (int mxv) {
		mProcessMaxValue = mxv;
	}
	
	public void setProcessValue (int value) {
		mProcessValue = value;
	}
	
	/**
	 * The rect is measured only while it is null or empty, so it keeps the label and height from
	 * the first draw. Its top is used as the text baseline: with height 40, text height 16 and
	 * ascent -14, top = (40 - 16) / 2 + 14 = 26.
	 */
	private void initLableRect () {
		if (mLabelRect == null || mLabelRect.isEmpty ()) {
			mLabelRect = new Rect ();
			mLabelPaint.getTextBounds(mLabel, 0, mLabel.length(), mLabelRect);
			mLabelRect.offsetTo(getPaddingLeft(), (getHeight() - mLabelRect.height()) / 2 - (int)mLabelPaint.ascent());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		initLableRect ();
		canvas.drawText(mLabel, mLabelRect.left, mLabelRect.top, mLabelPaint);
		float barBGRectTop = (getHeight() - mParcessBarHeight) / 2.0f;
		// The bar starts at mProcessPaddingLeft whatever the label's measured width, and ends at
		// the right padding.
		RectF barBgRect = new RectF (mProcessPaddingLeft, barBGRectTop, getWidth() - getPaddingRight (), barBGRectTop + mParcessBarHeight);
		
		mBarPaint.setAntiAlias(true);
		mBarPaint.setColor(mProcessBarBackgroundColor);
		mBarPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(barBgRect, mBarPaint);
		
		mBarPaint.reset();
		mBarPaint.setAntiAlias(true);
		mBarPaint.setColor(mProcessBarColor);
		mBarPaint.setStyle(Paint.Style.FILL);
		
		// Width 200, max 32 and value 10 give 200 / 32 * 10 = 62.5; the right inset only shrinks
		// the scale width.
		float barWidth = (barBgRect.width() - mProcessBarPadding.right) / mProcessMaxValue * mProcessValue;
		RectF barRect = new RectF (barBgRect.left + mProcessBarPadding.left, 
				barBgRect.top + mProcessBarPadding.top, 
				barBgRect.left + barWidth, 
				barBgRect.bottom - mProcessBarPadding.bottom);
		
		canvas.drawRect(barRect, mBarPaint);
	}
}
