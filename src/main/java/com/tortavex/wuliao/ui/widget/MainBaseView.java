/*
 * Base for each main page: a frame that shows a full-screen progress view at construction and
 * builds its real content only when init first runs. The host reports page selection and scroll
 * end, and the first scroll end triggers init. init inflates the title and content layout, runs
 * the subclass's load, then hides the progress view. After that, addView calls with one or two
 * arguments land in the content area, not in the frame.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.data.SQLiteDataProvider;
import com.tortavex.wuliao.data.SharedPreferencesProvider;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.UIUtils;

public abstract class MainBaseView extends FrameLayout {
	
	private LinearLayout mMainViewBaseLayout;	
	private FrameLayout mTitleLayout;	
	private TextView mTitleTextView;
	private LinearLayout mContentLayout;	
	private View mFulProgressView;	
	
	private boolean mLoaded;
	private boolean mFirstPageSelected;
	private boolean mFirstPageSelectedScrollEnd;
	
	protected MainViewHostHandler mainViewHostHandler;

	public MainBaseView(MainViewHostHandler mainViewHostHandler) {
		super(mainViewHostHandler.getActivity());
		this.mainViewHostHandler = mainViewHostHandler;
		mFulProgressView = LayoutInflater.from(getContext())
				.inflate(R.layout.full_progress, null);
		mFulProgressView.setVisibility(View.VISIBLE);
		// super.addView puts the progress view in the frame itself, because the overridden addView
		// targets the content layout, which is still null here.
		super.addView(mFulProgressView, 
				new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
	}
	
	public void init(){
		if (!mLoaded) {
			mLoaded = true;
			mMainViewBaseLayout = (LinearLayout) LayoutInflater
					.from(getContext())
					.inflate(R.layout.main_view_base_layout, null);
			mTitleLayout = (FrameLayout) mMainViewBaseLayout.findViewById(R.id.main_titleLayout);
			mTitleTextView = (TextView) mMainViewBaseLayout.findViewById(R.id.main_view_title_view);
			mContentLayout =(LinearLayout)mMainViewBaseLayout.findViewById(R.id.main_view_base_content);
			// This three-argument addView is not overridden, so the layout goes into the frame,
			// and index 0 keeps it beneath the progress view.
			addView(mMainViewBaseLayout,0, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// load runs after mContentLayout is set, so subclasses may add views there, and the
			// progress view hides only once load returns.
			load();
			hideFullProcess();
		}
	}
	
	public void setTitleLayoutVisiable(int visibility){
		mTitleLayout.setVisibility(visibility);
		// The title text view is removed and nulled, so setTitle must not be called after this.
		mMainViewBaseLayout.removeView(mTitleTextView);
		mTitleTextView = null;
	}
	
	public void setTitle(int resID){
		mTitleTextView.setText(resID);
	}
	
	
	/**
	 * Both overrides send children to the content layout, so they need init to have run first.
	 */
	@Override
	public void addView(View view) {
		 mContentLayout.addView(view);
	}
	
	public void addView(View view,
				FrameLayout.LayoutParams params) {
		 mContentLayout.addView(view, params);
	}
	
	public void hideFullProcess() { 
		mFulProgressView.setVisibility(View.GONE);
	}
	
	public void showFullProcess(){ 
		mFulProgressView.setVisibility(View.VISIBLE); 
	}
	
	public void onPageSelected() {
		if(!mFirstPageSelected) {
			mFirstPageSelected = true;
			onFirstPageSelected();
		}
	}
	
	public void onPageSelectedScrollEnd() {
		if(!mFirstPageSelectedScrollEnd) {
			mFirstPageSelectedScrollEnd = true;
			// init ignores repeat calls, so a page that already ran it still gets only its hook
			// here.
			init();
			onFirstPageSelectedScrollEnd();
		}
	}
	public void onFirstPageSelectedScrollEnd(){
		
	}

	/**
	 * Brings the page's list back to the top. Pages without a list do nothing.
	 */
	public void scrollToTop() {
	}
	
	public void onFirstPageSelected(){
		
	}
 

	
	public SQLiteDataProvider getDb(){
		return WuLiaoApplication.getDatabase();
	}
	public API getApi(){
		return WuLiaoApplication.getAPI();
	}
	public SharedPreferencesProvider getPreferences() {
		return WuLiaoApplication.getSharedPreferences();
	}
	
	public ImageManager getImageManager(){
		return WuLiaoApplication.getImageManager();
	}
     
    
    public Resources getThemeResources(){
    	return WuLiaoApplication.getThemeResources();
    }
    
	protected abstract void load();
	
	/**
	 * Reports the login state. With ifNotToLogin set and no login, it also opens the login screen
	 * and still returns false.
	 */
	public boolean checkIsLogined(boolean ifNotToLogin) {
		boolean islogined = getApi().isLogined();
		if(!islogined && ifNotToLogin) {
			UIUtils.show(getContext() , AccountLoginActivity.class);
		}
		return islogined;
	}
	
	public void onResume(){
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
}
