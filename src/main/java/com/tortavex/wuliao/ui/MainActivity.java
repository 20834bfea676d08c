/*
 * Hosts four swipeable pages in a ViewPager with a RadioGroup tab bar, building each page view
 * lazily and keeping the pager and the tabs in step. The index-to-page map is pre-filled with four
 * null entries, so the adapter reports four pages before any exist, and it fills each slot on
 * first display. Tab clicks go through setPageSelected, while the pager's callbacks run
 * onMainViewOnSelected, which notifies the page and checks the matching radio button, and
 * onMainViewOnScrollEnd when scrolling goes idle. The activity also acts as the pages' host
 * handler for full-screen progress and page switching, shows a one-time guide overlay, and needs
 * two back presses within a second to quit.
 */
package com.tortavex.wuliao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.ui.widget.MainBaseView;
import com.tortavex.wuliao.ui.widget.MainDisuo;
import com.tortavex.wuliao.ui.widget.MainMy;
import com.tortavex.wuliao.ui.widget.MainPoser;
import com.tortavex.wuliao.ui.widget.MainViewHostHandler;
import com.tortavex.wuliao.ui.widget.WanMain;
import com.xd.sdk.utils.ScreenScal;

import java.util.HashMap;

public class MainActivity extends Activity implements MainViewHostHandler {
	
	protected FrameLayout					mMainLayoutView;
	private View							mFullProgressView;
	private TextView						mFullProgressTextView;
	private RadioGroup						mMainTabs;
	private ViewPager						mViewPager;
	private ViewPagerAdapter				mAdapter;
	private CountDownTimer					mCountDownTimer;
	
	private WanMain 						mWanMain;
	private MainPoser 						mMainPoser;
	private MainDisuo 						mMainDisuo;
	private MainMy 							mMainMy;
	    
    private HashMap<Integer, MainBaseView> 	mMainBaseViews;
    
	private final int						INIT_TAB_INDEX 		= 0;
	private View							guidView;
	
	/**
	 * Maps each tab button id to a page index, and these indices must match the cases in
	 * getMainBaseView. The last tab switches with animation only when Account.isLogin() is true;
	 * otherwise it jumps there without scrolling.
	 */
	private View.OnClickListener tabOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
	
