/*
 * Holds download preferences as a lazily loaded singleton: getInstance reads the stored copy from
 * shared preferences and falls back to defaults, and save writes the current instance back. Call
 * getInstance before save, because save stores whatever instance holds, including null.
 */
package com.tortavex.wuliao;

import com.xd.sdk.utils.JsonUtils;

import java.io.Serializable;

public class AppSetting implements Serializable {
	private static final long serialVersionUID = 10010L;

	public boolean appAutoStartDownload;

	public int appDownloadTask_WIFI_Count;

	public int appDownloadTask_3G_Count;

	public int appDownloadTask_2G_Count;
	
	private static AppSetting instance = null;

	public static AppSetting getInstance() {
		if (instance == null) {
			instance = WuLiaoApplication.getSharedPreferences().getAppSetting();
			if (instance == null) {
				instance = AppSetting.createDefault();
			}
		}
		return instance;
	}
	
	public static void save() {
		WuLiaoApplication.getSharedPreferences().saveAppSetting(instance);
	}

	public static AppSetting create(String json) {
		return JsonUtils.getJson(json, AppSetting.class);
	}

	/**
	 * Defaults are no automatic download, and at most 3, 2 or 1 download tasks on WIFI, 3G or 2G.
	 */
	public static AppSetting createDefault() {
		AppSetting defaultSetting = new AppSetting();
		defaultSetting.appAutoStartDownload = false;
		defaultSetting.appDownloadTask_WIFI_Count = 3;
		defaultSetting.appDownloadTask_3G_Count = 2;
		defaultSetting.appDownloadTask_2G_Count = 1;
		return defaultSetting;
	}

}
