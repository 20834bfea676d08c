package com.xd.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.xd.sdk.BaseApplication;

/**
 * Device, network and package facts. Methods without a Context use BaseApplication.getContext().
 */
public class DeviceUtils {

    private static final String CONNECT_TYPE_WIFI = "wifi";
    private static final String CONNECT_TYPE_MOBILE = "mobile";
    private static final String CONNECT_TYPE_NONE = "none";

    private static final String DEFAULT_IMEI = "0000000000000000";

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" (any other connected network) or "none".
     */
    public static String getConnectType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECT_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECT_TYPE_WIFI;
        }
        return CONNECT_TYPE_MOBILE;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return DeviceInfo.getDeviceInfo(context);
    }

    public static DeviceInfo getDeviceInfo() {
        return getDeviceInfo(BaseApplication.getContext());
    }

    /**
     * True when the running system is at least the given API level.
     */
    public static boolean checkSDKVersion(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * The application's &lt;meta-data&gt; value as a String, or null when absent.
     */
    public static String getMetaData(String key) {
        Context context = BaseApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The package's versionCode, 0 on failure.
     */
    public static int getAppVersionCode() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The device id, falling back to the SIM serial, then the MAC address, then
     * "0000000000000000". Newer systems refuse the telephony ids with a SecurityException.
     */
    public static String getIMEI() {
        Context context = BaseApplication.getContext();
        String imei = null;
        String iccid = null;
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            try {
                imei = manager.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
            try {
                iccid = manager.getSimSerialNumber();
            } catch (SecurityException e) {
                iccid = null;
            }
        }
        if (StringUtils.isStringEmpty(imei)) {
            imei = iccid;
        }
        if (StringUtils.isStringEmpty(imei)) {
            imei = getMacAddress(context);
        }
        if (StringUtils.isStringEmpty(imei)) {
            imei = DEFAULT_IMEI;
        }
        return imei;
    }

    /**
     * The MAC address of the Wi-Fi connection, or null.
     */
    public static String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return null;
        }
        WifiInfo info = manager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
