/*
 * Wraps two stacked WebViews in a FrameLayout: one shows content and one shows a bundled loading
 * page. The loading view is added last, so it draws on top. The default client shows the loading
 * page when a page starts or fails, and hides it when a page finishes. Clicked links load inside
 * the same view. Installing another client through setWebViewClient replaces this loading
 * behaviour.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.xd.sdk.utils.UIUtils;

public class BaseWebView extends FrameLayout
{
  public WebView webView;

  public WebView loadingView;

  public Context ctxContext;

  public BaseWebView( Context ctx )
  {
    super(ctx);
    ctxContext = ctx;

    // With a null context no child views are created, so both WebView fields stay null for every
    // later method call.
    if( ctxContext != null )
    {
      webView = new WebView(ctxContext);
      loadingView = new WebView(ctxContext);

      addView(webView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT));
      // Added second, so whenever it is visible it covers the content view entirely.
      addView(loadingView, new FrameLayout.LayoutParams(
          LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

      webView.getSettings().setSupportZoom(false);
      // JavaScript is enabled only on the content view; the loading view keeps its default
      // settings.
      webView.getSettings().setJavaScriptEnabled(true);

      webView.requestFocusFromTouch();
      webView.setWebViewClient(new BaseWebViewClient());
    }
  }

  public void showLoadingView()
  {
    loadingView.setVisibility(VISIBLE);
    loadingView.loadUrl("file:///android_asset/loading.html");
  }

  public void hideLoadingView()
  {
    loadingView.setVisibility(GONE);
  }

  public void setWebViewClient( WebViewClient wvc )
  {
    webView.setWebViewClient(wvc);
  }

  public void addJavascriptInterface( Object oJs, String sName )
  {
    webView.addJavascriptInterface(oJs, sName);
  }

  public void loadUrl( String sUrl )
  {
    webView.loadUrl(sUrl);
  }

  /**
   * WebView的监听事件
   */
  public class BaseWebViewClient extends WebViewClient
  {

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon )
    {
      loadingView.setVisibility(VISIBLE);

      loadingView.loadUrl("file:///android_asset/loading.html");
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished( WebView view, String url )
    {
      loadingView.setVisibility(GONE);

      super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError( WebView view, int errorCode,
        String description, String failingUrl )
    {
      // The loading page stays over the failed content while the error description is shown as a
      // toast.
      loadingView.setVisibility(VISIBLE);
      UIUtils.showToast(description);

      super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Every clicked URL is reloaded into the same view, and returning true marks the navigation as
     * handled here.
     */
    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url )
    {
      view.loadUrl(url);
      return true;
    }
  }
}
