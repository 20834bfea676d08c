/*
 * Main-page view that hosts a WanListView and acts as its data source. Refresh and load-more both
 * call getWanPublicTimeline, differing only in New versus More status, and cache reads and writes
 * go to the database. The dataType argument is ignored throughout.
 */
package com.tortavex.wuliao.ui.widget;

import android.view.View;
import android.widget.FrameLayout;

import com.tortavex.wuliao.model.WanInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;

import java.util.ArrayList;

public class WanMain extends MainBaseView implements
		DataHandler<WanInfo> {

	private WanListView mWanListView;

	public WanMain(MainViewHostHandler hostHandler) {
		super(hostHandler);
	}

	@Override
	public void onFirstPageSelectedScrollEnd() {

	}

	@Override
	public void pullToRefresh(int dataType, Paging paging,
			CustomModelHttpResponseHandler<WanInfo[]> requestListener) {
		getApi().getWanPublicTimeline(API.DataGetStatus.New, paging, requestListener);
	}

	@Override
	public void loadMore(int dataType, Paging paging,
			CustomModelHttpResponseHandler<WanInfo[]> requestListener) {
		getApi().getWanPublicTimeline(API.DataGetStatus.More, paging, requestListener);
	}

	@Override
	public ArrayList<WanInfo> loadLocal(int dataType) {
		return getDb().getWanInfos();
	}

	@Override
	public void save(int dataType, WanInfo[] dataList) {
		getDb().saveWanInfo(dataList);
	}

	@Override
	public void scrollToTop() {
		// scrollToTop can be called before load() has built the list, hence the null check.
		if (mWanListView != null) {
			mWanListView.scrollToTop();
		}
	}

	@Override
	protected void load() {		
		setTitleLayoutVisiable(View.GONE);
		loadData();
	}

	/**
	 * The type and handler must be set before initData, because initData reads the cache through
	 * this object and then starts a refresh.
	 */
	private void loadData() {
		mWanListView = new WanListView(getContext());
		mWanListView.setDataType(1);
		mWanListView.setDataHandler(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		addView(mWanListView, layoutParams);
		mWanListView.initData();
	}
}
