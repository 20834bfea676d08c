/*
 * Callbacks a main page uses to reach its host: the activity, a full-screen progress display with
 * an optional message, and switching pages by index.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.Activity;

public interface MainViewHostHandler {
	public void showFullProgress();
	
	public void showFullProgress(String progressMsg);
	
    public void hideFullProgress();
    
    public void selectePage(int index);
    
    public void selectePageFast(int index);
    
	public Activity getActivity();
}
