/*
 * Contract for position-indexed access to a data set, with a per-position data callback, a count
 * and an update hook.
 */
package com.tortavex.wuliao.ui.widget;

public interface DataSourceHandler<T> 
{
	/**请像获取第position个位置的Model信息*/
	T getData(int position);
	
	/**请求数据回调*/
	void onDataCallBack(int position, T data);
	
	/**获取当前数据集合中Model个数*/
	int getCount();
	
	/**更新数据*/
	void update( T data);
}
