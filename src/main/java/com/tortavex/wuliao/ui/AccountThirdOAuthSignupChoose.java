/*
 * Shows a choice in the third-party login flow: link the third-party identity to an existing
 * account, or create a new one. Both choices forward this screen's own launching intent, so the
 * OAuth extras it carries reach the next screen. On every resume the screen closes itself with
 * RESULT_OK whenever Account reports a login.
 */
package com.tortavex.wuliao.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

/**
 * 第三方账号注册选择界面
 * 
 */
public class AccountThirdOAuthSignupChoose extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The 7dp margin is converted to pixels for the screen density; the bottom margin stays 0.
        int padding = ScreenScal.dip2px(7.0f);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        lp.setMargins(padding, padding, padding, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        View view = getLayoutInflater().inflate(
                R.layout.account_third_oauth_setting_choose, null);
        addContainerView(view, lp);

        // 隐藏按钮
        setTitleRightButtonVisibility(false);
        setTitleLeftButtonToBack();
        setTitle(R.string.login);

        // 绑定
        findViewById(R.id.layout_account_third_oauth_bind).setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Passing getIntent() hands the OAuth token, token id and profile extras
                        // on to the bind screen.
                        UIUtils.show(AccountThirdOAuthSignupChoose.this,
                                AccountThirdOAuthSignupBind.class, getIntent());

                    }
                });

        // 注册
        findViewById(R.id.layout_account_third_oauth_signup)
                .setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The same intent, with the same OAuth extras, goes to the new-account
                        // screen.
                        UIUtils.show(AccountThirdOAuthSignupChoose.this,
                                AccountThirdOAuthSignupNew.class, getIntent());

                    }
                });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This also runs right after onCreate, so a screen opened while a login is already
        // recorded closes at once.
        if (Account.isLogin())
        {
            setResult(RESULT_OK);
            exit();
        }
    }

}
