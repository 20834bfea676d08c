/*
 * Shows a swipeable pager of detail pages for WanInfo entries taken from the dataList of a
 * WanListView passed to show(). That list view lives in a static field, which getCount() and
 * getPaaeContentView() read and onDestroy clears. Each page is a WanDetailItem inflated from the
 * poser detail layout. Selecting a page logs the swipe direction under the Wan data type, scrolls
 * the source list to the same index after 100 ms and loads the page.
 */
package com.tortavex.wuliao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.WanInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.ui.widget.BaseViewPageActivity;
import com.tortavex.wuliao.ui.widget.ModelDetailItem;
import com.tortavex.wuliao.ui.widget.WanDetailItem;
import com.tortavex.wuliao.ui.widget.WanListView;
import com.umeng.analytics.MobclickAgent;
import com.xd.sdk.utils.UIUtils;

public class DetailWanActivity extends BaseViewPageActivity {
	/**
	 * The static show() and the activity instance share this field. It is nulled in onDestroy, so
	 * the activity works only after show() has set it.
	 */
	private static WanListView mListView;
	public static void show(Context context, WanListView listView,
			int index,  boolean openComment) {
		Intent intent = new Intent();
		intent.putExtra("index", index);
		intent.putExtra("opencomment", openComment);
		UIUtils.show(context, DetailWanActivity.class, intent);
		mListView = listView;
	}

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

	private void initData() {
		// A missing extra falls back to the first page.
		int index = getIntent().getIntExtra("index", 0);
		initUI(index);
		showGuid("poser_detail", R.layout.guide_detail_help_screen);
	}

	@Override
	public int getCount() {
		// A vanished list makes the activity close itself and report zero pages, rather than fail
		// on a null.
		if (mListView != null && mListView.dataList != null) {
			return mListView.dataList.size();
		} else {
			exit();
			return 0;
		}

	}

	@Override
	public View getPaaeContentView(int position) {

		if (mListView != null && mListView.dataList != null) {
			// position must be within 0..getCount()-1 because it indexes dataList directly.
			WanInfo wan=mListView.dataList.get(position);
			WanDetailItem v = new WanDetailItem(this,R.layout.poser_detail_item);
			v.setEntity(wan);
			return v;
		} else {
			exit();
			return null;
		}
	}

	@Override
	public void destroyView(View v) {
		((ModelDetailItem) v).onDestroy();
	}

	@Override
	public void onPageSelected(final int index, View v, int direction) {
		// A direction of 0 is not logged, -1 counts as left, and any other nonzero value counts as
		// right.
		if (direction != 0) {
			MobclickAgent.onEvent(this, API.DataType.Wan.toString(),
					direction == -1 ? "Detail_PageSelected_Left"
							: "Detail_PageSelected_Right");
		}
		if (v != null && v instanceof ModelDetailItem) {
			if (mListView != null) {
				// After 100 ms the source list is scrolled to the page being viewed. The field is
				// checked again inside because onDestroy may have nulled it by then.
				delayedRun(new Runnable() {
					@Override
					public void run() {
						if (mListView != null) {
							mListView.setSelection(index);
						}
					}
				}, 100);
			}
			((ModelDetailItem) v).load();
		}
	}

	@Override
	protected void onDestroy() {
		View v = getCurrentPageContentView();
		if (v != null) {
			((ModelDetailItem) v).onDestroy();
		}

		// Clearing the static reference stops the list view and its Context outliving this screen.
		mListView = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onPageSelectedDelay(int index, View v) {
		// Only detail items react. They receive delayLoad() on top of the load() issued in
		// onPageSelected.
		if (v != null && v instanceof ModelDetailItem) {
			((ModelDetailItem) v).delayLoad();
		}
	}

}
