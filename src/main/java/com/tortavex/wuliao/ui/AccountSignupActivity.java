/*
 * Registers a new account from a nickname, password and email, then stores the returned login.
 * save() checks the fields in order and stops at the first failure with focus and a toast on that
 * field: the nickname must be 3 to 15 characters, the password at least 6, and the email must pass
 * StringUtils.isEmail. Only when all three pass does it hide the keyboard, show the progress
 * overlay and call the signup API with tokenRequestListener. On success the listener stores the
 * token, account and email and opens MainActivity; on failure it moves focus to the field that
 * matches the error code. The Weibo buttons open the same third-party web sign-up screen as the
 * login page.
 */
package com.tortavex.wuliao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

public class AccountSignupActivity extends BaseActivity{
    EditText etxtNickname;
    EditText etxtPassword;
    EditText etxtEMail;
    Handler handler=new Handler();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("注册账号");
        addContainerView(R.layout.account_signup);
        setTitleLeftButtonToBack();
        setTitleRightButtonVisibility(false);


        etxtNickname= (EditText) findViewById(R.id.etxtNickname);
        etxtPassword= (EditText) findViewById(R.id.etxtPassword);
        etxtEMail= (EditText) findViewById(R.id.etxtEMail);

        etxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    save();
                }
                return false;
            }
        });

        UIUtils.showPassword((CheckBox) findViewById(R.id.cb_change_pwdtype), etxtPassword);

        Button btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(singupListener);


        // The email field gets the soft keyboard first, even though save() checks it last.
        delayedRun(new Runnable() {
            @Override
            public void run() {
                UIUtils.showInput(etxtEMail);
            }
        },50L);

        findViewById(R.id.btnLoginTencentWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdOAuthLogin(2);
            }
        });

        findViewById(R.id.btnLoginSinaWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdOAuthLogin(1);
            }
        });
    }

    private void showThirdOAuthLogin(int appType) {
        Intent pop = new Intent();
        pop.putExtra("apptype", appType);
        UIUtils.show(AccountSignupActivity.this, AccountThirdOAuthSigupWebActivity.class, pop);
    }

    View.OnClickListener singupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            save();
        }
    };
    private void save() {
        String nickName=etxtNickname.getText().toString();
        if(nickName==null)
        {
            etxtNickname.requestFocus();
            showToast(R.string.signup_nickname_null);
        }
        else if(nickName.length()<3||nickName.length()>15)
        {
            etxtNickname.requestFocus();
            showToast(R.string.signup_nickname_lenght);
        }
        else
        {
            String password=etxtPassword.getText().toString();
            if(password==null)
            {
                etxtPassword.requestFocus();
                showToast(R.string.signup_pwd_null);
            }
            else if(password.length()<6)
            {
                etxtPassword.requestFocus();
                showToast(R.string.signup_pwd_lenght);
            }
            else {
                String email=etxtEMail.getText().toString();
                if(email==null)
                {
                    etxtEMail.requestFocus();
                    showToast(R.string.signup_email_null);
                }
                else if(!StringUtils.isEmail(email))
                {
                    etxtEMail.requestFocus();
                    showToast(R.string.signup_email_error);
                }
                else {
                    UIUtils.hideInput(etxtPassword.getWindowToken());
                    showFullProgressLayout("正在注册，请稍候...");
                    getApi().signup(nickName, password, email, tokenRequestListener);
                }
            }
        }

    }

    CustomModelHttpResponseHandler<AccountTokenJsonDTO> tokenRequestListener = new CustomModelHttpResponseHandler<AccountTokenJsonDTO>(
            CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {

        @Override
        public void onSuccess(AccountTokenJsonDTO response) {
            hideFullProgressLayout();
            // The response, its account and its token must all be present; otherwise the overlay
            // is hidden, nothing is saved, no message is shown and the screen stays open.
            if(response!=null&&response.account!=null&&response.token!=null)
            {
                Account.saveLocalAccountInfo(response.account);
                Account.saveToken(response.token);
                // Uses the one-argument saveLoginedEMail, unlike the login screen, which passes in
                // the list it loaded.
                Account.saveLoginedEMail(response.account.email);
                UIUtils.showToast("注册成功");
                // MainActivity is opened on top, but this activity is not exited here.
                UIUtils.show(AccountSignupActivity.this, MainActivity.class);
            }
        }

        @Override
        public void onFailure(ErrorInfo e) {
            hideFullProgressLayout();
            if (e != null) {
                UIUtils.showToast(e.message);
                // The toast has already shown the message; codes 40103 and 401031 then focus the
                // nickname, 40104, 401041 and 401042 the email, and 40105 the password, while any
                // other code leaves focus where it is.
                switch (e.code)
                {
                    case 401031:
                    case 40103:
                        etxtNickname.requestFocus();
                        break;
                    case 401042:
                    case 401041:
                    case 40104:
                        etxtEMail.requestFocus();
                        break;
                    case 40105:
                        etxtPassword.requestFocus();
                        break;
                }
            }
        }
    };
}
