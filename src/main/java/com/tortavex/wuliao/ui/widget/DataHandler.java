/*
 * Contract for a typed list data source keyed by an int data type. It reads cached items, and
 * fetches further or refreshed pages over the network into a handler that receives an array. It
 * also saves an array back, and checks login with a requestLogin flag.
 */
package com.tortavex.wuliao.ui.widget;

import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;

import java.util.ArrayList;

public interface DataHandler<T>

{

  /** 加载本地数据 */

  ArrayList<T> loadLocal( int dataType );
  
  /** 加载更多数据 */

  void loadMore( int dataType, Paging paging,
      CustomModelHttpResponseHandler<T[]> requestListener );



  /** 下拉刷新时的网络访问 */

  void pullToRefresh( int dataType, Paging paging,
      CustomModelHttpResponseHandler<T[]> requestListener );



  /** 存储数据到本地 */

  void save( int dataType, T[] objs );



  /** 用户是否有登录 */
  public boolean checkIsLogined( boolean requestLogin );

}
