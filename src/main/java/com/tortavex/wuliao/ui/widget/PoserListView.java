/*
 * A vertical LinearLayout that shows PoserInfo entries in a MoreListView inside a PullToRefresh
 * container, and keeps the entries in the public dataList, which the adapter reads directly. A
 * DataHandler, which must be set before use, supplies cached entries, network refreshes and
 * further pages, all keyed by mDataType. A pull refresh adds new entries at the top and saves
 * them. Reaching the list end loads more entries and appends them. Both paths drop entries whose
 * id is already present, and each path refuses to start while the other is running. Taps open a
 * detail screen, and long presses open an action dialog for showing, sharing, liking or
 * favoriting.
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
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.DetailPoserActivity;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoserListView extends LinearLayout {
	/**
	 * Entry order as shown in the list. The adapter, the click guards and the paging bounds all
	 * index this list, so changes to it must be followed by notifyDataSetChanged.
	 */
	public ArrayList<PoserInfo> dataList = new ArrayList<PoserInfo>();
	/**
	 * Dereferenced without a null check by initData, refreshList, beginLoadMore, both response
	 * listeners and the share, like and favorite actions.
	 */
	private DataHandler<PoserInfo> mDataHandler;
	private PoserAdapter mPoserAdapter;
	private PullToRefresh mPullToRefresh;
	private MoreListView mListView;
	/**
	 * Passed to every DataHandler call. When it is 1, a successful refresh also reports how many
	 * entries were new.
	 */
	private int mDataType = 0;
	/**
	 * Created on the first long press in doActions and reused afterwards.
	 */
	private ItemLongClickAction.ItemLongClickActionHandler mItemLongClickActionHandler;

	public PoserListView(Context context) {
		super(context);
		initUI(context);
	}

	public PoserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public void setDataType(int type) {
		mDataType = type;
	}

	public void setDataHandler(DataHandler<PoserInfo> dataHandler) {
		mDataHandler = dataHandler;
	}

	private void initUI(Context context) {

		// 下拉刷新
		mPullToRefresh = new PullToRefresh(context);
		mListView = new MoreListView(context);
		mListView.setHorizontalFadingEdgeEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setClickable(true);
		mListView.setLongClickable(true);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		// Auto loading is on, so the list itself calls beginLoadMore through this handler, without
		// a user action.
		mListView.setMoreLoadHandler(mMoreLoadHandle);
		mListView.setAutoMoreLoad(true);
		mListView.setOnItemClickListener(mListViewOnItemClickListener);
		mListView.setOnItemLongClickListener(mListViewOnItemLongClickListener);
		mListView.setScrollingCacheEnabled(true);

		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The list goes in at child index 1 of the pull-to-refresh container rather than being
		// appended.
		mPullToRefresh.addView(mListView, 1, layoutParams);
		mPullToRefresh.setUpdateHandle(mUpdateHandle);

		addView(mPullToRefresh, new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// The adapter holds no data of its own and reads dataList on every call.
		mPoserAdapter = new PoserAdapter(context);
		mListView.setAdapter(mPoserAdapter);
	}

	private PullToRefresh.UpdateHandle mUpdateHandle = new PullToRefresh.UpdateHandle() {
		@Override
		public void onUpdate() {
			refreshList();
		}
	};

	private MoreListView.MoreLoadHandle mMoreLoadHandle = new MoreListView.MoreLoadHandle() {
		@Override
		public void onMoreLoad() {
			beginLoadMore();
		}
	};

	private AdapterView.OnItemLongClickListener mListViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			doActions(position);
			// Consumed, so that lifting the finger does not also open the detail over the dialog.
			return true;
		}
	};

	private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showDetail(position);
		}
	};

	/**
	 * Positions at or past dataList.size(), for example a row beyond the entries, are ignored so
	 * the detail screen never gets an index that is out of range.
	 */
	private void showDetail(int position, boolean toComment) {
		if (position < dataList.size()) {
			DetailPoserActivity.show(getContext(), this, position, toComment);
		}
	}

	public void setSelection(int position) {
		mListView.setSelection(position);

		// Selecting the second-to-last entry starts a page load. For example, with 30 entries,
		// setSelection(28) loads more.
		if (position == dataList.size() - 2) {
			beginLoadMore();
		}
	}

	private void showDetail(int position) {
		showDetail(position, false);
	}

	/**
	 * 执行长按动作
	 */
	private void doActions(int position) {
		// The same bounds guard as showDetail. The actions below read dataList.get(position) when
		// they run, not when the dialog opens.
		if (position < dataList.size()) {
			if (mItemLongClickActionHandler == null) {
				mItemLongClickActionHandler = new ItemLongClickAction.ItemLongClickActionHandler() {
					@Override
					public void show(int position) {
						showDetail(position);
					}

					@Override
					public void share(int position) {
						// Shares only when the handler reports a logged-in user.
						if (mDataHandler.checkIsLogined(true)) {
							PoserInfo data = dataList.get(position);
							ShareDialog.show(getContext(), API.DataType.Poser,
									data.id,
									new CustomModelHttpResponseHandler<CountJsonDTO>() {
										@Override
										public void onSuccess(
												CountJsonDTO response) {
											UIUtils.showToast("分享成功");
										}
									});
						}
					}

					@Override
					public void like(int position) {
						if (mDataHandler.checkIsLogined(true)) {
							PoserInfo data = dataList.get(position);
							WuLiaoApplication
									.getAPI()
									.like(data.id,
											1,
											API.DataType.Poser,
											new CustomModelHttpResponseHandler<CountJsonDTO>(
													CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
												@Override
												public void onSuccess(
														CountJsonDTO response) {
													// For example, a count of 3 gives the success text
													// plus a note that 2 others also liked it. A null
													// response or a count of 0 shows the already-liked
													// message.
													if (response != null
															&& response.count > 0) {
														UIUtils.showToast("支持成功"
																+ (response.count > 1 ? ",还有"
																		+ (response.count - 1)
																		+ "人也支持这条破事"
																		: ""));
													} else {
														UIUtils.showToast("您已支持过这条破事啦");
													}
												}
											});
						}
					}

					@Override
					public void favorite(int position) {
						if (mDataHandler.checkIsLogined(true)) {
							PoserInfo data = dataList.get(position);
							WuLiaoApplication
									.getAPI()
									.favorite(
											API.DataType.Poser,
											data.id,
											new CustomModelHttpResponseHandler<CountJsonDTO>(
													CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
												@Override
												public void onSuccess(
														CountJsonDTO response) {
													// Follows the same count rule as like: a count above
													// 1 mentions count - 1 others, and otherwise the
													// already-favorited message is shown.
													if (response != null
															&& response.count > 0) {
														UIUtils.showToast("收藏成功"
																+ (response.count > 1 ? ",还有"
																		+ (response.count - 1)
																		+ "人也收藏了这条破事"
																		: ""));
													} else {
														UIUtils.showToast("您已收藏过这条破事啦");
													}
												}
											});
						}
					}
				};
			}
			ItemLongClickAction.show(getContext(), null, position,
					mItemLongClickActionHandler);
		}
	}

	/**
	 * 滚轴回到顶部
	 */
	public void scrollToTop() {
		// Resets the pixel scroll offset and then the selected row, so the list lands on entry 0.
		mListView.scrollTo(0, 0);
		mListView.setSelection(0);
	}

	/**
	 * 下拉刷新
	 */
	public void pullToRefresh() {
		mPullToRefresh.update();
	}

	/**
	 * 初始化列表
	 */
	public void initData() {
		initData(false);
	}

	/**
	 * 初始化列表
	 */
	public void initData(boolean forceReload) {
		// Cached entries are only read when the list is empty or a reload is forced, and then take
		// the place of the entries shown. Either way a network refresh follows.
		if (forceReload || dataList.size() == 0) {
			// Cached entries replace the current list only when the cache is non-empty. An empty
			// or null cache keeps whatever was shown.
			ArrayList<PoserInfo> _dataList = mDataHandler
					.loadLocal(mDataType);
			if (_dataList != null && _dataList.size() > 0) {
				dataList.clear();
				dataList.addAll(_dataList);
				// Saving the list state before the notify and restoring it after keeps the scroll
				// position across the data change.
				Parcelable state = mListView.onSaveInstanceState();
				mPoserAdapter.notifyDataSetChanged();
				mListView.onRestoreInstanceState(state);
			}
			// The more view is shown only while there are entries to page beyond.
			mListView.showMoreView(dataList.size() > 0);
			pullToRefresh();
		}
	}

	/**
	 * 列表下拉刷新
	 */
	private void refreshList() {
		// A refresh is refused while a page is loading, so the two requests never change dataList
		// at the same time.
		if (mListView.isLoadingMore()) {
			UIUtils.showToast("正在加载数据,请稍等");
			mPullToRefresh.endUpdate(500);
		} else {
			// With entries present, the end id is the first entry's timeLine and the max id is the
			// last entry's. An empty list sends a Paging with no bounds set.
			Paging paging = new Paging();
			if (dataList.size() > 0) {
				paging.setEndId(dataList.get(0).timeLine);
				paging.setMaxId(dataList.get(dataList.size() - 1).timeLine);
			}
			mDataHandler.pullToRefresh(mDataType, paging,
					mPullToRefreshRequestListener);
		}
	}

	/**
	 * 结束下拉刷新
	 */
	private void endPullToRefresh() {
		mPullToRefresh.endUpdate(true);
	}

	/**
	 * A linear scan by id, so filtering a response of m entries against n shown costs about n
	 * times m comparisons.
	 */
	private boolean hasEntity(long entityId) {
		for (PoserInfo data : dataList) {
			if (data.id == entityId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 下拉刷新的回调
	 */
	CustomModelHttpResponseHandler<PoserInfo[]> mPullToRefreshRequestListener = new CustomModelHttpResponseHandler<PoserInfo[]>(
			new Runnable() {
				@Override
				public void run() {
					pullToRefresh();
				}
			}) {
		@Override
		public void onFailure(ErrorInfo error) {
			endPullToRefresh();
		}

		@Override
		public void onSuccess(PoserInfo[] data) {
			endPullToRefresh();
			if (data != null && data.length != 0) {
				List<PoserInfo> getList = Arrays.asList(data);
				ArrayList<PoserInfo> getEntities = new ArrayList<PoserInfo>();
				for (PoserInfo getData : getList) {
					if (!hasEntity(getData.id)) {
						getEntities.add(getData);
					}
				}
				// Only entries that were not already shown are saved to the local cache.
				mDataHandler.save(mDataType, getEntities
						.toArray(new PoserInfo[getEntities.size()]));
				// A batch of 25 or more new entries replaces the list. For example, 30 shown plus
				// 25 new gives 25 entries, while 30 shown plus 24 new gives 54.
				if (getEntities.size() >= 25) {
					dataList.clear();
				}
				// New entries are inserted at index 0 in response order, above the existing ones.
				dataList.addAll(0, getEntities);
				mListView.showMoreView(dataList.size() > 0);
				Parcelable state = mListView.onSaveInstanceState();
				// The scroll state is reset to idle before the adapter is notified.
				mListView.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				mPoserAdapter.notifyDataSetChanged();
				// Only type 1 reports the number of new entries, and it returns early when none
				// are new.
				if(mDataType == 1){
					if (getEntities.size() == 0) {
						UIUtils.showToast("没有更新的破事儿，休息一下吧");
						return;
					}
					UIUtils.showToast("更新了" + getEntities.size() + "条破事儿");
				}
				mListView.onRestoreInstanceState(state);
			} else {
				// An empty or null response leaves dataList unchanged.
				UIUtils.showToast("没有更新的破事儿，休息一下吧");
			}
		}

		// Supplies the view's context to the response handler.
		@Override
		public Context getContext() {
			return PoserListView.this.getContext();
		}
	};

	private void beginLoadMore() {
		// A page load is refused during a refresh. endMoreLoad clears the list's loading state so
		// another load can start later.
		if (mPullToRefresh.isUpdateing()) {
			mListView.endMoreLoad();
		} else {
			Paging paging = new Paging();
			int dataListSize = dataList.size();
			if (dataListSize > 0) {
				paging.setEndId(dataList.get(0).timeLine);
				paging.setMaxId(dataList.get(dataListSize - 1).timeLine);
				// The page number is the number of pages already held plus one. For example, if
				// getCount() returns 20, then 40 entries request page 3 and 45 entries also
				// request page 3.
				paging.setPage(dataListSize / paging.getCount() + 1);
			}
			// Results arrive in mLoadMoreRequestListener, which appends them.
			mDataHandler.loadMore(mDataType, paging, mLoadMoreRequestListener);
		}
	}

	private void endLoadMore() {
		mListView.endMoreLoad();
	}

	/**
	 * 加载更多的回调
	 */
	CustomModelHttpResponseHandler<PoserInfo[]> mLoadMoreRequestListener = new CustomModelHttpResponseHandler<PoserInfo[]>(
			new Runnable() {
				@Override
				public void run() {
					beginLoadMore();
				}
			}) {
		@Override
		public void onFailure(ErrorInfo error) {
			endLoadMore();
		}

		@Override
		public void onSuccess(PoserInfo[] data) {
			endLoadMore();
			if (data != null && data.length != 0) {
				List<PoserInfo> getList = Arrays.asList(data);
				ArrayList<PoserInfo> getEntities = new ArrayList<PoserInfo>();
				for (PoserInfo getData : getList) {
					if (!hasEntity(getData.id)) {
						getEntities.add(getData);
					}
				}
				// Paged entries are appended at the end and, unlike refresh results, are not saved
				// locally.
				dataList.addAll(getEntities);
				mListView.showMoreView(dataList.size() > 0);
				Parcelable state = mListView.onSaveInstanceState();
				mListView.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				mPoserAdapter.notifyDataSetChanged();
				mListView.onRestoreInstanceState(state);
			} else {
				// An empty page means nothing further, and the list is left unchanged.
				UIUtils.showToast(R.string.data_no_more);
			}
		}

		@Override
		public Context getContext() {
			return PoserListView.this.getContext();
		}
	};

	/**
	 * Holds the child views of one inflated row so recycled rows skip findViewById.
	 */
	class ViewHost {
		LinearLayout poserItemLeft;
		ImageView poserItemImage;
		TextView poserItemTitle;
		TextView poserItemSummary;
		TextView poserItemPostDate;
		TextView poserItemDiggNum;
		TextView poserItemCommentNum;

		public ViewHost(View view) {
			poserItemLeft = (LinearLayout) view
					.findViewById(R.id.poserItemLeft);
			poserItemImage = (ImageView) view
					.findViewById(R.id.poserItemImage);
			poserItemTitle = (TextView) view
					.findViewById(R.id.tv_poser_list_item_title);
			poserItemSummary = (TextView) view
					.findViewById(R.id.tv_poser_list_item_summary);
			poserItemPostDate = (TextView) view
					.findViewById(R.id.tv_poser_list_item_postdate);
			poserItemDiggNum = (TextView) view
					.findViewById(R.id.tv_poser_list_item_diggnum);
			poserItemCommentNum = (TextView) view
					.findViewById(R.id.tv_poser_list_item_commentnum);
			setTheme();
		}

		/**
		 * Colors come from the theme resources once, when the row is inflated. A recycled row
		 * keeps the colors it was given then.
		 */
		private void setTheme() {
			Resources resources = WuLiaoApplication.getThemeResources();
			poserItemTitle.setTextColor(resources
					.getColor(R.color.model_title));
			poserItemSummary.setTextColor(resources
					.getColor(R.color.model_content));
			poserItemDiggNum.setTextColor(resources
					.getColor(R.color.model_baseinfo));
			poserItemCommentNum.setTextColor(resources
					.getColor(R.color.model_baseinfo));
			poserItemPostDate.setTextColor(resources
					.getColor(R.color.model_datetime));
		}
	}

	/**
	 * The Context argument is not stored. Rows are inflated from the parent's context instead.
	 */
	public class PoserAdapter extends BaseAdapter {
		public PoserAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public PoserInfo getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, not the entry id, so it changes whenever a refresh inserts
			// entries at the top.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHost viewHost;
			// A new row is inflated only when there is no recycled view. Otherwise the ViewHost
			// stored in the tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.poser_list_item, null);
				viewHost = new ViewHost(convertView);
				convertView.setTag(viewHost);
			} else {
				viewHost = (ViewHost) convertView.getTag();
			}

			PoserInfo item = getItem(position);

			// The placeholder is set before loading, so a recycled row does not keep showing the
			// previous entry's image.
			viewHost.poserItemImage.setImageResource(R.drawable.image_loading_preview);
			// An entry with a null or empty thumbnail hides the whole left container. Because
			// recycled rows may have it hidden, it is made visible again in the other branch.
			if (item.thumbnail == null || item.thumbnail.length() == 0) {
				viewHost.poserItemLeft.setVisibility(View.GONE);
			} else {
				WuLiaoApplication.getImageManager().loadImage(
						ImageUtil.getThumbnailImageUrl(item.thumbnail, "m"),
						viewHost.poserItemImage);
				viewHost.poserItemLeft.setVisibility(View.VISIBLE);
			}

			// The title is cut with a limit of 9 and the summary with 28, both through
			// StringUtils.subString.
			viewHost.poserItemTitle.setText(StringUtils.subString(item.title,
					9));
			viewHost.poserItemSummary.setText(StringUtils.subString(item.summary,
					28));
			viewHost.poserItemPostDate.setText(StringUtils
					.formatDate(item.postDate));
			viewHost.poserItemCommentNum.setText(String.valueOf(item.getComment()));
			viewHost.poserItemDiggNum.setText(String.valueOf(item.getDigg()));

			return convertView;
		}
	}
}
