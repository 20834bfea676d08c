/*
 * Adds horizontal swipe paging to BaseActivity. A subclass passes a ViewFlipper and a FlingAdapter
 * to setViewFlipper, and touch events given to mGestureDetector turn qualifying flings into
 * flingLeft or flingRight. Each flip asks the adapter for the neighbouring position's view, adds
 * it, animates to it and removes the old child, so the flipper holds a single page at rest. The
 * in-animation listener sets isFlipping, which blocks new flips until the animation ends. It calls
 * the adapter's onFling with the outgoing view at the start and onFlinged with the new current
 * view at the end.
 */
package com.tortavex.wuliao.ui.widget;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.tortavex.wuliao.utils.FlingAnimationControl;
import com.xd.sdk.utils.L;

public class BaseFlingActivity extends BaseActivity {

	private static String TAG = "BaseFlingActivity";

	/**
	 * A fling counts only if the finger moved at least 100 px horizontally and the X velocity is
	 * at least 20 px per second in magnitude.
	 */
	private final static int OFFSET_MIN_X = 100;
	private final static int VELOCITY_MIN_X = 20;

	private ViewFlipper mViewflipper;
	private FlingAdapter mFlingAdapter;
	private int mSelectedPosition;
	protected GestureDetector mGestureDetector;

	private boolean isFlipping;
	private View previousView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(new FlingGestureListener());
	}

	/**
	 * Must be called before any fling. It seeds the flipper with the view for position and reports
	 * that view to the adapter as already flinged to.
	 */
	protected void setViewFlipper(ViewFlipper viewflipper,
			FlingAdapter flingAdapter, int position) {
		mViewflipper = viewflipper;
		mFlingAdapter = flingAdapter;
		mSelectedPosition = position;

		mViewflipper.addView(mFlingAdapter
				.getFlingContentView(mSelectedPosition));
		mFlingAdapter.onFlinged(mViewflipper.getCurrentView(), mSelectedPosition);
	}

	protected View getFlingCurrentView() {
		return mViewflipper.getCurrentView();
	}

	/**
	 * A swipe to the right goes to the previous position and animates in from the left. A null
	 * view from the adapter cancels the flip without changing any state.
	 */
	protected void flingRight() {
		L.e(TAG, "onFlingRight:" + isFlipping);
		if (!isFlipping) {
			int position = mFlingAdapter.getPreviousPosition(mSelectedPosition);
			View contentView = mFlingAdapter.getFlingContentView(position);
			if (contentView != null) {
				previousView = mViewflipper.getCurrentView();
				mSelectedPosition = position;
				mViewflipper.addView(contentView);
				mViewflipper
						.setInAnimation(FlingAnimationControl.inFromLeftAnimation());
				mViewflipper
						.setOutAnimation(FlingAnimationControl.outToRightAnimation());
				mViewflipper.getInAnimation().setAnimationListener(
						mFlipperAnimationListener);
				// showNext makes the added view current; removeViewAt(0) then drops the outgoing
				// view. By the time the start callback fires, mSelectedPosition already holds the
				// new position.
				mViewflipper.showNext();
				mViewflipper.removeViewAt(0);
			}
		}
	}

	/**
	 * The mirror of flingRight: moves to the next position and animates in from the right.
	 */
	protected void flingLeft() {
		L.e(TAG, "onFlingLeft:" + isFlipping);
		if (!isFlipping) {
			int position = mFlingAdapter.getNextPosition(mSelectedPosition);
			View contentView = mFlingAdapter.getFlingContentView(position);
			if (contentView != null) {
				previousView = mViewflipper.getCurrentView();
				mSelectedPosition = position;
				mViewflipper.addView(contentView);
				mViewflipper
						.setInAnimation(FlingAnimationControl.inFromRightAnimation());
				mViewflipper
						.setOutAnimation(FlingAnimationControl.outToLeftAnimation());
				mViewflipper.getInAnimation().setAnimationListener(
						mFlipperAnimationListener);
				mViewflipper.showNext();
				mViewflipper.removeViewAt(0);
			}
		}
	}

	public class FlingGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean handled;
			// Null events count as not handled. Example: e1.x = 300 and e2.x = 150 gives 150 >=
			// 100, so with |vx| >= 20 this is a left fling to the next page.
			if ((e1 == null) || (e2 == null)) {
				handled = false;
			} else if (((e1.getX() - e2.getX()) >= OFFSET_MIN_X)
					&& (Math.abs(velocityX) >= VELOCITY_MIN_X)) {
				flingLeft();
				handled = true;
			} else if (((e2.getX() - e1.getX()) >= OFFSET_MIN_X)
					&& (Math.abs(velocityX) >= VELOCITY_MIN_X)) {
				flingRight();
				handled = true;
			} else {
				handled = false;
			}
			return handled;
		}
	}

	/**
	 * Attached to each new in-animation by both directions. onAnimationEnd reports the view that
	 * is current after the old child was removed.
	 */
	private Animation.AnimationListener mFlipperAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isFlipping = true;
			mFlingAdapter.onFling(previousView, mSelectedPosition);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isFlipping = false;
			mFlingAdapter.onFlinged(mViewflipper.getCurrentView(),
					mSelectedPosition);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

}
