/*
 * Holds the signed-in session as static state. The token and account info are cached in memory and
 * loaded lazily from shared preferences and the SQLite provider on first read. Being logged in
 * simply means a token can be found, and account info is only returned while a token exists.
 * Saving or removing the token also pushes it to the API client, so later requests carry it. The
 * class also keeps a most-recent-first list of login emails and the last password.
 */
package com.tortavex.wuliao;

import com.tortavex.wuliao.data.SQLiteDataProvider;
import com.tortavex.wuliao.model.AccountInfo;
import com.tortavex.wuliao.model.ThirdOAuthType;
import com.tortavex.wuliao.model.Token;

import java.util.ArrayList;
import java.util.List;

public class Account {
	private static Token mToken;
	private static AccountInfo mAccountInfo;

	public static boolean isLogin() {
		return getLocalToken() != null;
	}

	/**
	 * Null means not yet loaded; if preferences also return null, the lookup repeats on every
	 * call.
	 */
	public static Token getLocalToken() {
		if (mToken == null) {
			mToken = WuLiaoApplication.getSharedPreferences().getToken();
		}
		return mToken;
	}

	/**
	 * Clears the cache, the API client's token and the stored copy, so isLogin returns false
	 * afterwards.
	 */
	public static void removeToken() {
		mToken = null;
		WuLiaoApplication.getAPI().setToken(mToken);
		WuLiaoApplication.getSharedPreferences().removeToken();
	}

	public static void saveToken(Token token) {
		WuLiaoApplication.getAPI().setToken(token);
		WuLiaoApplication.getSharedPreferences().saveToken(token);
		mToken = token;
	}

	public static ArrayList<ThirdOAuthType> getThirdOAuthBinds() {
		return getLocalAccountInfo() == null ? null : getLocalAccountInfo()
				.getThirdOAuthBinds();

	}

	public static void setThirdOAuthBinds(int[] binds) {
		if (getLocalAccountInfo() != null) {
			AccountInfo accountInfo = getLocalAccountInfo();
			accountInfo.setThirdOAuthBind(binds);
			saveLocalAccountInfo(accountInfo);
		}
	}

	/**
	 * Returns null without a token even if account info was cached earlier, so getThirdOAuthBinds
	 * and setThirdOAuthBinds do nothing while logged out.
	 */
	public static AccountInfo getLocalAccountInfo() {
		if (getLocalToken() == null) {
			return null;
		}

		if (mAccountInfo == null) {
			mAccountInfo = SQLiteDataProvider.getInstance().getAccountInfo();
		}
		return mAccountInfo;
	}

	public static void saveLocalAccountInfo(AccountInfo accountInfo) {
		SQLiteDataProvider.getInstance().saveAccountInfo(accountInfo);
		mAccountInfo = accountInfo;
	}

	/**
	 * 记录本地最后一次登录的Email
	 */
	public static void saveLoginedEMail(String loginedEmail) {
		saveLoginedEMail(WuLiaoApplication.getSharedPreferences()
				.getLoginedEmails(), loginedEmail);
	}

	/**
	 * 保存最后一次登录的密码
	 */
	public static void saveLastPwd(String pwd) {
		WuLiaoApplication.getSharedPreferences().saveLastPwd(pwd);
	}

	/**
	 * 读取最后一次登录的密码
	 */
	public static String getLastPwd() {
		return WuLiaoApplication.getSharedPreferences().getLastPwd();
	}

	/**
	 * Mutates and saves the given list with the newest entry first, matching case-insensitively:
	 * [Foo, bar] plus FOO becomes [FOO, bar], and an empty list just gains the one entry. The list
	 * has no length cap.
	 */
	public static void saveLoginedEMail(List<String> loginedEMails,
			String loginedEmail) {
		int length = loginedEMails.size();
		if (length == 0) {
			loginedEMails.add(loginedEmail);
			WuLiaoApplication.getSharedPreferences().saveLoginedEmail(
					loginedEMails);
			return;
		}

		String tmpEmail = loginedEmail.toLowerCase();
		for (int i = 0; i < length; i++) {
			String tmp = loginedEMails.get(i);
			tmp = tmp.toLowerCase();
			if (tmp.equals(tmpEmail)) {
				// Only the first case-insensitive match is removed before the new entry is put at
				// the front.
				loginedEMails.remove(i);
				break;
			}
		}

		loginedEMails.add(0, loginedEmail);

		WuLiaoApplication.getSharedPreferences().saveLoginedEmail(loginedEMails);
	}
}
