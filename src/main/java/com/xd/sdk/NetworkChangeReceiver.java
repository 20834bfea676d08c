package com.xd.sdk;

import android.content.Context;
import android.content.Intent;

import com.xd.sdk.network.BaseAPI;

/**
 * Called from the app's connectivity receiver.
 */
public class NetworkChangeReceiver {

    /**
     * Resets the HTTP client of the current BaseAPI, so no request keeps a connection of the old
     * network.
     */
    public static void onReceive(Context context, Intent intent) {
        if (BaseAPI.BaseAPIInstance != null) {
            BaseAPI.BaseAPIInstance.resetHttpClient();
        }
    }
}
