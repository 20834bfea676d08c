/*
 * ScrollView that reports scroll changes to a single ScrollChangedListener and detects when
 * scrolling stops. Every scroll change reschedules a runnable 150 ms ahead, so the runnable runs
 * only after changes pause for that long. On each stop it calls the overridable onScrollStop and
 * then the listener. An optional GestureDetector sees touch events first and consumes the ones it
 * handles.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
  private GestureDetector mGestureDetector;

  private ScrollChangedListener mListener;
  
  private Handler mHandler = new Handler();
  
  private Runnable mRunnable = new Runnable()
  {

    @Override
    public void run()
    {
      // The subclass hook runs before the listener, both with the current scroll position.
      onScrollStop(getScrollX(), getScrollY());
      if(mListener != null) {
    	  mListener.onScrollStop(getScrollX(), getScrollY());
      }
    }
  };

  public CustomScrollView(Context context)
  {
    super(context);
  }
  
  public CustomScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  public void setGestureDetector(GestureDetector gestureDetector)
  {
    mGestureDetector = gestureDetector;
  }
  
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt)
  {
	  if(mListener != null) {
		  mListener.onScrollChanged(l, t, oldl, oldt);
		  // Only downward scrolls, where t grows, report the bottom offset.
		  if(t > oldt) {
			 mListener.onScrollVerticalFull(getScrollFullOffset());
		  }
	  }
	  
	  if(mHandler != null && mRunnable != null) {
		  // Removing first keeps at most one stop callback pending, so a steady scroll keeps
		  // pushing the stop event back.
		  mHandler.removeCallbacks(mRunnable);
		  mHandler.postDelayed(mRunnable, 150);
	  }
	  super.onScrollChanged(l, t, oldl, oldt);
  }
  
  protected void onScrollStop(int l, int t) {
	  
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    if(mGestureDetector != null) {
    	boolean retValue = mGestureDetector.onTouchEvent(ev);
        if (retValue)
        {
          // A handled gesture skips ScrollView's own touch handling, so that event does not scroll
          // the view.
          return retValue;
        }
    }
    return super.onTouchEvent(ev);
  }
  
  public int getScrollFullOffset() {
	 // Offset from the bottom: view height plus scrollY, minus child height and vertical padding.
	 // With height 800, child 2000 and no padding, scrollY 1200 gives 0 at the very bottom and
	 // scrollY 800 gives -400. Requires a child at index 0.
	 return getHeight() + getScrollY() - (getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom()); 
  }
  
  public void setScrollChangedListener(ScrollChangedListener listener){
	  this.mListener = listener;
  }
  
  interface ScrollChangedListener {
	  void onScrollStop(int l, int t);
	  
	  void onScrollVerticalFull(int offset);
	  
	  void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
  }
}
