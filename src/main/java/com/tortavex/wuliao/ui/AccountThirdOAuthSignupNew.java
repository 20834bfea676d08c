/*
 * Completes a third-party signup by creating a new account from OAuth data passed in the launching
 * intent. onCreate reads the extras and, if the app type, token id or token is missing, closes
 * without building any UI. Otherwise it prefills the nickname and wires both the title "保存" button
 * and the keyboard Done action to save(). save() checks nickname, then password, then email,
 * stopping at the first failure with a toast and focus on that field. It then sends a signup
 * request whose handler stores the returned account and token and closes the screen.
 */
package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

/**
 * 第三方账号注册新账号
 */

public class AccountThirdOAuthSignupNew extends BaseActivity
{
    /**
     * Identifies the third-party provider; 0 counts as absent and closes the screen.
     */
    private int mAppType;

    private String mOAuthToken;
    private int mOAuthTokenID;
    private String mOAuthNickname;
    private String mOAuthPortrait;
    private int mOAuthGender;

    EditText etxtAccountName;
    EditText etxtNickname;
    EditText etxtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();

        // These extra keys match the ones settingAccount in the web OAuth activity puts into its
        // intent.
        mAppType = data.getIntExtra("app_type", 0);
        mOAuthTokenID = data.getIntExtra("oauth_token_id", 0);
        mOAuthToken = data.getStringExtra("oauth_token");
        mOAuthNickname = data.getStringExtra("oauth_access_user_nick_name");
        mOAuthPortrait = data.getStringExtra("oauth_access_user_portrait");
        mOAuthGender = data.getIntExtra("oauth_access_user_gender", 0);

        // A zero app type, a zero token id or a null token counts as missing. The log shows
        // whether a token exists but not its value.
        if (mAppType == 0 || mOAuthTokenID == 0 || mOAuthToken == null)
        {
            L.e("缺省必要参数:tid:" + mOAuthTokenID + " t:" + (mOAuthToken != null));
            exit();
        }
        else
        {

            View view = getLayoutInflater().inflate(
                    R.layout.account_third_oauth_signup_new, null);
            addContainerView(view);

            // 隐藏按钮
            setTitleRightButtonVisibility(false);
            setTitleLeftButtonToBack();
            setTitle(R.string.account_third_oauth_new);
            // Tapping the title button runs the same save() as the keyboard Done action.
            setTitleRightButton("保存", new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    save();
                }
            });

            initUI();
        }

    }

    private void initUI()
    {
        etxtNickname = (EditText) findViewById(R.id.et_account_nickname);
        // The third-party nickname is only a default; the user may edit it before saving.
        etxtNickname.setText(mOAuthNickname);
        etxtAccountName = (EditText) findViewById(R.id.et_account_name);
        etxtPassword = (EditText) findViewById(R.id.et_account_pwd);
        etxtPassword
                .setOnEditorActionListener(new TextView.OnEditorActionListener()
                {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event)
                    {
                        // Returning false still lets the default handling run after save().
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                        {
                            save();
                        }
                        return false;
                    }
                });

        UIUtils.showPassword(
                (CheckBox) findViewById(R.id.cb_change_pwdtype),
                etxtPassword);
    }

    private void save()
    {
        // 初始化数据
        String nickname = etxtNickname.getText().toString();
        if (nickname == null)
        {
            etxtNickname.requestFocus();
            showToast(R.string.signup_nickname_null);
        }
        else if (nickname.length() < 3 || nickname.length() > 15)
        {
            etxtNickname.requestFocus();
            showToast(R.string.signup_nickname_lenght);
        }
        else
        {
            String pwd = etxtPassword.getText().toString();
            if (pwd == null)
            {
                etxtPassword.requestFocus();
                showToast(R.string.signup_pwd_null);
            }
            else if (pwd.length() < 6)
            {
                etxtPassword.requestFocus();
                showToast(R.string.signup_pwd_lenght);
            }
            else
            {
                String email = etxtAccountName.getText().toString();
                if (email == null)
                {
                    etxtAccountName.requestFocus();
                    showToast(R.string.signup_email_null);
                }
                else if (!StringUtils.isEmail(email))
                {
                    etxtAccountName.requestFocus();
                    showToast(R.string.signup_email_error);
                }
                else
                {
                    // 隐藏虚拟键盘
                    UIUtils.hideInput(etxtPassword.getWindowToken());
                    // The progress overlay stays until tokenRequestListener's onSuccess or
                    // onFailure hides it.
                    showFullProgressLayout("正在提交，请稍候...");
                    // Gender, portrait, app type and the token pair come from the intent, not from
                    // the form.
                    getApi().signup(nickname, pwd, email, mOAuthGender,
                            mOAuthPortrait, mAppType,
                            mOAuthTokenID, mOAuthToken, tokenRequestListener);
                }
            }
        }
    }

    /**
     * 注册一个新账号
     */
    CustomModelHttpResponseHandler<AccountTokenJsonDTO> tokenRequestListener = new CustomModelHttpResponseHandler<AccountTokenJsonDTO>(
            CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST)
    {
        // Failures are shown as a toast in FAILURE_TIPS_MODE_TOAST. This method only removes the
        // overlay, so the user can edit the form and save again.
        @Override
        public void onFailure(ErrorInfo error)
        {
            hideFullProgressLayout();
        }

        @Override
        public void onSuccess(AccountTokenJsonDTO response)
        {
            hideFullProgressLayout();
            // Data is stored only when the response has both an account and a token. Otherwise the
            // overlay is hidden and the screen stays open.
            if (response != null && response.account != null
                    && response.token != null)
            {
                // 保存账号
                Account.saveLocalAccountInfo(response.account);
                Account.saveToken(response.token);
                Account.saveLoginedEMail(response.account.email);
                UIUtils.showToast("注册成功");
                // Closing returns to the choice screen that launched this one, and its onResume
                // closes it too when Account.isLogin() is true.
                exit();
            }
        }
    };

}
