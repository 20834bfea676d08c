/*
 * Broadcast receiver that forwards every intent it receives, with its context, to the SDK's static
 * network-change handler.
 */
package com.tortavex.wuliao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xd.sdk.NetworkChangeReceiver;

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkChangeReceiver.onReceive(context, intent);
    }
}
