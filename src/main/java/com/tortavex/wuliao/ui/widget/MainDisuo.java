/*
 * A main page that shows list views of DisuoInfo items, one per data type, and acts as their
 * DataHandler. load hides the title and opens type 1. Each list then calls back here to refresh,
 * page further, read the local cache and save results. Type 1 is a timeline cached in the
 * database, while type 2 is a hot list fetched only from the network.
 */
package com.tortavex.wuliao.ui.widget;

import android.view.View;
import android.widget.FrameLayout;

import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;

import java.util.ArrayList;

public class MainDisuo extends MainBaseView implements DataHandler<DisuoInfo>{
	
	private int mDataType = 0;
	
	/**
	 * Indexed by data type. A slot stays null until that type is first opened.
	 */
	private DisuoListView[] mDisuoListViews = new DisuoListView[3];
	
	public MainDisuo(MainViewHostHandler mainViewHostHandler ) {
		super(mainViewHostHandler);
	}

	@Override
	public void scrollToTop() {
		if (mDisuoListViews[mDataType] != null) {
			mDisuoListViews[mDataType].scrollToTop();
		}
	}

	@Override
	protected void load() {
		setTitleLayoutVisiable(View.GONE);
		loadData(1);
	}
	
	private void loadData(int dataType) {
		// First call: mDataType is 0 and slot 1 is empty, so nothing is hidden, a type 1 list is
		// created and added, and mDataType becomes 1. Asking again for the open type refreshes it
		// instead.
		if(mDataType != dataType || mDisuoListViews[dataType] == null) {
			if(mDisuoListViews[mDataType] != null) {
				mDisuoListViews[mDataType].setVisibility(View.GONE);
			}
			if(mDisuoListViews[dataType] == null) {
				mDisuoListViews[dataType] = new DisuoListView(getContext());
				mDisuoListViews[dataType].setDataType(dataType);
				mDisuoListViews[dataType].setDataHandler(this);
				addView(mDisuoListViews[dataType], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				mDisuoListViews[dataType].initData();
			} else {
				mDisuoListViews[dataType].setVisibility(View.VISIBLE);
			}
			mDataType = dataType;
		} else {
			
			mDisuoListViews[dataType].pullToRefresh();
		}
	}
	
	@Override
	public void onFirstPageSelectedScrollEnd(){
		
	}

	@Override
	public void pullToRefresh(int dataType, Paging paging, CustomModelHttpResponseHandler<DisuoInfo[]> requestListener) {
		if(dataType == 1) {
			getApi().getDisoupicPublicTimeline(API.DataGetStatus.New, paging, requestListener);
		} else if(dataType == 2) {
			// The hot list uses the same request for refresh and for more, and only the paging
			// differs.
			getApi().getDisoupicPublicHot(paging, requestListener);
		}
	}

	@Override
	public void loadMore(int dataType, Paging paging, CustomModelHttpResponseHandler<DisuoInfo[]> requestListener) {
		if(dataType == 1) {
			getApi().getDisoupicPublicTimeline(API.DataGetStatus.More, paging, requestListener);
		} else if(dataType == 2) {
			getApi().getDisoupicPublicHot(paging, requestListener);
		}
	}

	@Override
	public ArrayList<DisuoInfo> loadLocal(int dataType) {
		if(dataType == 1) {
			return getDb().getDisuoInfos();
		}
		// Types other than 1 have no local cache and return null.
		return null;
	}

	@Override
	public void save(int dataType, DisuoInfo[] datas) {
		if(dataType == 1) {
			getDb().saveDisuoInfo(datas);
		}
	}
	
	@Override
	 public boolean checkIsLogined(boolean ifNotToLogin){
	    return super.checkIsLogined(ifNotToLogin); 
	 }	
	 
}
