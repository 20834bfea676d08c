/*
 * Drives the account screens under Robolectric and checks what each tap leaves in Account's
 * statics, in the shared preferences and on screen. The screens involved are MainActivity,
 * AccountLoginActivity, AccountSignupActivity and AccountChangePwdActivity. AppTestRunner clears
 * the app's statics before each test, so a login exists only if the test creates one, by tapping
 * or through Robo.signupNew and Robo.login. Server answers arrive asynchronously, so every check
 * that follows a request goes through Robo.waitFor or Robo.expectToast rather than reading state
 * right after the click. myPage gives the logged-in page, whose visibility tells whether the "my"
 * page is shown.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.AccountChangePwdActivity;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountSignupActivity;
import com.tortavex.wuliao.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Accounts (issue 6): log in, sign up, the "my" page, log out, session expiry; the profile jobs are
 * in AccountsProfileTest.
 */
@RunWith(AppTestRunner.class)
public class AccountsTest {

    /** The "my" page, shown only to a logged-in user. */
    private static View myPage(MainActivity main) {
        // The page is reached as the parent of the logout row, so this holds only while rl_logout
        // stays a direct child of that page.
        return (View) main.findViewById(R.id.rl_logout).getParent();
    }

    // ---- 1. log in

    @Test
    public void loginFromMyTabStoresTheAccountAndFillsMyPage() {
        // Two e-mails are stored beforehand, the first being the one the login screen offers. The
        // login then types the second in lower case. Afterwards the list must hold the typed
        // address at the front and the other behind it, with the mixed-case entry gone rather than
        // kept as a duplicate.
        WuLiaoApplication.getSharedPreferences().saveLoginedEmail(
                Arrays.asList("laozhang@example.com", "XiaoMei@example.com"));
        ActivityController<MainActivity> mainController = Robo.startMain();
        MainActivity main = mainController.get();
        // tapMy returns the login intent because nobody is logged in yet; the later tests expect
        // null from it once an account is active.
        Intent toLogin = Robo.tapMy(main);
        AccountLoginActivity login = Robo.startScreen(AccountLoginActivity.class, toLogin).get();
        EditText pwd = (EditText) login.findViewById(R.id.etxtPassword);
        assertEquals("laozhang@example.com", Robo.text(login, R.id.etxtAccountName));
        // The show-password toggle switches the field to plain text and back, so two clicks must
        // leave the password masked again.
        login.findViewById(R.id.cb_change_pwdtype).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.cb_change_pwdtype).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        Robo.type(login, R.id.etxtAccountName, "xiaomei@example.com");
        Robo.type(login, R.id.etxtPassword, "654321");
        // Ticking the save-password box makes Account keep the password; the login screen built at
        // the end of this test reads it back into its field.
        login.findViewById(R.id.cb_change_savepwd).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        Robo.returnTo(mainController, toLogin, login);

        assertTrue(Account.isLogin());
        assertEquals(10002, Account.getLocalToken().userID);
        assertEquals(Arrays.asList("xiaomei@example.com", "laozhang@example.com"),
                WuLiaoApplication.getSharedPreferences().getLoginedEmails());
        assertEquals("654321", Account.getLastPwd());
        assertEquals("小美爱拍照", Robo.text(main, R.id.tv_nickname));
        assertEquals("xiaomei@example.com", Robo.text(main, R.id.tv_account_email));
        ImageView gender = (ImageView) main.findViewById(R.id.iv_gental);
        assertEquals(View.VISIBLE, gender.getVisibility());
        assertEquals(R.drawable.ic_female, shadowOf(gender.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, myPage(main).getVisibility());
        ImageView portrait = (ImageView) main.findViewById(R.id.iv_portrait);
        Drawable initial = portrait.getDrawable();
        // The portrait loads in the background, so the test waits until the ImageView holds a
        // different drawable object instead of checking it at once.
        Robo.waitFor(() -> portrait.getDrawable() != initial);

        // the next login screen offers the remembered e-mail and password
        Account.removeToken();
        // After the token is removed, a freshly built login screen still fills both fields, from
        // the front of the e-mail list and from the saved password.
        AccountLoginActivity again = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        assertEquals("xiaomei@example.com", Robo.text(again, R.id.etxtAccountName));
        assertEquals("654321", Robo.text(again, R.id.etxtPassword));
    }

