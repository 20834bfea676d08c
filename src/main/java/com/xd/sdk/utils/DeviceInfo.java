/*
 * Gathers telephony, OS, app and network facts about the device into one object that serializes to
 * JSON with short Gson field names. getDeviceInfo builds a fresh instance on each call. initInfo
 * fills it in a fixed order: telephony identifiers, build info, package version and channel, then
 * connection type. The build and package lookups swallow failures and keep their defaults. The
 * telephony step lets its exceptions propagate.
 */
package com.xd.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("iccid")
    public String iccid = "";

    @SerializedName("imei")
    public String imei;

    @SerializedName("imsi")
    public String imsi = "";

    @SerializedName("msisdn")
    public String msisdn = "";

    @SerializedName("nt")
    public String networkType;

    @SerializedName("dt")
    public String deviceType = "";

    @SerializedName("mu")
    public String manufacturer = "";

    @SerializedName("mac")
    public String mac = "";

    @SerializedName("m")
    public String model = "";

    /**
     * Default 3 is replaced by Build.VERSION.SDK_INT when getOSInfo succeeds.
     */
    @SerializedName("sv")
    public int sdkVersion = 3;

    @SerializedName("avc")
    public int appVersionCode;

    @SerializedName("avn")
    public String appVersionName;

    @SerializedName("cid")
    public String channelID;

    /**
     * A private no-argument constructor lets Gson create instances without reading device state.
     */
    private DeviceInfo() {
    }

    private DeviceInfo(Context context) {
        initInfo(context);
    }

    private void getDeviceBaseInfo(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        iccid = telManager.getSimSerialNumber();
        imei = telManager.getDeviceId();
        msisdn = telManager.getLine1Number();
        imsi = telManager.getSubscriberId();
        mac = DeviceUtils.getMacAddress(context);

        // Fallback chain for imei: the device id, then the SIM serial, then the MAC address, then
        // a fixed constant, so imei is never empty afterwards.
        if (StringUtils.isStringEmpty(imei)) {
            imei = iccid;
        }

        if (StringUtils.isStringEmpty(imei)) {
            imei = mac;
        }

        if (StringUtils.isStringEmpty(imei)) {
            imei = "0000000000000000";
        }

    }

    private void getOSInfo(Context context) {
        try {
            sdkVersion = Build.VERSION.SDK_INT;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            deviceType = Build.DEVICE;
        } catch (Exception e) {
        }

    }

    private void getAppInfo(Context context) {
        String name = "";
        // On any failure, versionCode stays 0 and name stays empty; a null or empty versionName
        // also ends up empty.
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            name = info.versionName;
            versionCode = info.versionCode;
            if (name == null || name.length() <= 0) {
                name = "";
            }
        } catch (Exception e) {
        }
        appVersionCode = versionCode;
        appVersionName = name;
        // Read through DeviceUtils.getMetaData with key channel_id, outside the try, so it is set
        // even when the package lookup fails.
        channelID = DeviceUtils.getMetaData("channel_id");

    }

    private void getNetworkInfo() {
        networkType = DeviceUtils.getConnectType();
    }

    private void initInfo(Context context) {
        getDeviceBaseInfo(context);
        getOSInfo(context);
        getAppInfo(context);
        getNetworkInfo();
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(context);

    }

    @Override
    public String toString() {
        // Serializes with the same short keys the annotations define, such as avc for the version
        // code.
        return JsonUtils.toJson(this);
    }
}
