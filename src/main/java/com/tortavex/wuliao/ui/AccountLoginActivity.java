/*
 * Signs the user in with an account name and password, and closes with RESULT_OK once a token is
 * stored. onCreate fills the name from the remembered email list and the password from Account's
 * last saved password. It then wires the login button and the keyboard Done action to save(),
 * which checks the input, stores or clears the remembered password, shows a progress overlay and
 * calls the login API with tokenRequestListener. On failure that listener focuses the field that
 * matches the error code; on success it saves the token, account info and email, then finishes.
 * onResume also finishes at once if Account already reports a login.
 */
package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.AccountTokenJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.utils.UIUtils;

import java.util.List;

public class AccountLoginActivity extends BaseActivity {
	EditText etxtAccountName;
	EditText etxtPassword;
	CheckBox cbSavePwd;

	/**
	 * Passed back to Account.saveLoginedEMail together with the new email after a successful
	 * login.
	 */
	private List<String> mLoginedEMails;

	/**
	 * The logged-in email list is read in the constructor, before onCreate runs, and onCreate
	 * fills the account field from its first entry, if there is one.
	 */
	public AccountLoginActivity() {
		mLoginedEMails = getPreferences()
				.getLoginedEmails();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("登录");
		addContainerView(R.layout.account_login);
		setTitleLeftButtonToBack();
		setTitleRightButtonVisibility(false);

		findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.show(AccountLoginActivity.this, AccountSignupActivity.class);
			}
		});

		etxtAccountName = (EditText) findViewById(R.id.etxtAccountName);
		// Only the first remembered email is shown; an empty list leaves the field blank.
		if (!mLoginedEMails.isEmpty()) {
			etxtAccountName.setText(mLoginedEMails.get(0));
		}

		etxtPassword = (EditText) findViewById(R.id.etxtPassword);
		etxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the event unconsumed, so the editor's default Done
				// handling still runs after save() has started the request.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					save();
				}
				return false;
			}
		});

		cbSavePwd = (CheckBox) findViewById(R.id.cb_change_savepwd);
		String lastSavePwd = Account.getLastPwd();
		// A non-empty saved password both fills the field and ticks the remember box, so logging
		// in again keeps it remembered unless the user unticks it.
		if (lastSavePwd != null && lastSavePwd.length() > 0) {
			etxtPassword.setText(lastSavePwd);
			cbSavePwd.setChecked(true);
		}
		UIUtils.showPassword((CheckBox) findViewById(R.id.cb_change_pwdtype),
				etxtPassword);

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(loginListener);

		findViewById(R.id.btnLoginTencentWeibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showThirdOAuthLogin(2);
					}
				});

		findViewById(R.id.btnLoginSinaWeibo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showThirdOAuthLogin(1);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a signup or third-party screen has already logged the user in, returning here
		// closes this screen with RESULT_OK, the same result a direct login gives.
		if (Account.isLogin()) {
			setResult(RESULT_OK);
			exit();
		}
	}

	/**
	 * appType is sent as the "apptype" extra; the Tencent Weibo button passes 2 and the Sina Weibo
	 * button passes 1.
	 */
	private void showThirdOAuthLogin(int appType) {
		Intent pop = new Intent();
		pop.putExtra("apptype", appType);
		UIUtils.show(this, AccountThirdOAuthSigupWebActivity.class, pop);
	}

	View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			save();
		}
	};

	private void save() {
		String accountName = etxtAccountName.getText().toString();
		String password = etxtPassword.getText().toString();
		if (accountName == null || accountName.length() == 0 || password == null
				|| password.length() == 0) {
			UIUtils.alert(this, R.string.signup_account_name_passwrod_null_error);
			return;
		}
		// Unticking stores an empty string, which the check in onCreate treats as no saved
		// password.
		if (cbSavePwd.isChecked()) {
			Account.saveLastPwd(password);
		} else
			Account.saveLastPwd("");
		UIUtils.hideInput(etxtPassword.getWindowToken());
		showFullProgressLayout("正在进行身份验证，请稍候...");
		getApi().login(accountName, password,
				tokenRequestListener);
	}

	CustomModelHttpResponseHandler<AccountTokenJsonDTO> tokenRequestListener = new CustomModelHttpResponseHandler<AccountTokenJsonDTO>(
			CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {

		@Override
		public void onFailure(ErrorInfo e) {
			hideFullProgressLayout();
			if (e != null) {
				// Code 40205 focuses and selects the password field and code 40204 the account
				// field; any other code only shows the message.
				if (e.code == 40205) {
					etxtPassword.requestFocus();
					etxtPassword.selectAll();
				} else if (e.code == 40204) {
					etxtAccountName.requestFocus();
					etxtAccountName.selectAll();
				}
				UIUtils.showToast(e.message);
			}
		}

		@Override
		public void onSuccess(AccountTokenJsonDTO response) {

			// A null body hides the overlay and shows a toast but leaves the screen open.
			if (response == null) {
				hideFullProgressLayout();
				UIUtils.showToast("登录失败,请重新登录");
			} else {
				Account.saveToken(response.token);
				Account.saveLocalAccountInfo(response.account);
				Account.saveLoginedEMail(mLoginedEMails,
						response.account.email);
				hideFullProgressLayout();
				setResult(RESULT_OK);
				exit();
			}
		}
	};

}
