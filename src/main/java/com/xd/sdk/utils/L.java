package com.xd.sdk.utils;

import android.util.Log;

/**
 * Logging. The parts of a message are joined with spaces. e always logs; v only in debug mode.
 */
public class L {
    private static final String TAG = "XDSDK";

    private static boolean mDebug = false;

    public static void setMode(boolean debug) {
        mDebug = debug;
    }

    public static void e(Object... parts) {
        Log.e(TAG, join(parts));
    }

    public static void v(Object... parts) {
        if (mDebug) {
            Log.v(TAG, join(parts));
        }
    }

    private static String join(Object... parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.valueOf(parts[i]));
        }
        return builder.toString();
    }
}
