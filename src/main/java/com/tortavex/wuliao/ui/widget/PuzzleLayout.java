/*
 * Lays out PuzzleView items, which are drawn directly rather than added as child views, in a
 * masonry grid of equal-width columns inside a scroll view. Each layout pass scales every item to
 * the column width and puts it in the currently shortest column, then sets the height of a
 * zero-width spacer to the tallest column so the scroll range fits. onDraw draws the items whose
 * rectangles meet the canvas clip and calls recycle on the rest. Touches go to a GestureDetector
 * that finds the item under the finger by its rectangle and reports taps to OnPuzzleClickListener.
 * After add or clearAllPuzzleViews, callers must call viewsChanged to place items again.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PuzzleLayout extends CustomScrollView {
	private ArrayList<PuzzleView> mPuzzleViews = new ArrayList<PuzzleView>();

	private LinearLayout mScrollContent;
	/**
	 * Spacer inside the scroll content whose height is set to layoutHeight; it gives the scroll
	 * view its scrollable extent.
	 */
	private TextView mWrapLayout;
	private ColumnLayout[] mColumnLayouts;
	private int columnLayoutPadding = 10;
	private int columnCount = 2;
	private boolean mColumnLayoutInited = false;

	private int layoutHeight = 0;
	private boolean viewsLayouted = false;
	private GestureDetector mGestureDetector;
	private PuzzleView lastActionPuzzleView;
	/**
	 * Current vertical scroll, handed to every PuzzleView when it draws.
	 */
	private int offsetY = 0;

	public PuzzleLayout(Context context) {
		super(context);
		mScrollContent = new LinearLayout(context);
		mWrapLayout = new TextView(context);
		mWrapLayout.setBackgroundColor(Color.GREEN);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setFillViewport(true);
		addView(mScrollContent, new ViewGroup.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mScrollContent.addView(mWrapLayout,
				new LinearLayout.LayoutParams(
						0, 0));

		mGestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						actionUp(e);
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						actionLastActionPuzzleViewUp(e1);
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						actionLastActionPuzzleViewUp(e);
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						actionDown(e);
						return false;
					}
				});

	}

	/**
	 * Runs once, after the first nonzero width; column width is the inner width minus
	 * columnCount+1 gaps, split evenly. For width 500, no padding, gap 10 and two columns: (500 -
	 * 30) / 2 = 235, giving columns 10 to 245 and 255 to 490.
	 */
	private void initColumLayouts(int width) {
		if (!mColumnLayoutInited && width > 0) {
			mColumnLayoutInited = true;
			int top = getPaddingTop() + columnLayoutPadding;
			int cw = (width - getPaddingLeft() - getPaddingRight() - columnLayoutPadding
					* (columnCount + 1))
					/ columnCount;
			mColumnLayouts = new ColumnLayout[columnCount];
			for (int i = 0; i < columnCount; i++) {
				ColumnLayout columnLayout = new ColumnLayout();
				columnLayout.width = cw;
				columnLayout.top = top;
				columnLayout.left = i == 0 ? getPaddingLeft()
						+ columnLayoutPadding
						: mColumnLayouts[i - 1].right + columnLayoutPadding;
				columnLayout.right = columnLayout.left + cw;
				mColumnLayouts[i] = columnLayout;
			}
		}

	}

	private OnPuzzleClickListener mOnPuzzleClickListener;

	public void setOnPuzzleClickListener(
			OnPuzzleClickListener onPuzzleClickListener) {
		this.mOnPuzzleClickListener = onPuzzleClickListener;
	}

	public void add(PuzzleView puzzleView) {
		mPuzzleViews.add(puzzleView);
	}

	public void add(int index, PuzzleView puzzleView) {
		mPuzzleViews.add(index, puzzleView);
	}

	public void clearAllPuzzleViews() {
		mPuzzleViews.clear();
	}

	/**
	 * Clears the layout flag and places items again if the width is known; otherwise the next
	 * onLayout does it.
	 */
	public void viewsChanged() {
		viewsLayouted = false;
		init();
	}

	/**
	 * Matches by reference with ==, so an equal but distinct tag object is not found.
	 */
	public PuzzleView getViewbyTag(Object tag) {
		if (tag != null)
			for (PuzzleView view : mPuzzleViews) {
				if (tag == view.tag) {
					return view;
				}
			}
		return null;
	}

	class ColumnLayout {
		public int width;
		public int left;
		public int top;
		public int right;
		public int puzzlesPaddingTop = 0;
		public int puzzlesPaddingBottom = 10;
		public int height;
		public int index;
		public Rect rect;

		public ColumnLayout() {
			init();
		}

		public void add(PuzzleView puzzleView) {
			initChildLayout(puzzleView);
		}

		public void init() {
			this.height = puzzlesPaddingTop;
		}

		/**
		 * Scales the item to the column width keeping its aspect ratio, e.g. 470 x 300 in a 235 px
		 * column becomes 235 x 150, then stacks it below the column's current height plus a 10 px
		 * gap.
		 */
		private void initChildLayout(PuzzleView puzzleView) {
			float s = width / (puzzleView.width * 1.0f);
			puzzleView.height = (int) (puzzleView.height * s);
			puzzleView.width = width;
			Rect rect = new Rect();
			rect.left = left;
			rect.right = right;
			rect.top = top + height;
			rect.bottom = rect.top + puzzleView.height;
			puzzleView.setRect(rect);
			height += puzzleView.height + puzzlesPaddingBottom;
		}
	}

	/**
	 * On equal heights the earlier column wins, so items fill from the left.
	 */
	private ColumnLayout getMinHeightColumnLayout() {
		ColumnLayout returnColumnLayout = null;
		for (ColumnLayout layout : mColumnLayouts) {
			if (returnColumnLayout == null) {
				returnColumnLayout = layout;
			} else {
				if (layout.height < returnColumnLayout.height) {
					returnColumnLayout = layout;
				}
			}
		}

		return returnColumnLayout;
	}

	/**
	 * Picks a column round-robin, e.g. index 5 with two columns gives column 1.
	 */
	private ColumnLayout getColumnLayout(int index) {
		int i = index % columnCount;
		return mColumnLayouts[i];
	}

	private void init() {
		int width = getMeasuredWidth();
		if (width > 0) {
			initColumLayouts(width);
			requestViewsLayout();
		}
	}

	/**
	 * Resets every column, places items in list order into the shortest column, and tracks the
	 * tallest column plus bottom padding; the spacer height is applied 100 ms later from a posted
	 * task.
	 */
	private void requestViewsLayout() {
		if (!viewsLayouted) {
			viewsLayouted = true;
			for (ColumnLayout layout : mColumnLayouts) {
				layout.init();
			}
			layoutHeight = 0;
			int length=mPuzzleViews.size();
			for (int i = 0; i < length; i++) {
				PuzzleView puzzleView = mPuzzleViews.get(i);
				puzzleView.setParent(this);
				puzzleView.index=i;
				ColumnLayout columnLayout = getMinHeightColumnLayout();
				columnLayout.add(puzzleView);
				if (layoutHeight < columnLayout.height) {
					layoutHeight = columnLayout.height;
				}
			}
			layoutHeight += getPaddingBottom();
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mWrapLayout
							.setLayoutParams(new LinearLayout.LayoutParams(
									0,
									layoutHeight));
				}
			}, 100);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawViews(canvas);
	}

	/**
	 * Items outside the visible clip rectangle get recycle instead of onDraw.
	 */
	private void drawViews(Canvas canvas) {
		if (mPuzzleViews == null || mPuzzleViews.size() == 0) {
			return;
		}
		Rect drawRect = canvas.getClipBounds();
		for (PuzzleView puzzleView : mPuzzleViews) {
			if (puzzleView != null) {
				if (Rect.intersects(drawRect, puzzleView.getRect())) {
					puzzleView.onDraw(canvas, offsetY);
				}else{
					puzzleView.recycle();
				}
			}
		}
	}

	/**
	 * The detector sees each event before the scroll view handles it, so item presses still
	 * register while the view scrolls.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Releases the pressed item when the gesture turns into a scroll or long press, so it no
	 * longer shows as pressed.
	 */
	private void actionLastActionPuzzleViewUp(MotionEvent event) {
		if (lastActionPuzzleView != null) {
			lastActionPuzzleView.onTouchUp(event);
			lastActionPuzzleView = null;
		}
	}

	private void actionUp(MotionEvent ev) {
		PuzzleView puzzleView = getActionView(ev);
		if (puzzleView != null) {
			puzzleView.onTouchUp(ev);
			if (mOnPuzzleClickListener != null) {
				mOnPuzzleClickListener.onClick(puzzleView);
			}
		}
	}

	private void actionDown(MotionEvent ev) {
		PuzzleView puzzleView = getActionView(ev);
		if (puzzleView != null) {
			puzzleView.onTouchDown(ev);
		}
	}

	/**
	 * Converts the touch to content coordinates by adding the scroll offset; keeps the last hit
	 * item while the point stays inside it, else takes the first item containing the point, or
	 * returns null with none.
	 */
	private PuzzleView getActionView(MotionEvent ev) {
		int x = (int) (ev.getX() + getScrollX());
		int y = (int) (ev.getY() + getScrollY());
		if (lastActionPuzzleView == null
				|| !lastActionPuzzleView.getRect().contains(x, y)) {
			for (PuzzleView puzzleView : mPuzzleViews) {
				if (puzzleView.getRect().contains(x, y)) {
					lastActionPuzzleView = puzzleView;
					return lastActionPuzzleView;
				}
			}
		}else{
			return lastActionPuzzleView;
		}
		return null;
	}

	/**
	 * Ignores its argument and reads getScrollY directly.
	 */
	private void setOffsetY(int scrollY){
		offsetY =getScrollY();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		setOffsetY(t);
		
	}

	@Override
	protected void onScrollStop(int x, int y) {
		super.onScrollStop(x, y);
	}

	public static interface OnPuzzleClickListener {
		void onClick(PuzzleView puzzleView);
	}

}
