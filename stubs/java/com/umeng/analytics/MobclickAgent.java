// Stand-in for the analytics SDK: it records and sends nothing. Every method does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void flush(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
