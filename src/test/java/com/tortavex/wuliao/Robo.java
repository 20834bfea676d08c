package com.tortavex.wuliao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountSignupActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Test helpers: the app's HTTP callbacks arrive on the main looper from loopj's worker threads. */
public final class Robo {
    private Robo() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /**
     * Logs in through the login screen. Account keeps its token in statics, which outlive a
     * test under Robolectric, so the previous one is dropped first.
     */
    public static void login(String email, String password) {
        Account.removeToken();
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etxtAccountName)).setText(email);
        ((EditText) login.findViewById(R.id.etxtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(Account::isLogin);
    }

    /** Signs a new account up through the signup screen, which logs it in; returns its e-mail. */
    public static String signupNew(String password) {
        Account.removeToken();
        String email = "u" + System.nanoTime() + "@example.com";
        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.etxtNickname)).setText("tester");
        ((EditText) signup.findViewById(R.id.etxtPassword)).setText(password);
        ((EditText) signup.findViewById(R.id.etxtEMail)).setText(email);
        signup.findViewById(R.id.btnSignup).performClick();
        waitFor(Account::isLogin);
        return email;
    }
}
