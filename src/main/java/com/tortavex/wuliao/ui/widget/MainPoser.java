/*
 * A main page listing PoserInfo items, one list view per data type, and serving as their
 * DataHandler. load hides the title and opens type 1. Switching types hides the current list and
 * shows the target, creating it on first use. The lists call back to fetch a fresh page or more,
 * read the cache and save results, and only type 1 has a database cache.
 */
package com.tortavex.wuliao.ui.widget;

import android.view.View;
import android.widget.FrameLayout;

import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;

import java.util.ArrayList;

public class MainPoser extends MainBaseView implements DataHandler<PoserInfo>{
	
	private int mDataType = 0;

	private PoserListView[] mPoserListViews = new PoserListView[3];
	
	public MainPoser(MainViewHostHandler mainViewHostHandler) {
		super(mainViewHostHandler);
	}

	@Override
	protected void load() {
		setTitleLayoutVisiable(View.GONE);
		loadData(1);
	}
	
	private void loadData(int dataType) {
		// Unlike the Disuo page, asking again for the already open type does nothing here.
		if(mDataType != dataType || mPoserListViews[dataType] == null) {
			if(mPoserListViews[mDataType] != null) {
				hideListViewsByAnimation(mDataType);
			}
			if(mPoserListViews[dataType] == null) {
				mPoserListViews[dataType] = new PoserListView(getContext());
				mPoserListViews[dataType].setDataType(dataType);
				mPoserListViews[dataType].setDataHandler(this);
				// A new list starts GONE and is made visible by the show step below, the same path
				// an existing list takes.
				mPoserListViews[dataType].setVisibility(View.GONE);
				LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				addView(mPoserListViews[dataType], layoutParams);
				mPoserListViews[dataType].initData();
			}
			showListViewsByAnimation(dataType);
			mDataType = dataType;
		}
	}
	
	
	/**
	 * Both helpers set visibility directly, and no animation runs.
	 */
	private void showListViewsByAnimation(int id) { 
		mPoserListViews[id].setVisibility(View.VISIBLE);
	}
	
	private void hideListViewsByAnimation(int id) {
		mPoserListViews[id].setVisibility(View.GONE);
	}
	
	@Override
	public void scrollToTop() {
		if (mPoserListViews[mDataType] != null) {
			mPoserListViews[mDataType].scrollToTop();
		}
	}

	@Override
	public void onFirstPageSelectedScrollEnd(){
		
	}

	@Override
	public void pullToRefresh(int dataType, Paging paging, CustomModelHttpResponseHandler<PoserInfo[]> requestListener) {
		if(dataType == 1) {
			getApi().getPoserPublicTimeline(API.DataGetStatus.New, paging, requestListener);
		} else if(dataType == 2) {
			// Hot lists use one request for refresh and for more, and the paging object carries
			// the difference.
			getApi().getPoserPublicHot(paging, requestListener);
		}
	}

	@Override
	public void loadMore(int dataType, Paging paging, CustomModelHttpResponseHandler<PoserInfo[]> requestListener) {
		if(dataType == 1) {
			getApi().getPoserPublicTimeline(API.DataGetStatus.More, paging, requestListener);
		} else if(dataType == 2) {
			getApi().getPoserPublicHot(paging, requestListener);
		}
	}

	@Override
	public ArrayList<PoserInfo> loadLocal(int dataType) {
		if(dataType == 1) {
			return getDb().getPoserInfos();
		}
		// Only type 1 has a local cache, and other types return null.
		return null;
	}

	@Override
	public void save(int dataType, PoserInfo[] datas) {
		if(dataType == 1) {
			getDb().savePoserInfo(datas);
		}
	}

	@Override
	public boolean checkIsLogined(boolean ifNotToLogin){
	    return super.checkIsLogined(ifNotToLogin); 
	}
}
