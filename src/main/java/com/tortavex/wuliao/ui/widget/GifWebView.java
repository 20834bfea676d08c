package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * Plays a GIF in a web view, at its natural size, with no margins, scrollbars or zoom.
 */
public class GifWebView extends WebView {

    public GifWebView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // File access is off by default from API 30, and the GIF is a file:// URL.
        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
    }

    /**
     * @param url a file:// URL of the GIF
     */
    public void load(String url) {
        String html = "<html><body style='margin:0;padding:0'><img src='" + url
                + "'/></body></html>";
        loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }
}
