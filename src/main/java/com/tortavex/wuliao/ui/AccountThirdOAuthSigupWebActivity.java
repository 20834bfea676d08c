/*
 * Runs the third-party OAuth authorization page in a WebView and reacts to the non-http redirect
 * it finally issues. Without intent extras the activity closes at once. Otherwise it builds the
 * authorize URL from the app type, client code, IMEI and connection type. http and https links
 * keep loading inside the view; any other URL is parsed as the result. That result must have c=1
 * and signup=1. A nonzero uid then logs in directly through thirdOAuthLogin, while uid 0 hands the
 * token and profile to the signup choice screen. Any page load error closes the activity.
 */
package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.AccountTokenJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.tortavex.wuliao.ui.widget.BaseWebView;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

import java.net.URLDecoder;

/**
 * 第三方注册和登录发起
 * 
 */

public class AccountThirdOAuthSigupWebActivity extends BaseActivity {
	private int mAppType;
	public BaseWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏按钮
		setTitleRightButtonVisibility(false);
		setTitleLeftButtonToBack();
		// The base layout's body is replaced by a web view that fills it.
		mContainerBody.removeAllViews();
		webView = new BaseWebView(this);
		mContainerBody.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 获取参数
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			exit();
		} else {
			// A missing "apptype" reads as 0.
			mAppType = bundle.getInt("apptype");
			setTitle(R.string.login);
			webView.setWebViewClient(webView.new BaseWebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					exit();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 不记录查询参数，其中含有令牌
					L.e(url.split("\\?")[0]);
					// The prefix check matches both http and https, which keep loading inside this
					// view.
					if (url.startsWith("http")) {
						view.loadUrl(url);
					} else {
						webView.showLoadingView();
						Uri uri = Uri.parse(url);
						// Opaque URIs such as "scheme:data" have no query to read, so they are
						// treated as a failed request.
						if (!uri.isHierarchical()) {
							UIUtils.showToast("请求失败,请重新登录");
							exit();
						} else {
							String code = uri.getQueryParameter("c");
							String signup = uri.getQueryParameter("signup");
							long uid = StringUtils.valueOfLong(uri
									.getQueryParameter("uid"));
							// Both parameters must be exactly "1"; a missing parameter is null and
							// fails the check.
							if (!"1".equals(code) || !"1".equals(signup)) {
								UIUtils.showToast("请求失败,请重新登录");
								exit();
							} else {
								if (uid != 0) {
									// 用户登录成功，显示用户信息
									login(uri, uid);

								} else {
									// 用户登录成功，显示用户信息
									settingAccount(uri);
								}
							}

						}
					}
					// Returning true means the web view never navigates on its own; every URL is
					// handled above.
					return true;
				}
			});
			String url = AppConfig.URL_THIRD_OAUTH_AUTHORIZE + "?signup=1&apptype="
					+ mAppType
					+ "&clientcode="
					+ AppConfig.CLIENT_CODE
					+ "&imei="
					+ AppConfig.IMEI
					+ "&nt="
					+ DeviceUtils.getConnectType();

			L.e(url);
			webView.loadUrl(url);
		}
	}

	private void settingAccount(Uri uri) {
		// 取得返回结果
		int oauth_token_id = Integer.parseInt(uri.getQueryParameter("tid"));
		String oauth_token = uri.getQueryParameter("t");
		String oauth_access_user_nick_name = uri.getQueryParameter("n");
		String oauth_access_user_portrait = uri.getQueryParameter("p");
		int oauth_access_user_gender = Integer.parseInt(uri
				.getQueryParameter("g"));
		// A token id of 0 or a missing "t" shows a toast and keeps the screen open.
		if (oauth_token_id == 0 || oauth_token == null) {
			UIUtils.showToast("请求失败,请重新登录");
		} else {
			Intent intent = new Intent();
			intent.putExtra("app_type", mAppType);
			intent.putExtra("oauth_token_id", oauth_token_id);
			intent.putExtra("oauth_token", oauth_token);
			intent.putExtra("oauth_access_user_nick_name",
					oauth_access_user_nick_name);
			// The portrait URL is URL-decoded before it is passed on; the nickname is passed as
			// read.
			intent.putExtra("oauth_access_user_portrait",
					URLDecoder.decode(oauth_access_user_portrait));
			intent.putExtra("oauth_access_user_gender", oauth_access_user_gender);
			// The choice screen forwards this intent to the bind or new-account screen, which read
			// these same keys.
			UIUtils.show(this, AccountThirdOAuthSignupChoose.class, intent);

			// This screen closes as soon as the choice screen has been started.
			exit();
		}
	}

	@Override
	protected void onDestroy() {
		// The inner WebView is destroyed before the activity's own teardown.
		webView.webView.destroy();
		super.onDestroy();
	}

	/**
	 * 使用第三方绑定的账号登录
	 */
	private void login(Uri uri, long userID) {
		// For an already-linked user, the "t" parameter serves as the token secret paired with the
		// uid.
		String tokenSecret = uri.getQueryParameter("t");
		Token token = new Token();
		token.userID = userID;
		token.tokenSecret = tokenSecret;
		// 登录数据
		getApi().thirdOAuthLogin(mAppType, token,
				new CustomModelHttpResponseHandler<AccountTokenJsonDTO>(
						CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
					@Override
					public void onFailure(ErrorInfo error) {
						exit();
					}

					@Override
					public void onSuccess(AccountTokenJsonDTO response) {
						// Both outcomes close the screen; a null response just stores nothing.
						if (response != null) {
							// 保存账号
							Account.saveLocalAccountInfo(response.account);
							Account.saveToken(response.token);
						}
						exit();
					}

				});
	}
}
