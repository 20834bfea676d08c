/*
 * Links an existing account to a third-party login by signing in with an account name and
 * password. The third-party token id, token and app type arrive as Intent extras; if any is
 * missing, the activity exits before building its UI. save() can be started from the keyboard's
 * Done action or from the title-bar save button. It checks that both fields are non-empty, then
 * calls loginAndBind with the credentials and the stored third-party values. On success the token,
 * account info and email are saved and the activity closes.
 */
package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.AccountTokenJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

public class AccountThirdOAuthSignupBind extends BaseActivity {

	EditText etxtAccountName;
	EditText etxtPassword;

	/**
	 * Read once from the Intent in onCreate and sent unchanged with every loginAndBind call.
	 */
	private int mOAuthTokenID, mAppType;
	private String mOAuthToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		mOAuthTokenID = data.getIntExtra("oauth_token_id", 0);
		mOAuthToken = data.getStringExtra("oauth_token");
		mAppType = data.getIntExtra("app_type", 0);
		// A value of 0 means the int extra was absent, because getIntExtra defaults to 0 here; the
		// log line records only whether a token was present, never the token itself.
		if (mAppType == 0 || mOAuthTokenID == 0 || mOAuthToken == null) {
			L.e("缺省必要参数:tid:" + mOAuthTokenID + " t:" + (mOAuthToken != null));
			exit();
			return;
		}
		View layoutView = getLayoutInflater().inflate(
				R.layout.account_third_oauth_signup_bind, null);
		addContainerView(layoutView);
		setTitleRightButtonVisibility(false);
		setTitleLeftButtonToBack();
		setTitleRightButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		setTitle(R.string.account_third_oauth_bind);
		initUI();
	}

	private void initUI() {
		etxtAccountName = (EditText) findViewById(R.id.et_account_name);
		etxtPassword = (EditText) findViewById(R.id.et_account_pwd);
		etxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					save();
				}
				return false;
			}
		});

		UIUtils.showPassword((CheckBox) findViewById(R.id.cb_change_pwdtype),
				etxtPassword);
	}

	private void save() {
		String accountName = etxtAccountName.getText().toString();
		String accountPwd = etxtPassword.getText().toString();
		// The same empty-field rule as the login screen: either field blank shows the alert and
		// sends nothing.
		if (accountName == null || accountName.length() == 0 || accountPwd == null
				|| accountPwd.length() == 0) {
			UIUtils.alert(this, R.string.signup_account_name_passwrod_null_error);
			return;
		}
		UIUtils.hideInput(etxtPassword.getWindowToken());
		showFullProgressLayout("正在进行身份验证，请稍候...");
		getApi().loginAndBind(accountName, accountPwd,
				mAppType, mOAuthTokenID, mOAuthToken, tokenRequestListener);
	}

	CustomModelHttpResponseHandler<AccountTokenJsonDTO> tokenRequestListener = new CustomModelHttpResponseHandler<AccountTokenJsonDTO>(
			CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {

		@Override
		public void onFailure(ErrorInfo e) {
			// Only the overlay is hidden; no field is focused, unlike on the plain login screen.
			hideFullProgressLayout();
		}

		@Override
		public void onSuccess(AccountTokenJsonDTO response) {
			Account.saveToken(response.token);
			Account.saveLocalAccountInfo(response.account);
			Account.saveLoginedEMail(response.account.email);
			hideFullProgressLayout();
			UIUtils.showToast("绑定并登录成功");
			exit();
		}
	};

}