			switch(v.getId()) {
				
				case R.id.main_tab_wan:
					selectePage(0);
					break;
				case R.id.main_tab_poser:
					selectePage(1);
					break;
				case R.id.main_tab_disuo:
					selectePage(2);
					break;
				case R.id.main_tab_my:
					if(Account.isLogin()) {
						selectePage(3);
					} else {
						selectePageFast(3);
					}
					break;
			}
		}
	};
	
	/** 记录选中状态ID */
	private int												mSelectedIndex = -1;
	/** 记录主题视图滑动到结束 */
	private int												mLastMainViewScrollEnd = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mMainLayoutView = (FrameLayout) getLayoutInflater().inflate(R.layout.main_layout, null);
		setContentView(mMainLayoutView);
		
		mFullProgressView = findViewById(R.id.main_layout_full_progress);
		mFullProgressTextView = (TextView) mFullProgressView.findViewById(R.id.full_progress_Text);
		
		mMainBaseViews = new HashMap<Integer, MainBaseView>(4);
		mMainTabs = (RadioGroup) findViewById(R.id.main_layout_tabs);
		
		bindTabsEvent(mMainTabs);
		
		mViewPager = new ViewPager(this);
		
		// Adds 49 dp of bottom padding inside the pager.
		mViewPager.setPadding(0, 0, 0, ScreenScal.dip2px(49));
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
		// Index 0 puts the pager beneath every child already in the inflated layout, so those
		// children draw over it.
		mMainLayoutView.addView(mViewPager, 0, layoutParams);
		
		// Four null slots give the adapter its page count, because getCount reads the map size.
		// Adding a page therefore needs both a slot here and a case in getMainBaseView.
		for(int i = 0; i < 4; i ++) {
			mMainBaseViews.put(i, null);
		}
		
		mAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				onMainViewOnSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			    
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

				int index = mViewPager.getCurrentItem();
			    
			    // Only the idle state counts as the end of a scroll; the dragging and settling
			    // states are ignored.
			    if(state == ViewPager.SCROLL_STATE_IDLE) {
			    	onMainViewOnScrollEnd(index);
			    }
			}
		});
		
		initPage(INIT_TAB_INDEX);
		showGuid("main_layout", R.layout.guide_detail_help_screen);
	}
	
	private void initPage(int index) {
		mViewPager.setCurrentItem(0);
	}
	
    public void showGuid(String name, int resID) {
    	
    	// Skips the guide once the preferences record it as shown for this name.
    	if(WuLiaoApplication.getSharedPreferences().isGuidShowed(name)) {
    		return;
    	}
    	showGuid(name, getLayoutInflater().inflate(resID, null));
	}
    
    public void showGuid(final String name, View view) {
    	guidView = view;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
		// Added without an index, so the overlay sits above every other child and takes taps meant
		// for the page below.
		mMainLayoutView.addView(guidView, layoutParams);
		
		guidView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the guide as shown before removing it, so it does not appear again for
				// this name. The null check keeps a second click from removing the overlay twice.
				WuLiaoApplication.getSharedPreferences().setGuidShowed(name);
				
				if(guidView != null) {
					mMainLayoutView.removeView(guidView);
					guidView = null;
				}
			}
		});
	}

	private void bindTabsEvent(RadioGroup radioGroup) {
		
		int length = radioGroup.getChildCount();
		
		for(int i = 0; i < length; i ++) {
			// Every child of the group shares one listener, which dispatches on the view id.
			radioGroup.getChildAt(i).setOnClickListener(tabOnClickListener);
		}
	}
	
	/**
	 * Builds a new page view for the index and also stores it in its typed field; an index outside
	 * 0 to 3 returns null.
	 */
	private MainBaseView getMainBaseView(int index) {
		
		MainBaseView mainBaseView = null;
		
		switch(index) {
		
			case 0:
				mWanMain = new WanMain(this);
				mainBaseView = mWanMain;
				break;
			case 1:
				mMainPoser = new MainPoser(this);
				mainBaseView = mMainPoser;
				break;
			case 2:
				mMainDisuo = new MainDisuo(this);
				mainBaseView = mMainDisuo;
				break;
			case 3:
				mMainMy = new MainMy(this);
				mainBaseView = mMainMy;
				break;
		}
		
		return mainBaseView;
	}
	
	private void onMainViewOnScrollEnd(int index) {
		
		// Repeated idle states on the same page, such as after a drag that snaps back, call
		// onPageSelectedScrollEnd only once.
		if (mLastMainViewScrollEnd != index) {
			
			mLastMainViewScrollEnd = index;
			
			MainBaseView mainView = mMainBaseViews.get(index);
		    
		    if (mainView != null) {
		    	mainView.onPageSelectedScrollEnd();
		    }
		}	
	}
	
	private void onMainViewOnSelected(int index) {
		
		// Selecting the current index again does nothing. The radio button at the same child index
		// is checked, so the order of tab children must match the page order.
		if (mSelectedIndex != index) {
		    
			mSelectedIndex = index;
			
		    MainBaseView mainView = mMainBaseViews.get(index);
		    
		    if(mainView != null) {
		    	mainView.onPageSelected();
		    }
		    
		    ((RadioButton)mMainTabs.getChildAt(index)).setChecked(true);
		}
	}
	
	@Override
	protected void onResume() {
		
		// Only the visible page is told about the resume, and a page not yet built is skipped.
		MainBaseView mainView = mMainBaseViews.get(mViewPager.getCurrentItem());
		
		if (mainView != null) {
		    mainView.onResume();
		}
		super.onResume();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results go to the visible page only, so a page that started another activity must still
		// be current when the result comes back.
		MainBaseView mainView = mMainBaseViews.get(mViewPager.getCurrentItem());
		
		if(mainView != null) {
		    mainView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void showFullProgress() {
		showFullProgress("正在加载中...");
	}

	@Override
	public void showFullProgress(String msg) {
		
		mFullProgressTextView.setText(msg);
		mFullProgressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFullProgress() {		
		mFullProgressView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return exitConfirm();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Window in milliseconds in which a second back press quits; it is also the countdown length
	 * that hides the hint.
	 */
	private int exitDuration = 1000;
	
	private long lastBackPress;
	private Toast mToast;
	
	private boolean exitConfirm() {
		
		boolean isExit = true;
		
		// Example: a press at time t shows the hint and stores t. A press at t+600 is under 1000
		// and finishes the activity, while one at t+1500 shows the hint again. The very first
		// press compares against 0, so it never finishes.
		if((System.currentTimeMillis() - lastBackPress) < exitDuration) {
			finish();
		} else {
			isExit = false;
			lastBackPress = System.currentTimeMillis();
			// The toast is built once and reused, and a showing one is cancelled before being
			// shown again.
			if(mToast != null) {
				mToast.cancel();
			} else {
				mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_exit_tips), Toast.LENGTH_LONG);
			}
			mToast.show();
			
			if(mCountDownTimer != null) {
				mCountDownTimer.cancel();
			} else {
				// The timer cancels the long hint toast once exitDuration has elapsed, cutting it
				// to the exit window. Restarting the timer on each press resets that window.
				mCountDownTimer = new CountDownTimer(exitDuration, 1) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					
					@Override
					public void onFinish() {
						if(mToast != null) {
							mToast.cancel();
						}
					}
				};
			}
			mCountDownTimer.start();
		}
		return isExit;
	}
	
	private class ViewPagerAdapter extends PagerAdapter {
			
		@Override
		public int getCount() {
			return mMainBaseViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			MainBaseView mainView = mMainBaseViews.get(position);
			
			// A page is built and added only the first time its position is requested; later calls
			// return the stored view.
			if (mainView == null) {
				
				mainView = getMainBaseView(position);
				((ViewPager) container).addView(mainView, 0);
				mMainBaseViews.put(position, mainView);
				// Page 0 is shown without a page change, so it gets its selection and scroll-end
				// calls here when it is built.
				if(position == 0) {
					onMainViewOnSelected(0);
					onMainViewOnScrollEnd(0);
				}
			}
			return mainView;
		}
		
		/**
		 * Pages are never removed, so each built view stays attached and keeps its state for the
		 * life of the activity.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}
	
	/** 页面选择，带动效 */ 
	private void setPageSelected(int index, boolean smoothScroll) {
		
		/** 如果选中的是选中的页面 */
		if(mSelectedIndex == index) {
			/** 滚动到顶部  */
			MainBaseView mainView = mMainBaseViews.get(index);
			// Tapping the tab of the current page scrolls that page's list back to the top instead
			// of switching pages.
			if (mainView != null) {
				mainView.scrollToTop();
			}
		} else {
			/** 选择下处页面 */
			mViewPager.setCurrentItem(index, smoothScroll);
		}
	}
	
	// ---------------- mainview handler start --------------- //
	
	@Override
	public void selectePage(int index) {
		setPageSelected(index, true);
	}
	
	@Override
	public void selectePageFast(int index) {
		setPageSelected(index, false);
	}
	
	// ---------------- mainview handler end --------------- //
}
