/*
 * Contract for a fling-based view: item count, content views by position, fling notifications and
 * neighbouring positions by direction.
 */
package com.tortavex.wuliao.ui.widget;

import android.view.View;

public interface FlingAdapter {
	public int getCount();

	public View getFlingContentView(int position);

	public void onFling(View flingView, int direction);

	public void onFlinged(View flingContent, int direction);

	public int getNextPosition(int direction);

	public int getPreviousPosition(int direction);
}
