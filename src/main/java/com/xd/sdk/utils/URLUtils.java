package com.xd.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class URLUtils {

    /**
     * Opens the URL with the system (usually the browser, which downloads it). The context may be
     * the application context, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public static void download(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
