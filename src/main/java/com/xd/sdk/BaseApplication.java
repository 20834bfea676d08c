/*
 * Holds process-wide static state: the application context and instance, the SDK config, and
 * lazily built device info. onCreate(BaseApplication) must run first, because getContext, the
 * default config's paths and getDeviceInfo all read the context it stores.
 */
package com.xd.sdk;

import android.app.Application;
import android.content.Context;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.DeviceInfo;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.L;

public class BaseApplication extends Application {
    private static Context mContext;
    private static BaseApplication mInstance;
    public static BaseAppConfig BaseAppConfig;
    public static String VERSION_NAME = "v1.2";
    public static int VERSION_Code = 3;
    private static DeviceInfo mDeviceInfo;

    public static BaseAppConfig getBaseAppConfig() {
        if(BaseAppConfig == null) {
            BaseAppConfig = new BaseAppConfig();
            BaseAppConfig.Debug = false;
            // When no config was set, a default is built once, with Debug off and both the image
            // cache and the crash log in FileUtils.getDataDir.
            BaseAppConfig.ImageCachedPath = FileUtils.getDataDir(getContext());
            BaseAppConfig.CrashLogPath = FileUtils.getDataDir(getContext());
        }
        return BaseAppConfig;
    }

    public static Context getContext() {
        return mContext;
    }

    public static ImageManager getImageManager() {
        return ImageManager.getInstance();
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }

    public static DeviceInfo getDeviceInfo() {
        if(mDeviceInfo == null) {
            // Built on first request and then reused for the life of the process.
            mDeviceInfo = DeviceUtils.getDeviceInfo(mContext);
        }
        return mDeviceInfo;
    }

    public void onCreate(BaseApplication application) {
        super.onCreate();
        mInstance = application;
        mContext = this.getApplicationContext();
    }

    public void onSetConfig(BaseAppConfig config) {
        BaseAppConfig = config;
        // The log mode follows the new config's Debug flag. The lazily built default in
        // getBaseAppConfig never calls L.setMode.
        L.setMode(BaseAppConfig.Debug);
    }

}
