/*
 * Base data source for items of type T. It keeps a list of listeners, each added at most once, and
 * has empty hooks for local load, remote load, pull and load-more. Subclasses supply save and
 * getDatas. The two private begin-notifiers call each listener in the order it was registered.
 */
package com.tortavex.wuliao.data;

import com.tortavex.wuliao.WuLiaoException;

import java.util.ArrayList;

/**
 * 这个类不能直接使用，使用前需要重写loadDataFromLocal(),loadDataFormRemote(),save(T[] datas)等方法
 * 
 * 描述：数据屏蔽层，对外直接提供一定格式的数据
 */
public abstract class ModelDataPorvider<T>{
	
	private ArrayList<DataListener<T>> dataListeners = new ArrayList<DataListener<T>>();
	
	/**添加数据改变监听*/
	public void addDataListener(DataListener<T> dataListener){
		// contains uses equals, so an equal listener is not added a second time.
		if(!dataListeners.contains(dataListener)){
			dataListeners.add(dataListener);
		}
	}
	/**移除数据改变监听*/
	public void removeDataListener(DataListener<T> dataListener){
		if(dataListeners.contains(dataListener)){
			dataListeners.remove(dataListener);
		}
	}
	
	/**
	 * Returns 0 unless a subclass overrides it.
	 */
	public  int getStatus(){
		return 0;
	}
	
	/***从本地读取数据*/
	public  void loadDataFromLocal(){
		
		//子类去实现读取逻辑
	}
	/**
	 * 从网络端读取数据
	 */
	public void loadDataFormRemote(){
		
		//子类去实现读取逻辑
	}
	
	/**获取Pull */
	public void getPull(){
		
	}
	/** 获取更多*/
	public void getMore(){
	}
	
	/***保存数据*/
	public abstract void save(T[] datas);
	
	//实现返回数据的方法
	public abstract T[] getDatas();
	
	//两个开始事件
	private void actionOnBeginGetPull(){
		
		// If a listener adds or removes listeners during this callback, the ArrayList iterator can
		// throw ConcurrentModificationException.
		for (DataListener<T> dataListener : dataListeners) {
			dataListener.onBeginGetPull();
		}
	}
	
	private void actionOnBeginGetMore(){
		
		for (DataListener<T> dataListener : dataListeners) {
			dataListener.onBeginGetMore();
		}
	}
	
	/**
	 * Pull and load-more each get a begin callback, an end callback with data and an error
	 * callback.
	 */
	public static interface DataListener<T>{

		public void onDataChanges(T[] datas);
		/**开始获取数据*/
		public void onBeginGetPull();
		/**结束获取数据*/
		public void onEndGetPull(T[] datas);
		/**获取数据错误*/
		public void onGetPullError(WuLiaoException wuLiaoException);
		/**开始获取更多*/
		public void onBeginGetMore();
		/**结束获取更多数据*/
		public void onEndGetMore(T[] datas);
		/**获取更多数据错误*/
		public void onGetMoreEeeor(WuLiaoException wuLiaoException);
		
	}
	
}