    /**
     * Empty fields are refused with an alert dialog, while the server's refusals come back as a
     * toast and move focus to the field the refusal concerns. An unknown account focuses the name
     * field, and a wrong password focuses the password field.
     */
    @Test
    public void loginRefusesEmptyFieldsAndFocusesTheFieldTheServerNames() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        // no e-mail logged in yet: the list is empty and the account field too
        assertTrue(WuLiaoApplication.getSharedPreferences().getLoginedEmails().isEmpty());
        assertEquals("", Robo.text(login, R.id.etxtAccountName));
        Robo.type(login, R.id.etxtAccountName, "");
        Robo.type(login, R.id.etxtPassword, "");
        // With both fields empty, the dialog's message is compared with the app's own string
        // resource rather than with fixed text.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.signup_account_name_passwrod_null_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        EditText name = (EditText) login.findViewById(R.id.etxtAccountName);
        EditText pwd = (EditText) login.findViewById(R.id.etxtPassword);
        Robo.type(login, R.id.etxtAccountName, "nobody@example.com");
        Robo.type(login, R.id.etxtPassword, "123456");
        // Focus is put on the password field first, so that the later hasFocus check on the name
        // field proves the refusal moved it.
        pwd.requestFocus();
        login.findViewById(R.id.btnLogin).performClick();
        Robo.expectToast("账号不存在");
        assertTrue(name.hasFocus());

