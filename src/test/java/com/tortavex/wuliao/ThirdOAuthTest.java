/*
 * Exercises third-party sign-in and binding against the running server. Web screens load the
 * provider page, playPage fetches that page and hands its result link to the screen's
 * WebViewClient, and the tests then check the logged-in Account, the toasts and which screens
 * close. Type 1 stays linked to the seeded account, and type 2 must be unlinked between tests:
 * unbindFree enforces this after each test, and the choice test also calls it midway. Screens
 * brought back with pause().resume() are expected to finish with RESULT_OK once a login has
 * happened behind them.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountSignupActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthBindActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthBindWebActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthSignupBind;
import com.tortavex.wuliao.ui.AccountThirdOAuthSignupChoose;
import com.tortavex.wuliao.ui.AccountThirdOAuthSignupNew;
import com.tortavex.wuliao.ui.AccountThirdOAuthSigupWebActivity;
import com.tortavex.wuliao.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(AppTestRunner.class)
public class ThirdOAuthTest {

    /** Type 1 is linked to demo@example.com; type 2 is left unlinked by every test here. */
    private static final int LINKED = 1;
    private static final int FREE = 2;

    /** Unbinds type 2 from the logged-in account if this test bound it, so that it stays free. */
    @After
    public void unbindFree() {
        // When no one is logged in, or the account has no binds at all, there is nothing to undo.
        int[] binds = Account.getLocalAccountInfo() == null ? null : Account.getLocalAccountInfo().thirdOAuthBinds;
        if (binds == null || Arrays.stream(binds).noneMatch(t -> t == FREE)) {
            return;
        }
        // A one-slot array lets the anonymous handler hand its result out; null means the answer
        // has not arrived yet.
        final int[][] left = { null };
        WuLiaoApplication.getAPI().removeThirdOAuthBind(FREE, new CustomModelHttpResponseHandler<int[]>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
            @Override
            public void onSuccess(int[] response) {
                left[0] = response;
            }

            @Override
            public void onFailure(ErrorInfo e) {
            }
        });
        // Waits for the server's remaining bind list, then stores it locally so that the account
        // held on the device agrees with the server.
        Robo.waitFor(() -> left[0] != null);
        Account.setThirdOAuthBinds(left[0]);
    }

    @Test
    public void aLinkedIdentityLogsInFromTheLoginScreen() {
        ActivityController<AccountLoginActivity> login =
                Robolectric.buildActivity(AccountLoginActivity.class).setup();
        login.get().findViewById(R.id.btnLoginSinaWeibo).performClick();
        AccountThirdOAuthSigupWebActivity web =
                Robo.startScreen(AccountThirdOAuthSigupWebActivity.class, login.get()).get();
        String loaded = shadowOf(web.webView.webView).getLastLoadedUrl();
        // Only the URL prefix is checked; the clientcode value is left open, and the loaded URL
        // serves as the failure message.
        assertTrue(loaded, loaded.startsWith(AppConfig.URL_THIRD_OAUTH_AUTHORIZE + "?signup=1&apptype=" + LINKED
                + "&clientcode="));
        playPage(web.webView.webView);
        Robo.waitFor(Account::isLogin);
        assertEquals("demo@example.com", Account.getLocalAccountInfo().email);
        assertTrue(web.isFinishing());
        // Bringing the login screen back to the front is what lets it notice the new session and
        // close with RESULT_OK.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
    }

    @Test
    public void theChoiceBindsAnExistingAccountOrCreatesANewOne() {
        // Creates a fresh account for type 2 to be bound to; removeToken then logs it out so that
        // the third-party flow starts signed out.
        String email = Robo.signupNew("secret1");
        Account.removeToken();
        ActivityController<AccountLoginActivity> login =
                Robolectric.buildActivity(AccountLoginActivity.class).setup();
        // btnLoginTencentWeibo leads to type 2, which no account holds, so the page ends on a new
        // identity and signInNew gets the choice screen's intent.
        login.get().findViewById(R.id.btnLoginTencentWeibo).performClick();
        ActivityController<AccountThirdOAuthSignupChoose> choose =
                Robo.startScreen(AccountThirdOAuthSignupChoose.class, signInNew(login.get()));
        choose.get().findViewById(R.id.layout_account_third_oauth_bind).performClick();
        AccountThirdOAuthSignupBind bind = Robo.startScreen(AccountThirdOAuthSignupBind.class, choose.get()).get();
        // Binding an existing account means logging in as it through this form, and that login
        // also links type 2 to it.
        Robo.type(bind, R.id.et_account_name, email);
        Robo.type(bind, R.id.et_account_pwd, "secret1");
        bind.findViewById(R.id.title_bar_right_button).performClick();
        Robo.waitFor(Account::isLogin);
        assertEquals(email, Account.getLocalAccountInfo().email);
        assertBound(bind);
        // Each screen in the chain closes once it is back in front with a login behind it,
        // innermost screen first.
        backTo(choose);
        backTo(login);
        // Type 2 must be free again before the second half, which creates a new account bound to
        // it.
        unbindFree();

        Account.removeToken();
        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class).setup().get();
        signup.findViewById(R.id.btnLoginTencentWeibo).performClick();
        choose = Robo.startScreen(AccountThirdOAuthSignupChoose.class, signInNew(signup));
        choose.get().findViewById(R.id.layout_account_third_oauth_signup).performClick();
        AccountThirdOAuthSignupNew create = Robo.startScreen(AccountThirdOAuthSignupNew.class, choose.get()).get();
        // The nickname field is already filled from the provider identity before anything is
        // typed.
        assertEquals("企鹅小红", Robo.text(create, R.id.et_account_nickname));
        // nanoTime gives an e-mail that no earlier run has registered.
        String newEmail = "t" + System.nanoTime() + "@example.com";
        Robo.type(create, R.id.et_account_name, newEmail);
        Robo.type(create, R.id.et_account_pwd, "secret2");
        create.findViewById(R.id.title_bar_right_button).performClick();
        Robo.waitFor(Account::isLogin);
        assertEquals(newEmail, Account.getLocalAccountInfo().email);
        assertEquals("企鹅小红", Account.getLocalAccountInfo().nickName);
        // The portrait and gender of the new account also come from the provider identity, and the
        // portrait is an absolute URL under AppConfig.URL_SERVER.
        assertEquals(AppConfig.URL_SERVER + "/images/tp2_100x100.png", Account.getLocalAccountInfo().portrait);
        assertEquals(2, Account.getLocalAccountInfo().gender);
        assertBound(create);
        backTo(choose);
    }

    @Test
    public void theBindListBindsAnUnboundProviderAndUnbindsABoundOne() {
        Robo.signupNew("secret3");
        MainActivity main = Robo.startMain().get();
        Robo.tapMy(main);
        // rl_share on the My tab opens the bind list.
        main.findViewById(R.id.rl_share).performClick();
        ActivityController<AccountThirdOAuthBindActivity> list =
                Robo.startScreen(AccountThirdOAuthBindActivity.class, main);
        // statusOf renders the row fresh from the adapter, so it shows the list's data as it is at
        // that moment.
        assertEquals("未绑定", statusOf(list.get(), FREE));

        clickRow(list.get(), FREE);
        AccountThirdOAuthBindWebActivity web =
                Robo.startScreen(AccountThirdOAuthBindWebActivity.class, list.get()).get();
        playPage(web.webView.webView);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        // The list shows the new bind only after it comes back to the front.
        list.pause().resume();
        assertEquals("解除绑定", statusOf(list.get(), FREE));

        // A second click on the now-bound row unbinds it, and no web screen is opened for this.
        clickRow(list.get(), FREE);
        Robo.expectToast("解除成功");
        assertEquals("未绑定", statusOf(list.get(), FREE));
        // Type 2 was this new account's only bind, so none remain, and the @After step finds
        // nothing to undo.
        assertEquals(0, Account.getLocalAccountInfo().thirdOAuthBinds.length);
    }

    @Test
    public void bindResultsOtherThanSuccessShowTheirToastsAndBindNothing() {
        Robo.signupNew("secret4");
        Intent intent = new Intent().putExtra("apptype", LINKED);
        AccountThirdOAuthBindWebActivity web =
                Robolectric.buildActivity(AccountThirdOAuthBindWebActivity.class, intent).setup().get();
        playPage(web.webView.webView);
        assertEquals("这个账户被其他用户绑定,请换个账户重新绑定", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());

        // No page produces these codes; each case feeds the result URL straight to a fresh
        // screen's WebViewClient, and every outcome must still close the screen.
        String[][] cases = {
                { "-2", "绑定失败,请重新登录后再绑定" },
                { "0", "绑定失败,请重新绑定" },
        };
        for (String[] c : cases) {
            web = Robolectric.buildActivity(AccountThirdOAuthBindWebActivity.class, intent).setup().get();
            WebView view = web.webView.webView;
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "wuliao://thirdoauth/result?c=" + c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(web.isFinishing());
        }
        // None of the three outcomes bound anything to the new account.
        assertEquals(0, Account.getLocalAccountInfo().thirdOAuthBinds.length);
    }

    @Test
    public void bindAndCreateFormsRefuseEmptyOrBadInput() {
        Intent extras = new Intent().putExtra("app_type", FREE).putExtra("oauth_token_id", 99999)
                .putExtra("oauth_token", "x").putExtra("oauth_access_user_nick_name", "ab");
        AccountThirdOAuthSignupBind bind =
                Robolectric.buildActivity(AccountThirdOAuthSignupBind.class, extras).setup().get();
        Robo.type(bind, R.id.et_account_name, "demo@example.com");
        // The password is left empty, and the bind form answers with an alert dialog rather than a
        // toast.
        bind.findViewById(R.id.title_bar_right_button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AccountThirdOAuthSignupNew create =
                Robolectric.buildActivity(AccountThirdOAuthSignupNew.class, extras).setup().get();
        EditText nick = create.findViewById(R.id.et_account_nickname);
        EditText email = create.findViewById(R.id.et_account_name);
        EditText pwd = create.findViewById(R.id.et_account_pwd);
        // Each case breaks one rule and keeps the other two fields valid: a two-character
        // nickname, a five-character password, then an e-mail without @ or domain.
        String[][] cases = {
                // nickname, password, e-mail, expected toast
                { "ab", "secret5", "a@example.com", create.getString(R.string.signup_nickname_lenght) },
                { "abc", "12345", "a@example.com", create.getString(R.string.signup_pwd_lenght) },
                { "abc", "secret5", "not-an-email", create.getString(R.string.signup_email_error) },
        };
        for (String[] c : cases) {
            nick.setText(c[0]);
            pwd.setText(c[1]);
            email.setText(c[2]);
            create.findViewById(R.id.title_bar_right_button).performClick();
            // Lets the click's work run before the latest toast is read.
            Robo.idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers

    /** From a web screen ending on a new identity: the intent that opens the choice screen. */
    private static Intent signInNew(Activity from) {
        // The web screen must end on an unlinked identity, close, and start a next screen; the
        // intent of that screen is returned to the caller.
        AccountThirdOAuthSigupWebActivity web = Robo.startScreen(AccountThirdOAuthSigupWebActivity.class, from).get();
        playPage(web.webView.webView);
        assertTrue(web.isFinishing());
        return Robo.nextScreen(web);
    }

    /** Plays the provider page: fetches what the web screen loaded and follows its result link. */
    private static void playPage(WebView view) {
        // The shadow only records the URL the screen loaded, so the page is fetched here over real
        // HTTP.
        String url = shadowOf(view).getLastLoadedUrl();
        String html;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                html = out.toString(StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            throw new AssertionError("cannot fetch " + url, e);
        }
        // The pattern requires id="result" to come directly before href in the anchor.
        Matcher m = Pattern.compile("<a id=\"result\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        // The href is HTML-escaped, so &amp; is turned back into &; for example, c=1&amp;bind=2
        // becomes c=1&bind=2. Other entities are left as they are.
        String result = m.group(1).replace("&amp;", "&");
        // true: the screen handles the result URL itself, so the WebView does not try to load it
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, result));
    }

    /** The new login has type 2 (and only it) bound, and the screen that bound it has closed. */
    private static void assertBound(Activity screen) {
        assertTrue(screen.isFinishing());
        assertArrayEquals(new int[] { FREE }, Account.getLocalAccountInfo().thirdOAuthBinds);
    }

    /** Back in front after a login, the screen closes with RESULT_OK. */
    private static void backTo(ActivityController<? extends Activity> controller) {
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    /**
     * Rows follow mDatalist order, so the index of the entry with the given app type is also its
     * ListView position; a missing type fails the test.
     */
    private static int rowOf(AccountThirdOAuthBindActivity list, int type) {
        for (int i = 0; i < list.mDatalist.size(); i++) {
            if (list.mDatalist.get(i).appType == type) {
                return i;
            }
        }
        throw new AssertionError("no row for type " + type);
    }

    private static String statusOf(AccountThirdOAuthBindActivity list, int type) {
        ListView lv = list.findViewById(R.id.ui_wbsetting_listview);
        int row = rowOf(list, type);
        // getView with a null convertView builds a new row from the adapter's current data.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_bind_status))
                .getText().toString();
    }

    private static void clickRow(AccountThirdOAuthBindActivity list, int type) {
        ListView lv = list.findViewById(R.id.ui_wbsetting_listview);
        int row = rowOf(list, type);
        // The row index serves as both the position and the id of the click.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }
}
