/*
 * Keeps a lazily built static map of the two supported third-party account types, keyed by app
 * type, and builds from it a list in which each entry is marked bound when the current account's
 * bind list holds the same app type. The list shares the cached objects, so each call to
 * getAllThirdOAuthList rewrites their bind flags. toBind opens the bind web screen and passes the
 * chosen app type under the "apptype" extra.
 */
package com.tortavex.wuliao.ThirdOAuth;

import android.content.Context;
import android.content.Intent;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.ThirdOAuthType;
import com.tortavex.wuliao.ui.AccountThirdOAuthBindWebActivity;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 描述：第三方帐号绑定的类
 */

public class ThirdOAuthManager {

	private static HashMap<Integer, ThirdOAuthType> mThirdOAuths;

	/**
	 * 获取所有的第三方帐号的信息
	 */
	public static HashMap<Integer, ThirdOAuthType> getAllThirdOAuths() {
		// The map is built on the first call only, and later calls return the same map.
		if (mThirdOAuths == null) {
			mThirdOAuths = new HashMap<Integer, ThirdOAuthType>();

			ThirdOAuthType item_1 = new ThirdOAuthType(1, R.string.third_oauth_type_1_sina, R.drawable.share_account_setting_sina);

			ThirdOAuthType item_2 = new ThirdOAuthType(2, R.string.third_oauth_type_2_tencent, R.drawable.share_account_setting_qq);

			mThirdOAuths.put(1, item_1);
			mThirdOAuths.put(2, item_2);
		}

		return mThirdOAuths;
	}

	/**
	 * 获取所有第三方帐号信息列表
	 */
	public static ArrayList<ThirdOAuthType> getAllThirdOAuthList(){
			
		ArrayList<ThirdOAuthType> thirdOAuths = new ArrayList<ThirdOAuthType>();
		
		Collection<ThirdOAuthType> data = getAllThirdOAuths().values();
		
		// HashMap values have no defined order, so the list is not guaranteed to follow the key
		// order 1, 2.
		for (ThirdOAuthType item : data) {
			boolean isBind = isBound(item);
			item.setBind(isBind);
			thirdOAuths.add(item);
		}
		
		return thirdOAuths;
	}
	
	/**
	 * 是否绑定
	 @return true:已绑定 false:未绑定
	 */
	private static boolean isBound(ThirdOAuthType item) {
		boolean isBind = false;// 默认没帮定

		// A null or empty bind list leaves every type unbound.
		ArrayList<ThirdOAuthType> thirdBinds = Account.getThirdOAuthBinds();

		if (thirdBinds != null && thirdBinds.size() != 0) {
			Iterator<ThirdOAuthType> it = thirdBinds.iterator();

			while (it.hasNext()) {
				ThirdOAuthType bind = it.next();
				// Only appType is compared, and the loop keeps going after a match, so duplicate
				// binds still give true.
				if (bind.appType == item.appType) {
					isBind = true;
				}
			}
		}

		return isBind;
	}

	/**
	 * 跳转到绑定页面进行绑定
	 * 
	 * @param oAuthType 要绑定的第三方帐号类型
	 */
	public static void toBind(Context context,ThirdOAuthType oAuthType) {
		Intent intent = new Intent();
		intent.putExtra("apptype", oAuthType.appType);
		UIUtils.show(context,AccountThirdOAuthBindWebActivity.class,intent);
	}

}