        Robo.type(login, R.id.etxtAccountName, "laozhang@example.com");
        Robo.type(login, R.id.etxtPassword, "wrong-password");
        // The opposite start: focus sits on the name field, and a wrong password must pull it to
        // the password field.
        name.requestFocus();
        login.findViewById(R.id.btnLogin).performClick();
        Robo.expectToast("密码错误");
        assertTrue(pwd.hasFocus());
        assertFalse(Account.isLogin());
        // A refused login leaves the screen open and nobody logged in.
        assertFalse(login.isFinishing());
    }

    // ---- 2. sign up

    @Test
    public void signupFromTheLoginScreenLogsInAndOpensMain() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.btnReg).performClick();
        AccountSignupActivity signup = Robo.startScreen(AccountSignupActivity.class, login).get();
        // nanoTime makes the address unique across the tests that share the one server started per
        // JVM, because an address already registered is refused, as the last row of the next test
        // shows.
        String email = "new" + System.nanoTime() + "@example.com";
        Robo.type(signup, R.id.etxtNickname, "新来的人");
        Robo.type(signup, R.id.etxtPassword, "secret1");
        Robo.type(signup, R.id.etxtEMail, email);
        signup.findViewById(R.id.btnSignup).performClick();
        // Waiting on isLogin lets the signup reply arrive before the toast and the started
        // MainActivity are checked.
        Robo.waitFor(Account::isLogin);
        Robo.expectToast("注册成功");
        assertEquals(MainActivity.class.getName(),
                shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, Account.getLocalAccountInfo().email);
        assertEquals("新来的人", Account.getLocalAccountInfo().nickName);
        // The new address goes to the front of the remembered e-mail list.
        assertEquals(email, WuLiaoApplication.getSharedPreferences().getLoginedEmails().get(0));
    }

    @Test
    public void signupRefusesBadFieldsWithToastAndFocus() {
        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class).setup().get();
        Robo.idle(100); // the screen puts the keyboard on the e-mail field 50 ms after it opens
        EditText nick = (EditText) signup.findViewById(R.id.etxtNickname);
        EditText pwd = (EditText) signup.findViewById(R.id.etxtPassword);
        EditText mail = (EditText) signup.findViewById(R.id.etxtEMail);
        // Each row holds the nickname, password, e-mail, the field expected to get focus, and the
        // expected toast. A 2-letter and a 16-letter nickname sit just outside the length range, 5
        // digits is one short of the 6-digit passwords that pass elsewhere, and the third row's
        // e-mail has no @.
        String[][] cases = {
                {"ab", "secret1", "a@example.com", "nick", signup.getString(R.string.signup_nickname_lenght)},
                {"abcdefghijklmnop", "secret1", "a@example.com", "nick", signup.getString(R.string.signup_nickname_lenght)},
                {"abc", "12345", "a@example.com", "pwd", signup.getString(R.string.signup_pwd_lenght)},
                {"abc", "123456", "not-an-email", "mail", signup.getString(R.string.signup_email_error)},
                // the server's codes: 40103 (it counts two emoji as two characters) focuses the
                // nickname, 401041 (e-mail taken) the e-mail
                {"\uD83D\uDE00\uD83D\uDE00", "123456", "emoji" + System.nanoTime() + "@example.com", "nick",
                        "昵称需要3到15个字"},
                {"abc", "123456", "demo@example.com", "mail", "该邮箱已被注册"},
        };
        for (String[] c : cases) {
            nick.setText(c[0]);
            pwd.setText(c[1]);
            mail.setText(c[2]);
            (c[3].equals("nick") ? mail : nick).requestFocus();
            signup.findViewById(R.id.btnSignup).performClick();
            Robo.expectToast(c[4]);
            EditText focused = c[3].equals("nick") ? nick : c[3].equals("pwd") ? pwd : mail;
            // The message joins the three inputs so a failing row can be told apart.
            assertTrue(c[0] + "/" + c[1] + "/" + c[2], focused.hasFocus());
        }
        // No row may have logged anybody in, including the two the server refused.
        assertFalse(Account.isLogin());
    }

    // ---- 3. "my" page logged out

    @Test
    public void myTabLoggedOutAsksForLoginAndCancelGoesBackToTabZero() {
        // Cancelling the login that the my tab opened must bring main back with the first tab
        // checked and the my page still hidden.
        ActivityController<MainActivity> mainController = Robo.startMain();
        MainActivity main = mainController.get();
        Intent toLogin = Robo.tapMy(main);
        AccountLoginActivity login = Robo.startScreen(AccountLoginActivity.class, toLogin).get();
        login.findViewById(R.id.title_bar_left_button).performClick();
        Robo.returnTo(mainController, toLogin, login);
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_wan)).isChecked());
        // The logged-out page is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, myPage(main).getVisibility());
    }

    // ---- 6. log out

    @Test
    public void logoutTellsTheServerAndALaterLoginElsewhereShowsTheNewAccount() {
        // The fresh account's token is kept so the test can later check that the server has
        // dropped it.
        Robo.signupNew("secret1");
        Token token = Account.getLocalToken();
        ActivityController<MainActivity> mainController = Robo.startMain();
        MainActivity main = mainController.get();
        // Null means the my tab showed the page directly instead of asking for a login.
        assertNull(Robo.tapMy(main));
        main.findViewById(R.id.rl_logout).performClick();
        Robo.expectToast("当前账号已退出");
        assertFalse(Account.isLogin());
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_wan)).isChecked());
        // The logout request runs in the background, so the test waits until the server no longer
        // knows the old token.
        Robo.waitFor(() -> !Robo.serverKnows(token));

        // Pausing main, logging in a different account and resuming main is how another screen
        // changing the account looks to it. On resume the my page must show the new account's
        // nickname and e-mail.
        mainController.pause();
        Robo.login("laozhang@example.com", "abcdef");
        mainController.resume();
        assertNull(Robo.tapMy(main));
        assertEquals("老张玩数码", Robo.text(main, R.id.tv_nickname));
        assertEquals("laozhang@example.com", Robo.text(main, R.id.tv_account_email));
        assertEquals(View.VISIBLE, myPage(main).getVisibility());
    }

    // ---- 8. session expiry

    @Test
    public void anAnswer4100LogsTheAppOutAndMyPageShowsTheNextLogin() {
        Robo.signupNew("secret1");
        ActivityController<MainActivity> mainController = Robo.startMain();
        MainActivity main = mainController.get();
        assertNull(Robo.tapMy(main));
        // the server forgets the token (a logout through the API with the same token)
        boolean[] done = {false};
        // Logging out through the API directly makes the server forget the token while the app
        // keeps it, so isLogin stays true here. The single-element array lets the callback flip a
        // flag that the lambda below can read.
        WuLiaoApplication.getAPI().logout(0, Account.getLocalAccountInfo().email,
                new CustomModelHttpResponseHandler<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        done[0] = true;
                    }
                });
        Robo.waitFor(() -> done[0]);
        assertTrue(Account.isLogin());

        // the answer 4100 comes while another tab shows
        Robo.showTab(main, R.id.main_tab_wan);
        mainController.pause();
        // Changing the password sends a request with the forgotten token. Its 4100 answer must
        // clear both the login and the stored token while the my tab is not showing.
        AccountChangePwdActivity pwd = Robolectric.buildActivity(AccountChangePwdActivity.class).setup().get();
        Robo.type(pwd, R.id.et_changepwd_oldpwd, "secret1");
        Robo.type(pwd, R.id.et_changepwd_newpwd, "secret2");
        pwd.findViewById(R.id.title_bar_right_button).performClick();
        Robo.waitFor(() -> !Account.isLogin());
        assertNull(WuLiaoApplication.getSharedPreferences().getToken());

        // another account logs in elsewhere; the my page shows it
        Robo.login("laozhang@example.com", "abcdef");
        mainController.resume();
        // Back on the my tab, the page must show the account that logged in while main was paused,
        // not the expired one.
        assertNull(Robo.tapMy(main));
        assertEquals("老张玩数码", Robo.text(main, R.id.tv_nickname));
        assertEquals("laozhang@example.com", Robo.text(main, R.id.tv_account_email));
    }
}
