/*
 * Wraps one scrollable child in a pull-down-to-refresh container: a header bar, added as child 0
 * in the constructor, sits above the content, and both are shifted down by the negative offset
 * mPading. Every touch goes through dispatchTouchEvent to a GestureDetector, whose onScroll turns
 * a downward drag at the top of the content into a smaller mPading and the OPEN or OPEN_MAX state;
 * updateView then moves both views and swaps the arrow, label and spinner. On finger up, release
 * hands the remaining distance to the Flinger, which steps mPading each frame through move until
 * the bar closes or reaches full height, where UpdateHandle.onUpdate fires. The caller finishes a
 * refresh with endUpdate, which animates the bar closed.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.tortavex.wuliao.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefresh extends FrameLayout implements GestureDetector.OnGestureListener,
		Animation.AnimationListener {

	/**
	 * States of the bar: CLOSE, OPEN while pulled up to the bar height, OPEN_MAX when pulled past
	 * it, the two RELEASE states once the finger lifts, UPDATE while refreshing, and UPDATE_SCROLL
	 * when the user drags during a refresh.
	 */
	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_OPEN_RELEASE = 3;
	public static final int STATE_OPEN_MAX = 4;
	public static final int STATE_OPEN_MAX_RELEASE = 5;
	public static final int STATE_UPDATE = 6;
	public static final int STATE_UPDATE_SCROLL = 7;

	private ProgressBar mProgressBar;
	private TextView mTitle;

	private GestureDetector mDetector;
	private Drawable mUpArrow;
	private Drawable mDownArrow;

	private ViewGroup mContentView;
	private ImageView mArrow;

	private Flinger mFlinger;

	private RotateAnimation mAnimationDown;
	private RotateAnimation mAnimationUp;

	private View mUpdateBarView;

	/**
	 * Height in pixels of the header bar and the pull distance that arms a refresh; init replaces
	 * the 60 with the updatebar_height dimension.
	 */
	private int mMaxHeight=60;
	private String mUpdateTime;
	private String mUpdateDate;

	/**
	 * Pull offset, zero when closed and negative when open; the content's top is kept at -mPading,
	 * so -60 shows the whole 60 px bar.
	 */
	private int mPading;
	private int mState;
	private UpdateHandle mUpdateHandle;
	/**
	 * True while the Flinger is animating; move only changes mPading in STATE_CLOSE when this is
	 * set.
	 */
	private boolean mIsAutoScroller;

	public PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addUpdateBar();
		init();

	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		addUpdateBar();
		init();

	}

	public PullToRefresh(Context context) {
		super(context);
		addUpdateBar();
		init();
	}

	/**
	 * Must run after addUpdateBar, because all constructors build the header first and only then
	 * set the state to CLOSE.
	 */
	private void init() {
		mUpdateTime = getResources().getString(R.string.update_time);
		mMaxHeight=getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		mDetector = new GestureDetector(this);
		mFlinger = new Flinger();
		mState = STATE_CLOSE;
		setDrawingCacheEnabled(true);
		setClipChildren(true);
		// With long press on, holding still would end scroll callbacks mid-pull.
		mDetector.setIsLongpressEnabled(false);
	}

	private void addUpdateBar() {
		Context context = getContext();
		mAnimationDown = new RotateAnimation(0F, -180F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mAnimationDown.setDuration(200L);
		mAnimationDown.setAnimationListener(this);
		mAnimationDown.setFillAfter(true);
		mAnimationUp = new RotateAnimation(-180F, 0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mAnimationUp.setDuration(200L);
		mAnimationUp.setAnimationListener(this);
		mAnimationUp.setFillAfter(true);
		// ------------------------------init Header
		mUpdateBarView = LayoutInflater.from(context).inflate(
				R.layout.pulltorefresh_update_bar, null);
		mUpdateBarView.setVisibility(View.INVISIBLE);
		addView(mUpdateBarView);

		mUpArrow = getResources().getDrawable(R.drawable.z_arrow_up);
		mDownArrow = getResources().getDrawable(R.drawable.z_arrow_down);

		// The arrow and the spinner share one FrameLayout cell; updateView shows one or the other
		// by visibility.
		mArrow = new ImageView(context);
		FrameLayout updateContent = (FrameLayout) mUpdateBarView
				.findViewById(R.id.iv_pull_update_bar_content);
		FrameLayout.LayoutParams arrowLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		arrowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mArrow.setLayoutParams(arrowLayoutParams);
		mArrow.setImageDrawable(mDownArrow);
		updateContent.addView(mArrow);

		FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		progressBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.processbar_rotate));
		mProgressBar.setLayoutParams(progressBarLayoutParams);
		updateContent.addView(mProgressBar);
		// ----------------------------------------------------init End
		mTitle = (TextView) findViewById(R.id.tv_pull_update_bar_title);
	}

	/**
	 * Always returns true, so this view consumes the whole gesture stream even when no pull
	 * happens.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		// Lifting the finger turns OPEN into OPEN_RELEASE and OPEN_MAX into OPEN_MAX_RELEASE,
		// which tells release whether to close or to start a refresh.
		case MotionEvent.ACTION_UP:
			if (mState == STATE_OPEN)
				mState = STATE_OPEN_RELEASE;
			if (mState == STATE_OPEN_MAX)
				mState = STATE_OPEN_MAX_RELEASE;
			release();
			break;
		case MotionEvent.ACTION_MOVE:

			if (mContentView.getTop() != 0) {
				updateView();
			}

			break;
		}
		// mIsAutoScroller stays the Flinger's: a touch does not stop a closing animation.
		super.dispatchTouchEvent(ev);
		// Once the content is shifted, children get a copy of the event turned into CANCEL, so a
		// list row pressed at the start of a pull does not register a click.
		if (mContentView.getTop() != 0) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			updateView();
		}
		return true;

	}

	public int getState() {
		return mState;
	}

	/**
	 * Repositions both views from mPading and refreshes the bar's contents for the current state;
	 * offsetTopAndBottom(-mPading - top) moves a view so that its top lands at -mPading, whatever
	 * its top was before.
	 */
	protected void updateView() {
		View contentView = mContentView;
		if (contentView == null) {
			return;
		}
		if (mUpdateDate == null) {
			mUpdateDate = "";
		}
		switch (mState) {
		case STATE_CLOSE:
			if (mUpdateBarView.getVisibility() != View.INVISIBLE)
				mUpdateBarView.setVisibility(View.INVISIBLE);
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			break;
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			mUpdateBarView.offsetTopAndBottom(-mMaxHeight - mPading
					- mUpdateBarView.getTop());
			mUpdateBarView.setVisibility(View.VISIBLE);
			mTitle.setText(getUpdateDate(R.string.pull_to_refresh_pull_label));
			mProgressBar.setVisibility(View.INVISIBLE);
			// The arrow animation is started only when not already attached, so repeated
			// ACTION_MOVE calls do not restart the 200 ms rotation.
			if (mArrow.getAnimation() != mAnimationUp) {
				mArrow.setVisibility(View.VISIBLE);
				mArrow.startAnimation(mAnimationUp);
			}
			break;
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			mUpdateBarView.offsetTopAndBottom(-mMaxHeight - mPading
					- mUpdateBarView.getTop());
			mUpdateBarView.setVisibility(View.VISIBLE);
			mTitle.setText(getUpdateDate(R.string.pull_to_refresh_release_label));
			mProgressBar.setVisibility(View.INVISIBLE);
			if (mArrow.getAnimation() != mAnimationDown) {
				mArrow.setVisibility(View.VISIBLE);
				mArrow.startAnimation(mAnimationDown);
			}
			break;
		case STATE_UPDATE:
		case STATE_UPDATE_SCROLL:
			contentView.offsetTopAndBottom(-mPading - contentView.getTop());
			if (mProgressBar.getVisibility() != View.VISIBLE)
				mProgressBar.setVisibility(View.VISIBLE);
			mUpdateBarView.offsetTopAndBottom(-mMaxHeight - mPading
					- mUpdateBarView.getTop());
			mUpdateBarView.setVisibility(View.VISIBLE);
			mArrow.clearAnimation();
			mArrow.setVisibility(View.GONE);
			mTitle.setText(getUpdateDate(R.string.pull_to_refresh_refreshing_label));
			break;
		}
		invalidate();
	}

	/**
	 * Appends the last update time on a second line only when one is set, e.g. the pull label
	 * followed by a newline and the stored time.
	 */
	private String getUpdateDate(int labelResID) {
		return getResources().getString(labelResID)
				+ (mUpdateDate == null || mUpdateDate.length() == 0 ? ""
						: "\n" + mUpdateDate);
	}

	/**
	 * Positions children by hand without calling super: the bar spans from -mMaxHeight - mPading
	 * to -mPading and the content fills the view shifted down by -mPading.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mUpdateBarView.layout(0, -mMaxHeight - mPading, getMeasuredWidth(),-mPading );
		if (mContentView == null) {
			// Child 1 is the content, because the header bar was added at index 0 in the
			// constructor; it must be a ViewGroup or this cast throws.
			mContentView = (ViewGroup) getChildAt(1);
		}
		mContentView.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight()
				- mPading);
	}

	public void endUpdate() {
		endUpdate(false);
	}

	/**
	 * True during a refresh, including while the user drags the bar during it.
	 */
	public boolean isUpdateing(){
		return mState == STATE_UPDATE || mState==STATE_UPDATE_SCROLL;
	}
	
	/**
	 * Closes the bar after delayMillis on the UI thread without changing the update time.
	 */
	public void endUpdate(int delayMillis) {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				endUpdate(false);
			}
		},delayMillis);
	}
	
	/**
	 * If the bar is still open, sets CLOSE and animates mPading back to 0; if it is already at 0
	 * after a drag during refresh, resets the state at once.
	 */
	public void endUpdate(boolean updateTime) {
		if (updateTime) {
			mUpdateDate = getUpateTime();
		}
		if (mPading != 0) {
			mState = STATE_CLOSE;
			scrollToClose();
		} else if (mState == STATE_UPDATE_SCROLL) {
			mState = STATE_CLOSE;
			mPading = 0;
			updateView();
		}

	}

	/**
	 * Builds the stored time label, the update_time string, a colon, then month-day and
	 * hour-minute of now.
	 */
	private String getUpateTime() {
		SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
		return mUpdateTime + ":" + time.format(new Date());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Halves finger travel into mPading: a 20 px downward move gives distanceY -20 and lowers
	 * mPading by 10; an upward move raises it, capped at 0.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		if (mContentView != null) {
			// An empty content view is left alone; this also guarantees getChildAt(0) below is not
			// null for a list.
			if (mContentView.getChildCount() == 0) {
				mContentView.scrollTo(0, 0);
			} else {
				int tempPadding = (int) (mPading + distanceY / 2);
				if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
					// While updating, the bar can be dragged only within mMaxHeight.
					if (Math.abs(tempPadding) > mMaxHeight) {
						return false;
					} else {
						mState = STATE_UPDATE_SCROLL;
					}
				}
				if (mContentView.getTop() >= 0) {
					int t;
					t = mContentView.getScrollY();
					// A list counts as at its top only when row 0 is the first visible row and its
					// top lies within 0 to 5 px; otherwise t is set to a nonzero value so the pull
					// is ignored and the list scrolls normally.
					if (mContentView instanceof AbsListView) {
						AbsListView list = (AbsListView) mContentView;
						View firstChildView = list.getChildAt(0);
						int top = firstChildView.getTop();
						if (list.getFirstVisiblePosition() == 0 && top >= 0
								&& top <= 5) {
							t = 0;
						} else {
							t = -100;
						}
					}
					if (t == 0) {
						mPading = tempPadding;
						if (mPading > 0)
							mPading = 0;
						if (mState == STATE_UPDATE_SCROLL) {
							updateView();
						} else {
							// Pulling past mMaxHeight switches to the "release to refresh" state.
							if (Math.abs(mPading) <= mMaxHeight) {
								mState = STATE_OPEN;
							} else {
								mState = STATE_OPEN_MAX;
							}
							updateView();
						}
					}

				}
			}
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Runs a Scroller from 0 toward -scrollTo along x and applies the per-frame difference to
	 * mPading, so the deltas add up to scrollTo.
	 */
	class Flinger implements Runnable {
		private Scroller mScroller;

		private int mLastFlingX;

		public Flinger() {
			mScroller = new Scroller(getContext());
		}

		/**
		 * A fresh Scroller and removed callbacks mean a new animation replaces any still running.
		 */
		private void startCommon() {
			mScroller = new Scroller(getContext());
			removeCallbacks(this);
		}

		/**
		 * Each frame moves by the change since the last frame; for mPading -40 closing, the
		 * scroller ends at x -40 and the positive deltas sum to 40, bringing mPading to 0.
		 */
		public void run() {
			final Scroller scroller = mScroller;
			final int x = scroller.getCurrX();
			final int delta = mLastFlingX - x;
			// The bar is treated as having reached its full height within 2 px, because int
			// rounding of the deltas can overshoot or undershoot. The padding after this step is
			// checked, so that a last step of more than 2 px (dropped frames) still starts it.
			boolean toUpdate = Math.abs(Math.abs(mPading + delta) - mMaxHeight) <= 2;
			move(delta, toUpdate);
			updateView();
			boolean more = scroller.computeScrollOffset();
			if (more) {
				mLastFlingX = x;
				post(this);
			} else {
				mIsAutoScroller = false;
				removeCallbacks(this);
			}
		}

		public void startUsingDistance(int scrollTo, int duration) {
			startCommon();
			mLastFlingX = 0;
			mScroller.startScroll(0, 0, -scrollTo, 0, duration);
			mIsAutoScroller = true;
			post(this);
		}
	}

	/**
	 * Returns true without animating when nothing is pulled; only the two RELEASE states start an
	 * animation.
	 */
	private boolean release() {
		if (mPading >= 0) {
			return true;
		} else {
			switch (mState) {
			case STATE_OPEN_RELEASE:
				scrollToClose();
				break;
			case STATE_OPEN_MAX_RELEASE:
				scrollToUpdate();
				break;
			default:
			}
			return false;
		}
	}

	/**
	 * Animates mPading from its current value to 0 over 300 ms.
	 */
	private void scrollToClose() {
		mFlinger.startUsingDistance(-mPading, 300);
	}

	private void scrollToUpdate() {
		// Stops at full bar height. For example, mPading -100 with mMaxHeight 60 animates by 40 to
		// -60.
		mFlinger.startUsingDistance(-mPading - mMaxHeight, 300);
	}

	/**
	 * Applies one animation step to mPading; states other than CLOSE and the two RELEASE states
	 * leave it unchanged, which holds the bar still during a refresh.
	 */
	public void move(float delta, boolean toUpdate) {
		if (mState == STATE_CLOSE) {
			if (mIsAutoScroller) {
				mPading = (int) (mPading + delta);
			}
			return;
		}
		// Reaching full bar height during the release animation starts the refresh exactly once,
		// snapping to -mMaxHeight.
		if (toUpdate && mState == STATE_OPEN_MAX_RELEASE) {
			mState = STATE_UPDATE;
			mPading = -mMaxHeight;
			if (mUpdateHandle != null)
				mUpdateHandle.onUpdate();
		}
		if (mState == STATE_OPEN_MAX_RELEASE || mState == STATE_OPEN_RELEASE)
			mPading = (int) (mPading + delta);

	}

	public void setUpdateDate(String updateDate) {
		mUpdateDate = updateDate;
	}

	public void setUpdateHandle(UpdateHandle updateHandle) {
		this.mUpdateHandle = updateHandle;
	}

	public static interface UpdateHandle {
		void onUpdate();
	}

	/**
	 * Starts a refresh from code: opens the bar fully, scrolls the content to its top, and posts
	 * the view update and onUpdate to the next message loop pass; does nothing if a refresh is
	 * under way.
	 */
	public void update() {
		if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
			return;
		}
		mPading = -mMaxHeight;
		mState = STATE_UPDATE;
		if (mContentView != null) {
			if (mContentView instanceof AdapterView) {
				((AdapterView<?>) mContentView).setSelection(0);
			} else {
				mContentView.scrollTo(0, 0);
			}
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				updateView();
				if (mUpdateHandle != null)
					mUpdateHandle.onUpdate();
			}
		}, 0);
	}

}
