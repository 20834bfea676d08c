/*
 * Shows WanInfo items in a list inside a pull-to-refresh container, while fetching and local
 * caching go through a DataHandler supplied by the host. A refresh request is anchored on the
 * first item and its new results go in at the top. A load-more request is anchored on the last
 * item and its results go at the bottom. Both response handlers drop items whose id is already in
 * dataList. setDataHandler must be called before initData or any refresh, load-more or item
 * action, since they all call mDataHandler. A tap opens the detail screen, and a long press opens
 * the show/share/like/favorite menu.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.WanInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.DetailWanActivity;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WanListView extends LinearLayout{

	private MoreListView         mListView = null;
	private WanAdapter         mWanAdapter = null;
	private PullToRefresh        mPullToRefresh;	
	
	/**
	 * Backing list read by the adapter, the click handlers and both response handlers; every
	 * change made to it in this class is followed by notifyDataSetChanged so the adapter's count
	 * stays in step.
	 */
	public ArrayList<WanInfo>    dataList = new ArrayList<WanInfo>();
	public WanListView (Context context) {
        super(context);
        initUI(context);
    }
	
    public WanListView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private DataHandler<WanInfo> mDataHandler ;
    /**
     * Passed unchanged to every DataHandler call; the value 1 also changes the end of a refresh
     * (see the refresh success handler). Defaults to 0.
     */
    private int mDataType = 0;
    
    public void setDataType (int dataType) {
    	mDataType = dataType;
    }
    
	public void setDataHandler (DataHandler<WanInfo> dataHandler) {
		this.mDataHandler = dataHandler;
	}
	
    /**
     * Builds the view tree: the MoreListView goes into the PullToRefresh container at child index
     * 1, and the container fills this layout. The refresh and load-more callbacks are wired here,
     * so they can fire before any data exists, but they still need mDataHandler.
     */
    private void initUI(Context context)
    {  	 
		mPullToRefresh = new PullToRefresh(context);
    	mListView      = new MoreListView(context);
    	
    	mListView.setHorizontalFadingEdgeEnabled(false);
    	mListView.setVerticalFadingEdgeEnabled(false);
    	mListView.setClickable(true);
    	mListView.setLongClickable(true);
    	mListView.setDividerHeight(20);
    	mListView.setBackgroundColor(Color.argb(0, 0, 0, 0));    	
    	mListView.setDivider(null);    	
    	mListView.setCacheColorHint(Color.TRANSPARENT);
     
    	mListView.setMoreLoadHandler(mMoreLoadHandle);
    	mListView.setAutoMoreLoad(true);   	
    	mListView.setOnItemClickListener(mListViewOnItemClickListener);    	
    	mListView.setOnItemLongClickListener(mListViewOnItemLongClickListener);
    	mListView.setScrollingCacheEnabled(true);
    	
    	LinearLayout.LayoutParams listViewlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mPullToRefresh.addView(mListView, 1, listViewlayoutParams); 		
		mPullToRefresh.setUpdateHandle(mUpdateHandle);		
		addView(mPullToRefresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mWanAdapter = new WanAdapter(context);
		mListView.setAdapter(mWanAdapter);
    }
    
    /**
     * The index check ignores positions past the end of dataList, so only real items open the
     * detail screen; this list view is passed along with the index.
     */
    private void showDetail(int index, boolean openComment) {
		if (index < dataList.size()) {
			DetailWanActivity.show (getContext(), this, index, openComment);
		}
	}
    
    /**
     * Selecting the second-to-last item also starts a load-more early: with 20 items,
     * setSelection(18) triggers it and setSelection(19) does not.
     */
    public void setSelection (int index) {
    	mListView.setSelection(index);
    	if (index == dataList.size() - 2) {
    		beginLoadMore();
    	}
    }
    
    private void showDetail (int index) {
    	showDetail(index, false); 
    }
    
    private ItemLongClickAction.ItemLongClickActionHandler mItemLongClickActionHandler;
    
	/**
	 * The action handler is built once on first use and reused; each callback receives the index
	 * again and reads dataList at that moment. Share, like and favorite each call
	 * mDataHandler.checkIsLogined(true) first and send nothing if it returns false.
	 */
	private void doActions (int selectedIndex) {
		if (selectedIndex < dataList.size()) {		
		
			if (mItemLongClickActionHandler == null) {
				mItemLongClickActionHandler = new ItemLongClickAction.ItemLongClickActionHandler() {
					
					@Override
					public void show(int selectedIndex) {
						showDetail(selectedIndex);	
						
					}
					
					
					@Override
					public void share(int selectedIndex) {
						if (mDataHandler.checkIsLogined(true)) {
							WanInfo entity = dataList.get(selectedIndex);
							ShareDialog.show(getContext(), API.DataType.Wan, entity.id, new CustomModelHttpResponseHandler<CountJsonDTO> () {
								@Override
								public void onSuccess(CountJsonDTO model) {
									UIUtils.showToast("分享成功");
								}
							});
						}
					}

					@Override
					public void like(int selectedIndex) {
						if (mDataHandler.checkIsLogined(true)) {
							WanInfo entity = dataList.get(selectedIndex);
							WuLiaoApplication.getAPI().like (entity.id, 1, API.DataType.Wan, new CustomModelHttpResponseHandler<CountJsonDTO>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
								@Override
								public void onSuccess(CountJsonDTO model) {
									// A positive count means the like was recorded, and above 1
									// the toast also mentions the others, so a count of 3 reports
									// 2 more people. A null model or a count of 0 or less shows
									// the already-liked message.
									if (model != null && model.count > 0) {
										UIUtils.showToast("支持成功" + 
											(model.count > 1 ? (",还有" + (model.count - 1) + "人也支持这条玩一下") : ""));
									} else {
										UIUtils.showToast("您已支持过这条玩一下");
									}										
								}
							});
						}
					}

					@Override
					public void favorite(int selectedIndex) {
						if (mDataHandler.checkIsLogined(true)) {
							WanInfo entity = dataList.get(selectedIndex);
							WuLiaoApplication.getAPI().favorite (API.DataType.Wan, entity.id, new CustomModelHttpResponseHandler<CountJsonDTO>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
								@Override
								public void onSuccess(CountJsonDTO model) {
									// Same count rule as like: a count of 2 mentions 1 other
									// person who favorited it.
									if (model != null && model.count > 0) {
										UIUtils.showToast("收藏成功" + 
											(model.count > 1 ? (",还有" + (model.count - 1) + "人也收藏了这条破事") : ""));
									} else {
										UIUtils.showToast("您已收藏过这条破事啦");
									}										
								}
							});
						}
					}									
				};
			}
			
			ItemLongClickAction.show(getContext(), null, selectedIndex, mItemLongClickActionHandler);
		}			
	}    
    
    private AdapterView.OnItemLongClickListener mListViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			doActions(position);
			// Consumed, so that lifting the finger does not also open the detail over the dialog.
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showDetail(position);			
		}
	};
	
		
    /**
     * scroll to top;
     */
    public void scrollToTop() {
    	// scrollTo only resets the view's scroll offset; setSelection is what moves the list back
    	// to the first row.
    	mListView.scrollTo(0, 0);
    	mListView.setSelection(0);
    }
    
    public void pullToRefresh () {
    	mPullToRefresh.update();
    }
    
    public void initData () {
    	initData(false);
    }
    
    /**
     * Runs only when forced or when the list is empty. Cached items take the place of the items
     * shown first, then a network refresh is always started.
     */
    public void initData (boolean forceLoad) {
    	// forceLoad reloads even when items are already shown. The cache replaces dataList only
    	// when it is non-empty, so an empty cache keeps the current items, and a refresh is
    	// requested in both cases.
    	if (forceLoad|| (dataList.size()==0)) {
    		ArrayList<WanInfo> _dataList = mDataHandler.loadLocal(mDataType);
    		if (_dataList != null && _dataList.size() > 0) {
    			dataList.clear();
    			dataList.addAll(_dataList);
    			// Saving and restoring the list state around the adapter update keeps the scroll
    			// position instead of letting it jump.
    			Parcelable state=mListView. onSaveInstanceState();
                mWanAdapter.notifyDataSetChanged();
                mListView.onRestoreInstanceState(state);
    		}
    		mListView.showMoreView(dataList.size() > 0);
    		pullToRefresh ();
    	}
    }
    
    //the refresh list handle
    private PullToRefresh.UpdateHandle mUpdateHandle = new PullToRefresh.UpdateHandle() 
    {
		@Override
		public void onUpdate() 
		{
			refreshList();
		}
	};
	
	//the more load handle
	private MoreListView.MoreLoadHandle mMoreLoadHandle = new MoreListView.MoreLoadHandle() {
		@Override
		public void onMoreLoad()
		{
			beginLoadMore ();
		}
	};
	
	/**
	 * A refresh is refused with a toast while load-more is running, and the refresh indicator is
	 * closed; beginLoadMore makes the reverse check, so each request waits for the other.
	 */
	private void refreshList( )
    {
		if (mListView.isLoadingMore()) {
			UIUtils.showToast("正在加载数据,请稍等");
			mPullToRefresh.endUpdate(500);
		} else {		
				Paging paging = new Paging ();
	    		// The request is anchored at the first item's time_line; an empty list sends a
	    		// default Paging.
	    		if (dataList.size() > 0) {
	    			paging.setEndId(dataList.get(0).time_line);
	    		}  		
	    		
	    		mDataHandler.pullToRefresh(mDataType, paging, mPullToRefreshRequestListener);
	      }
    }
	
	private void endPullToRefresh() {
		mPullToRefresh.endUpdate(true);
	}
	
	
	/**
	 * Response handler for refresh. The Runnable given to the base class calls pullToRefresh again
	 * when the base class runs it, and processModelBody passes the raw body through
	 * processWanInfoBody.
	 */
	CustomModelHttpResponseHandler<WanInfo[]> mPullToRefreshRequestListener = new CustomModelHttpResponseHandler<WanInfo[]> (new Runnable () {
		@Override
		public void run() {
			pullToRefresh ();
		}
	}) {
		
		@Override
		public String processModelBody(String body) {
			return processWanInfoBody (body);
		}
		
		@Override
		public void onSuccess(WanInfo[] response) {	
			// The indicator is closed first on success and on failure, so it never stays open
			// after a response.
			endPullToRefresh();
			if (response == null || response.length == 0) {
				UIUtils.showToast("小编原创很艰辛，玩一下每天只更新一篇哦");
			} else {
				// Only items whose id is not yet in dataList are kept, and only these are written
				// to the local store.
				List<WanInfo> getList = Arrays.asList(response);
				ArrayList<WanInfo> getEntities = new ArrayList<WanInfo>();
				for (WanInfo wanInfo : getList) {
					if (!hasEntity(wanInfo.id)) {
						getEntities.add(wanInfo);
					}
				}
				
				mDataHandler.save(mDataType, getEntities.toArray(new WanInfo[getEntities.size()]));
				
				// 25 or more new items replace the list instead of being stacked on top: 30 new
				// items leave exactly those 30, while 3 new items go in front of the existing
				// ones.
				if (getEntities.size() >= 25) {
	    			dataList.clear();
				}
				
				dataList.addAll(0, getEntities);
				mListView.showMoreView(dataList.size() > 0);
				Parcelable state=mListView. onSaveInstanceState();
				mListView.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                mWanAdapter.notifyDataSetChanged();
                //not refresh the position if the data is updated and no more data.
                if (mDataType != 1 || getEntities.size() != 0) {
                	mListView.onRestoreInstanceState(state);
                } else {
                	UIUtils.showToast("小编原创很艰辛，玩一下每天只更新一篇哦");
                }
			}				
		}

		@Override
		public void onFailure(ErrorInfo error) {
			endPullToRefresh();
		}

		@Override
		public Context getContext() {
			return WanListView.this.getContext();
		}	
	};
		
	/**
	 * Load-more counterpart: new items are deduplicated by id and appended at the end, but unlike
	 * refresh they are not saved to the local store. An empty response only shows the no-more-data
	 * toast.
	 */
	CustomModelHttpResponseHandler<WanInfo[]> mLoadMoreRequestListener = new CustomModelHttpResponseHandler<WanInfo[]> (new Runnable () {
		@Override
		public void run() {
			beginLoadMore ();
		}
	}) {
		@Override
		public String processModelBody(String body) {
			return processWanInfoBody (body);
		}
		
		@Override
		public Context getContext() {
			return WanListView.this.getContext();
		}		
		
		@Override
		public void onFailure(ErrorInfo error) {
			endLoadMore();
		}
		
		@Override
		public void onSuccess(WanInfo[] response) {	
			endLoadMore();
			if (response == null || response.length == 0) {
				UIUtils.showToast(R.string.data_no_more);
			} else {
				List<WanInfo> getList = Arrays.asList(response);
				ArrayList<WanInfo> getEntities = new ArrayList<WanInfo>();
				for (WanInfo wanInfo : getList) {
					if (!hasEntity(wanInfo.id)) {
						getEntities.add(wanInfo);
					}
				}

    			dataList.addAll(getEntities);
				mListView.showMoreView(dataList.size() > 0);
				
				Parcelable state=mListView. onSaveInstanceState();
				mListView.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                mWanAdapter.notifyDataSetChanged();
                mListView.onRestoreInstanceState(state);
			}				
		}			
	};
	
	/**
	 * Linear scan by id, so deduplicating a batch of m items against n existing ones takes up to m
	 * times n comparisons.
	 */
	private boolean hasEntity (long id) {
		for (WanInfo wanInfo : dataList) {
			if (wanInfo.id == id) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Drops the first 8 characters and the last one. A body of exactly 9 characters gives an empty
	 * string, and any exception, such as a null body or one shorter than 9 characters, is
	 * swallowed and also gives an empty string.
	 */
	public String processWanInfoBody (String body) {		
		String processBody = "";
		try {
			processBody = body.substring(8, body.length() - 1);
		} catch (Exception e){}
		return processBody;
	}
	
	private void beginLoadMore () {
		// While a refresh is running, the load-more indicator is closed and no request is sent.
		if (mPullToRefresh.isUpdateing()) {
			mListView.endMoreLoad();
		} else {
			Paging paging = new Paging ();
			int size = dataList.size();
    		if (size > 0) {
    			// The last item's time_line is the max id, and the page follows from the item
    			// count by integer division: with 45 items and a getCount() of 20, page = 45 / 20
    			// + 1 = 3.
    			paging.setMaxId(dataList.get(size - 1).time_line);
    			paging.setPage(size / paging.getCount() + 1);
    		}
    		mDataHandler.loadMore(mDataType, paging, mLoadMoreRequestListener);
		}
	}
	
	private void endLoadMore () {
		mListView.endMoreLoad();
	}
	
	/**
	 * Holds a row's child views so reused rows skip findViewById; theme colors are applied only
	 * when a holder is created, not on each bind.
	 */
	class ViewHost {
		ImageView wanItemImage;
		TextView wanItemTitle;
		TextView wanItemPostDate;
		
		public ViewHost(View convertView) {
			wanItemImage = (ImageView) convertView
					.findViewById(R.id.wan_item_image);
			wanItemTitle = (TextView) convertView
					.findViewById(R.id.tv_wan_list_item_title);
			wanItemPostDate = (TextView) convertView
					.findViewById(R.id.tv_wan_list_item_postdate);
			setTheme();
		}
		
		private void setTheme() {
			Resources currentTheme = WuLiaoApplication.getThemeResources();
			wanItemTitle.setTextColor(currentTheme
					.getColor(R.color.model_title));
			wanItemPostDate.setTextColor(currentTheme
					.getColor(R.color.model_datetime));
		}
	}
	
	/**
	 * Reads dataList directly, so its count is whatever the list holds when asked; the
	 * constructor's context is unused and getItemId returns the position, not the WanInfo id.
	 */
	public class WanAdapter extends BaseAdapter {
		public WanAdapter(Context ctxt) {
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public WanInfo getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHost holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.wan_list_item, null);
				holder = new ViewHost(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHost) convertView.getTag();
			}

			WanInfo model = getItem(position);
			// The placeholder is set on every bind so a reused row does not keep the previous
			// item's image; a thumbnail load starts only for a non-null, non-empty thumbnail.
			holder.wanItemImage.setImageResource(R.drawable.image_loading_preview);
			if (model.thumbnail != null && model.thumbnail.length() != 0) {
				WuLiaoApplication.getImageManager().loadImage (ImageUtil.getThumbnailImageUrl(model.thumbnail, "h"), holder.wanItemImage);
			}
			holder.wanItemTitle.setText(model.title);
			holder.wanItemPostDate.setText(StringUtils.formatDateSimple(model.post_date));
			return convertView;
		}
	}
}
