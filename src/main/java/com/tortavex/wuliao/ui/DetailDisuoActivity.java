/*
 * Pages through Disuo detail views, taking the list from a static DataSourceHandler set by show().
 * After a delayed start, initData() opens at the item whose id matches the "id" extra, or at 0 if
 * none does. Each page builds a DisuoDetailItem. Selecting a page logs the swipe direction to
 * analytics, loads the item and reports the position through onDataCallBack. Any call that finds
 * the handler null closes the activity, and onDestroy tears down the current item and drops the
 * handler.
 */
package com.tortavex.wuliao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.ui.widget.BaseViewPageActivity;
import com.tortavex.wuliao.ui.widget.DataSourceHandler;
import com.tortavex.wuliao.ui.widget.DisuoDetailItem;
import com.tortavex.wuliao.ui.widget.ModelDetailItem;
import com.umeng.analytics.MobclickAgent;
import com.xd.sdk.utils.UIUtils;

/**
 * 嗒所详情
 * 
 */
public class DetailDisuoActivity extends BaseViewPageActivity {

	/**
	 * 数据源
	 */
	public static DataSourceHandler<DisuoInfo> dataSourceHandler;

	/**
	 * 显示
	 */
	public static void show(Context context,
			DataSourceHandler<DisuoInfo> dataSourceHandler, long id,
			boolean openComment) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("opencomment", openComment);
		UIUtils.show(context, DetailDisuoActivity.class, intent);
		// The handler is assigned right after the start request; initData reads it later, through
		// delayedLoad.
		DetailDisuoActivity.dataSourceHandler = dataSourceHandler;
	}

	/**
	 * With no handler set, for example when no detail screen is open, the update is dropped.
	 */
	public static void upateInfos(DisuoInfo model) {
		if (DetailDisuoActivity.dataSourceHandler != null) {
			DetailDisuoActivity.dataSourceHandler.update(model);
		}
	}

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleHide();
		delayedLoad(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A missing or empty data source closes the screen before any page is built.
		if (dataSourceHandler == null || dataSourceHandler.getCount() == 0) {
			exit();
			return;
		}

		long id = getIntent().getLongExtra("id", 0L);

		// A missing "id" extra gives 0, which matches only an item whose id is 0.
		int index = getIndex(id);
		super.initUI(index);
		super.showGuid("disuo_detail", R.layout.guide_detail_help_screen);
	}

	/**
	 * 取得索引
	 */
	private int getIndex(long id) {
		final int size = dataSourceHandler.getCount();
		for (int i = 0; i < size; i++) {
			DisuoInfo item = dataSourceHandler.getData(i);
			if (item.id == id) {
				return i;
			}
		}
		// An id that matches no item opens the first page.
		return 0;
	}

	@Override
	public int getCount() {
		if (dataSourceHandler == null) {
			exit();
			return 0;
		}
		return dataSourceHandler.getCount();
	}

	@Override
	public View getPaaeContentView(int position) {

		if (dataSourceHandler == null) {
			exit();
			return null;
		}

		DisuoInfo entity = dataSourceHandler.getData(position);

		// A new item view is built for each page request; destroyView releases it through
		// ModelDetailItem.onDestroy.
		DisuoDetailItem detailItem = new DisuoDetailItem(this,
				R.layout.disuo_detail_item);
		detailItem.setEntity(entity);
		return detailItem;
	}

	@Override
	public void destroyView(View view) {
		((ModelDetailItem) view).onDestroy();
	}

	@Override
	public void onPageSelected(int position, View view, int direction) {
		// 统计滑动
		if (direction != 0) {
			MobclickAgent.onEvent(this, API.DataType.Disuo.toString(),
					direction == -1 ? "Detail_PageSelected_Left"
							: "Detail_PageSelected_Right");
		}

		if (dataSourceHandler != null && view != null
				&& view instanceof ModelDetailItem) {
			((ModelDetailItem) view).load();
			// Only the position is reported; the data argument is null.
			dataSourceHandler.onDataCallBack(position, null);
		}
	}

	@Override
	protected void onDestroy() {
		View view = getCurrentPageContentView();
		if (view != null) {
			((ModelDetailItem) view).onDestroy();
		}
		// The handler is cleared so it is not kept after close; the next show() must set it again.
		dataSourceHandler = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onPageSelectedDelay(int position, View view) {
		// The delayed callback runs delayLoad only for ModelDetailItem pages; a null view is
		// skipped.
		if (view != null && view instanceof ModelDetailItem) {
			((ModelDetailItem) view).delayLoad();
		}
	}
}
