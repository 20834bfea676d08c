/*
 * Vertical LinearLayout that builds its children from a LinearListAdapter. setAdapter must be
 * called before bindList, which removes all children and adds getView(i) for each position in
 * order, creating every view again on each call.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.xd.sdk.utils.L;

public class LinearList extends LinearLayout {

	interface LinearListAdapter {

		public int getCount();

		public Object getItem(int position);

		public View getView(int position);
	}

	private LinearListAdapter mAdapter;

	public LinearList(Context context) {
		super(context);
		init();
	}

	public LinearList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);

	}

	public void bindList() {
		removeAllViews();
		int count = mAdapter.getCount();
		// Logs the item count at error level on each bind.
		L.e(count);
		for (int i = 0; i < count; i++) {
			View v = mAdapter.getView(i);
			this.addView(v, i);
		}
	}

	public void setAdapter(LinearListAdapter adapter) {
		mAdapter = adapter;
	}

}
