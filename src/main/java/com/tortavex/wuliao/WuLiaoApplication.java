/*
 * Application entry point that sets up process-wide singletons and exposes them through static
 * getters. onCreate runs in a fixed order: AppConfig.init comes first because the SDK config reads
 * its debug-log and image-cache paths. The crash handler follows, then the theme, database, shared
 * preferences and API client. The getters return null until onCreate has run. When preferences
 * report a newly loaded version, the device is registered with the server and the reply is
 * ignored.
 */
package com.tortavex.wuliao;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tortavex.wuliao.data.SQLiteDataProvider;
import com.tortavex.wuliao.data.SharedPreferencesProvider;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.xd.sdk.BaseAppConfig;
import com.xd.sdk.BaseApplication;
import com.xd.sdk.CrashHandler;

public class WuLiaoApplication extends BaseApplication {
    private static Theme mTheme;

    private static SQLiteDataProvider mDatabase;

    private static SharedPreferencesProvider mSharedPreferences;

    private static API mAPI;

    public static Resources getThemeResources() {
        return mTheme.getResources();
    }

    public static SQLiteDataProvider getDatabase() {
        return mDatabase;
    }

    public static SharedPreferencesProvider getSharedPreferences() {
        return mSharedPreferences;
    }

    public static API getAPI() {
        return mAPI;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate(this);

        Context context = getContext();

        AppConfig.init(context);
        BaseAppConfig config = new BaseAppConfig();
        config.Debug = AppConfig.DEBUG;
        config.ImageCachedPath = AppConfig.PATH_DATA_IMAGE_CACHE;
        config.CrashLogPath = AppConfig.PATH_DATA_DEBUG_LOG;
        super.onSetConfig(config);

        initSystemInit(context);
        initAppSetting(context);
        initServices(context);
    }

    private void initServices(Context context) {

    }

    /**
     * Crash text is reported to the analytics service and flushed right away rather than left
     * queued.
     */
    private void initSystemInit(Context context) {
        CrashHandler.init(context,
                new CrashHandler.CrashListener() {

                    @Override
                    public boolean onCrash(Context context,
                            String crashInfo) {
                        MobclickAgent.reportError(
                                context, crashInfo);
                        MobclickAgent.flush(context);
                        return false;
                    }
                });

    }

    private void initAppSetting(Context context) {

        // A null package name selects the app's own resources.
        mTheme = Theme.create(context, null);
        // 初始化数据库
        mDatabase = SQLiteDataProvider.init(context);

        // Preferences and the API client must exist before the version check below, which uses
        // both.
        mSharedPreferences = SharedPreferencesProvider.init(context);
        mAPI = API.init();

        if (mSharedPreferences.isNewVersionLoad()) {

            WuLiaoApplication.getAPI().signupDevice(
                    new CustomModelHttpResponseHandler<Boolean>() {

                        @Override
                        public void onSuccess(Boolean response) {

                        }

                    });
        }

    }

}
