/*
 * Pull-to-refresh grid of DisuoInfo thumbnails. initData binds the items stored locally by the
 * DataHandler and then starts a refresh. refreshList and beginLoadMore send paged requests whose
 * responses are filtered against dataList by id and passed to BindData, which puts refresh results
 * in front and appends load-more results as PuzzleView tiles in a PuzzleLayout. One mDataIsLoading
 * flag is shared by both request kinds, so only one runs at a time, and each handler's success and
 * failure paths clear it. Tiles carry their entity as tag; tapping one opens DetailDisuoActivity
 * with this view as the callback for update and onDataCallBack.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.Size;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 低俗图
 */
public class DisuoListView extends LinearLayout implements
		DataSourceHandler<DisuoInfo> {

	/**
	 * Refresh results are inserted at the front and load-more results at the back.
	 */
	public ArrayList<DisuoInfo> dataList = new ArrayList<DisuoInfo>();
	private PullToRefresh mPullToRefresh;
	private PuzzleLayout mPuzzleLayout;
	/**
	 * Passed to every DataHandler call; the value 1 also turns on the refresh toasts.
	 */
	private int mDataType;
	private DataHandler<DisuoInfo> mDataHandler;
	long time = System.currentTimeMillis();
	// 绑定滚动条
	private CustomScrollView.ScrollChangedListener scrollChangedListener = new CustomScrollView.ScrollChangedListener() {

		@Override
		public void onScrollVerticalFull(int y) {
			// Load-more starts when the reported y is -150 or more, e.g. -100 triggers it and -200
			// does not.
			if (y >= -150) {
				beginLoadMore();
			}
		}

		@Override
		public void onScrollStop(int x, int y) {

		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {

		}
	};

	// 初始化刷新
	private PullToRefresh.UpdateHandle mUpdateHandle = new PullToRefresh.UpdateHandle() {
		@Override
		public void onUpdate() {
			refreshList();
		}
	};
	/**
	 * Size of dataList after the last bind; initData loads only while this is 0.
	 */
	private int allDataCount = 0;
	/**
	 * Shared by refresh and load-more so that a second request is refused while one is in flight.
	 */
	private boolean mDataIsLoading = false;
	private CustomModelHttpResponseHandler<DisuoInfo[]> mPullToRefreshRequestListener = new CustomModelHttpResponseHandler<DisuoInfo[]>(
			new Runnable() {
				@Override
				public void run() {
					pullToRefresh();
				}
			}) {

		@Override
		public void onFailure(ErrorInfo e) {
			endPullToRefresh();
		}

		@Override
		public void onSuccess(DisuoInfo[] response) {
			// Ending the refresh first means the flag is cleared even if a later step throws,
			// since the catch swallows the exception.
			endPullToRefresh();
			try {
				if (response != null && response.length != 0) {
					List<DisuoInfo> getList = Arrays.asList(response);
					final ArrayList<DisuoInfo> getEntities = new ArrayList<DisuoInfo>();

					for (DisuoInfo entity : getList) {

						// Items already listed are dropped by id, so only new ones are saved and
						// bound.
						if (!hasEntity(entity.id)) {
							getEntities.add(entity);
						}
					}

					mDataHandler.save(mDataType, getEntities
							.toArray(new DisuoInfo[getEntities.size()]));

					BindData(getEntities, 0);
					// With a non-empty response, the count toast is shown only for data type 1.
					if (mDataType == 1) {
						if (getEntities.size() == 0) {
							UIUtils.showToast("没有更新的低俗图，休息一下吧");
						} else {
							UIUtils.showToast("更新了" + getEntities.size() + "条低俗图");
						}
					}
				} else {
					UIUtils.showToast("没有更新的低俗图，休息一下吧");
				}
			} catch (Exception e) {
			}
		}

		@Override
		public android.content.Context getContext() {
			return DisuoListView.this.getContext();
		}
	};

	@Override
	public void onDataCallBack(int index, DisuoInfo data) {
		// Scrolls the grid to the tile of the entity at the given index; the passed data is not
		// used.
		scrollToEntity(getData(index));
	}

	private void scrollToEntity(DisuoInfo entity) {
		PuzzleView puzzleView = mPuzzleLayout.getViewbyTag(entity);
		if (puzzleView != null) {
			mPuzzleLayout.scrollTo(0, puzzleView.getRect().top);
		}
	}

	@Override
	public void update(DisuoInfo data) {
		updateEntity(data);
	}

	private void updateEntity(DisuoInfo entity) {
		// The detail may have replaced its entity with the server's copy, so the tile is found
		// through the listed entity with the same id.
		for (DisuoInfo listed : dataList) {
			if (listed.id == entity.id) {
				PuzzleView puzzleView = mPuzzleLayout.getViewbyTag(listed);
				if (puzzleView != null) {
					// The tile's tip shows the digg count from the incoming entity, not from the
					// listed copy.
					puzzleView.setTips("" + entity.getDigg());
					puzzleView.invalidate();
				}
			}
		}
	}

	/**
	 * 初始化页面
	 * 
	 * @param context
	 */
	public DisuoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	/**
	 * 初始化页面
	 * 
	 * @param context
	 */
	public DisuoListView(Context context) {
		super(context);
		initUI(context);
	}

	/**
	 * 初始化页面
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void initUI(Context context) {
		mPuzzleLayout = new PuzzleLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The grid gets a 10-pixel margin on the left, top and right, and none at the bottom.
		params.setMargins(10, 10, 10, 0);
		mPullToRefresh = new PullToRefresh(context);
		mPullToRefresh.addView(mPuzzleLayout, 1, params);
		mPullToRefresh.setUpdateHandle(mUpdateHandle);
		addView(mPullToRefresh, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Scroll events drive load-more through scrollChangedListener.
		mPuzzleLayout.setScrollChangedListener(scrollChangedListener);
		mPuzzleLayout
				.setOnPuzzleClickListener(new PuzzleLayout.OnPuzzleClickListener() {

					@Override
					public void onClick(PuzzleView puzzleView) {
						// Each tile's tag is the DisuoInfo set in BindData.
						DisuoInfo entity = (DisuoInfo) puzzleView.tag;
						DetailDisuoActivity.show(getContext(), DisuoListView.this, entity.id, false);
					}

				});
	}

	/**
	 * 设置数据绑定类
	 * 
	 * @param dataHandler
	 */
	public void setDataHandler(DataHandler<DisuoInfo> dataHandler) {
		mDataHandler = dataHandler;
	}

	/**
	 * 绑定类型
	 * 
	 * @param dataType
	 */
	public void setDataType(int dataType) {
		mDataType = dataType;
	}

	/**
	 * 绑定数据
	 * 
	 * @param argDataList
	 * @param pos
	 */
	private void BindData(List<DisuoInfo> argDataList, final int pos) {
		// A null or empty batch changes nothing, including allDataCount.
		if (argDataList != null && argDataList.size() != 0) {
			if (pos == 0) {
				// A front batch of 25 or more replaces everything: e.g. 30 new items clear the old
				// list and tiles, while 10 new items are put in front of them.
				if(argDataList.size() >= 25){
					dataList.clear();
					mPuzzleLayout.clearAllPuzzleViews();
				}
				dataList.addAll(0, argDataList);
			} else {
				dataList.addAll(argDataList);
			}

			for (int k = 0; k <= argDataList.size() - 1; k++) {
				// For a front batch the loop walks backwards and inserts each tile at 0, so batch
				// [a,b,c] inserts c, then b, then a and ends as a,b,c in order.
				int index = pos == 0 ? argDataList.size() - 1 - k : k;
				DisuoInfo entity = argDataList.get(index);
				Size size = getImageSize(entity.thumbnail);
				// An entity with no size from its thumbnail URL stays in dataList but gets no
				// tile.
				if (size.isEmpty())
					continue;

				PuzzleView puzzleView = new PuzzleView(ImageUtil.getThumbnailImageUrl(entity.thumbnail,"h"),
						size.width, size.height);
				puzzleView.tag = entity;
				puzzleView.setTips(entity.getDigg() + "");
				if (pos == 0) {
					mPuzzleLayout.add(0, puzzleView);
				} else {
					mPuzzleLayout.add(puzzleView);
				}
			}
			// Layout is recomputed once per batch rather than once per tile.
			mPuzzleLayout.viewsChanged();
			allDataCount = dataList.size();
		}
	}

	/**
	 * 获取图片Size
	 * 
	 * @param thumbnail
	 * @return
	 */
	private Size getImageSize(String thumbnail) {

		return ImageUtil.getSize(thumbnail);
	}

	public void pullToRefresh() {
		mPullToRefresh.update();
	}

	public void initData() {
		// Runs only while nothing is bound, so repeated calls do not reload or refresh.
		if (allDataCount <= 0) {
			ArrayList<DisuoInfo> dataList = mDataHandler.loadLocal(mDataType);
			BindData(dataList, 0);
			// get newest list
			pullToRefresh();
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshList() {
		// A refresh while any request is loading is refused and the pull indicator is closed.
		if (mDataIsLoading) {
			UIUtils.showToast("正在加载数据,请稍等");
			mPullToRefresh.endUpdate(500);
		} else {
			mDataIsLoading = true;

			Paging paging = new Paging();
			// Bounds come from the timeLine of the first and last listed items; an empty list
			// sends a default Paging.
			if (dataList.size() > 0) {
				paging.setEndId(dataList.get(0).timeLine);
				paging.setMaxId(dataList.get(dataList.size() - 1).timeLine);
			}

			mDataHandler.pullToRefresh(mDataType, paging,
					mPullToRefreshRequestListener);
		}
	}

	/**
	 * 刷新完成
	 */
	private void endPullToRefresh() {
		mPullToRefresh.endUpdate(true);
		mDataIsLoading = false;
	}

	/**
	 * Check this data is already allExist
	 * 
	 * @param id
	 * @return
	 */
	private boolean hasEntity(long id) {
		// Linear scan over dataList, once per incoming item.
		for (DisuoInfo entity : dataList) {
			if (entity.id == id)
				return true;
		}

		return false;
	}

	/**
	 * 加载更多
	 */
	CustomModelHttpResponseHandler<DisuoInfo[]> mLoadMoreRequestListener = new CustomModelHttpResponseHandler<DisuoInfo[]>(
			new Runnable() {
				@Override
				public void run() {
					beginLoadMore();
				}
			}) {

		@Override
		public Context getContext() {
			return DisuoListView.this.getContext();
		}

		@Override
		public void onSuccess(DisuoInfo[] response) {
			endLoadMore();
			if (response != null && response.length > 0) {
				List<DisuoInfo> getList = Arrays.asList(response);
				ArrayList<DisuoInfo> getEntities = new ArrayList<DisuoInfo>();

				for (DisuoInfo entity : getList) {

					if (!hasEntity(entity.id)) {
						getEntities.add(entity);
					}
				}
				// -1 selects the append branch of BindData.
				BindData(getEntities, -1);
			} else {
				UIUtils.showToast(R.string.data_no_more);
			}
		}

		@Override
		public void onFailure(ErrorInfo e) {
			endLoadMore();
		}
	};

	private void beginLoadMore() {
		if (!mDataIsLoading) {
			mDataIsLoading = true;

			Paging paging = new Paging();
			if (dataList.size() > 0) {
				paging.setEndId(dataList.get(0).timeLine);
				paging.setMaxId(dataList.get(dataList.size() - 1).timeLine);
				// Page is one past the full pages already held; if getCount returned 20, 40 listed
				// items would request page 3.
				paging.setPage(dataList.size() / paging.getCount() + 1);
			}
			mDataHandler.loadMore(mDataType, paging, mLoadMoreRequestListener);
			UIUtils.showToast("更多低俗图加载中");
		}
	}

	private void endLoadMore() {
		mDataIsLoading = false;
	}

	@Override
	public DisuoInfo getData(int index) {
		// Returns null for an empty list; otherwise the index must be in range.
		return dataList == null || dataList.size() == 0 ? null : dataList
				.get(index);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}
	
	public void scrollToTop(){
		mPuzzleLayout.scrollTo(0, 0);
	}
}
