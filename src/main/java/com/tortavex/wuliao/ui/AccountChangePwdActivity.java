/*
 * Lets a logged-in user change the password, and exits at once when no login is found. Otherwise
 * it builds the form, wires both the title's save button and the keyboard's done action to save,
 * and shows the keyboard on the old-password field shortly after creation. save validates the two
 * fields locally, hides the keyboard, shows a blocking progress layout and sends the change. The
 * returned Token replaces the stored one and the screen closes. Every response path hides the
 * progress layout, and failures get a toast through the handler's toast mode.
 */
package com.tortavex.wuliao.ui;

import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

public class AccountChangePwdActivity extends BaseActivity {

    private EditText mOldPwdEditText;
    private EditText mNewPwdEditText;


    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            save();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login check fails, nothing below runs and the field references stay null.
        if (!checkIsLogined(true)) {
            exit();
        } else {
            int margin = ScreenScal.dip2px(7);
            setTitleRightButtonVisibility(false);
            setTitleLeftButtonToBack();

            setTitle(R.string.changepwd_title);
            setTitleRightButton("保存", saveOnClickListener);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, 0);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addContainerView(R.layout.account_change_pwd, params);
            View containerVeiw = getContainerView();

            mOldPwdEditText = (EditText) containerVeiw.findViewById(R.id.et_changepwd_oldpwd);
            mNewPwdEditText = (EditText) containerVeiw.findViewById(R.id.et_changepwd_newpwd);
            mNewPwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        save();
                    }
                    // Returning false leaves the done action to its default handling after save
                    // runs.
                    return false;
                }
            });

            // Looked up on the activity, not the container view; checking it toggles visibility of
            // both fields together.
            CheckBox cb = (CheckBox) findViewById(R.id.cb_change_pwdtype);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UIUtils.showPassword(mOldPwdEditText, isChecked);
                    UIUtils.showPassword(mNewPwdEditText, isChecked);
                }
            });

            // Shows the keyboard on the old-password field 50 ms after setup, when delayedRun
            // fires.
            delayedRun(new Runnable() {

                @Override
                public void run() {
                    UIUtils.showInput(mOldPwdEditText);
                }
            }, 50);

        }
    }

    private void save() {
        String oldPwd = mOldPwdEditText.getText().toString();
        // An empty field stops here; a field holding only spaces is not empty and passes.
        if (oldPwd == null || oldPwd.length() == 0) {
            UIUtils.showToast("原密码不能为空");
            mOldPwdEditText.requestFocus();
            mOldPwdEditText.setSelection(0);
            return;
        }

        String newPwd = mNewPwdEditText.getText().toString();
        if (newPwd == null || newPwd.length() == 0) {
            UIUtils.showToast("新密码不能为空");
            mNewPwdEditText.requestFocus();
            mNewPwdEditText.setSelection(0);
            return;
        }
        // Only the new password has a minimum of 6 characters; for example, "abc12" (5) is
        // rejected and "abc123" passes.
        if (newPwd.length() < 6) {
            UIUtils.showToast("新密码不能少于6位");
            mNewPwdEditText.requestFocus();
            mNewPwdEditText.setSelection(0);
            return;
        }

        // A window token is found only when one of the two fields has focus; if neither has focus,
        // the keyboard is left as it is.
        IBinder iBinder = null;
        if (mOldPwdEditText.hasFocus()) {
            iBinder = mOldPwdEditText.getWindowToken();
        }
        if (mNewPwdEditText.hasFocus()) {
            iBinder = mOldPwdEditText.getWindowToken();
        }
        if (iBinder != null) {
            UIUtils.hideInput(iBinder);
        }

        // Progress is shown only after every check passes, so the early returns above need no
        // hide.
        showFullProgressLayout("正在修改密码，请稍候...");

        getApi().passwordUpdate(oldPwd, newPwd,
                new CustomModelHttpResponseHandler<Token>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
            @Override
            public void onSuccess(Token token) {
                // A null token counts as failure even on an HTTP success, and the screen stays
                // open for another try.
                if (token != null) {
                    Account.saveToken(token);
                    hideFullProgressLayout();
                    UIUtils.showToast("修改成功");
                    exit();
                } else {
                    hideFullProgressLayout();
                    UIUtils.showToast("修改失败,请重新保存");
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                hideFullProgressLayout();
            }
        });

    }
}
