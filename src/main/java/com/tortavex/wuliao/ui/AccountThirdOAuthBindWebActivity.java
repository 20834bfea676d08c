/*
 * Runs a third-party binding inside a WebView that replaces the activity's body. It loads the
 * authorize URL built from the "apptype" extra, the local token secret, the client code, the IMEI
 * and the connection type, and follows each http link inside the view. When the page redirects to
 * a URL that does not start with "http", its "c" parameter picks the outcome: "1" stores the
 * comma-separated "bind" list in Account, and "-2", "0" and "-4" each show a failure toast. The
 * activity exits after any such redirect, whatever its code, and also on a load error.
 */
package com.tortavex.wuliao.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.tortavex.wuliao.ui.widget.BaseWebView;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

public class AccountThirdOAuthBindWebActivity extends BaseActivity {
	public BaseWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkIsLogined(true)) {
			exit();
			return;
		}
		setTitleRightButtonVisibility(false);
		setTitleLeftButtonVisibility(false);
		setTitle(R.string.share_title);

		mContainerBody.removeAllViews();
		webView = new BaseWebView(this);
		mContainerBody.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final int apptype = getIntent().getExtras().getInt("apptype");
		webView.setWebViewClient(webView.new BaseWebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				exit();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isIntercepted = false;
				L.e(url);
				// Any URL starting with "http", https included, is loaded in this same WebView and
				// is never passed to another app.
				if (url.startsWith("http")) {
					view.loadUrl(url);
					isIntercepted = true;
				} else {
					// A non-http URL carries the bind result in its query parameters; returning
					// true keeps the WebView from trying to load it
					view.stopLoading();
					isIntercepted = true;
					Uri ret = Uri.parse(url);
					if (ret == null) {
						exit();
					} else {
						String code = ret.getQueryParameter("c");
						if ("1".equals(code)) {
							String bind = ret.getQueryParameter("bind");

							int[] binds = StringUtils
									.convertStrArraytoIntArray(bind, ",");
							Account.setThirdOAuthBinds(binds);
							UIUtils.showToast("绑定成功");
						} else if ("-2".equals(code)) {
							UIUtils.showToast("绑定失败,请重新登录后再绑定");
						} else if ("0".equals(code)) {
							UIUtils.showToast("绑定失败,请重新绑定");
						} else if ("-4".equals(code)) {
							UIUtils.showToast("这个账户被其他用户绑定,请换个账户重新绑定");
						}
						exit();
					}
				}
				return isIntercepted;
			}

		});

		String url = String.format(
				"%s?apptype=%s&t=%s&clientcode=%s&imei=%s&nt=%s", AppConfig.URL_THIRD_OAUTH_AUTHORIZE,
				apptype, Account.getLocalToken().tokenSecret,
				AppConfig.CLIENT_CODE, AppConfig.IMEI, DeviceUtils.getConnectType());
		webView.loadUrl(url);
	}

	@Override
    protected void onDestroy() {
        // Destroys the inner WebView held by BaseWebView; skipped when onCreate exited before
        // creating it.
        if(webView != null)
            webView.webView.destroy();
        super.onDestroy();
    }
}
