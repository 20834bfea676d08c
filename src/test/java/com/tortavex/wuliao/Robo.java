package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountSignupActivity;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.tortavex.wuliao.ui.DetailPoserActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.widget.DisuoListView;
import com.tortavex.wuliao.ui.widget.MoreListView;
import com.tortavex.wuliao.ui.widget.PoserListView;
import com.tortavex.wuliao.ui.widget.PuzzleLayout;
import com.tortavex.wuliao.ui.widget.PuzzleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test helpers shared by the test classes. The app's HTTP callbacks arrive on the main looper from
 * loopj's worker threads; the main looper's clock stands still unless a helper moves it on.
 */
public final class Robo {
    private Robo() {
    }

    // ---- the main looper and its clock

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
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
     * waitFor, with the main looper's clock moving a frame (16 ms) each turn, so that the app's
     * delayed posts (delayed page loads, the pager's debounce) come due as on a device.
     */
    public static void waitForWithFrames(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms, running what comes due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets n frames pass: the clock moves on by one frame and the window is drawn, which is where
     * scrolling views (the pagers) move on.
     */
    public static void frames(Activity activity, int n) {
        for (int i = 0; i < n; i++) {
            idle(16);
            computeScrolls(activity.getWindow().getDecorView());
        }
    }

    /** What a draw pass does for scrolling: each view moves its scroll on by one frame. */
    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Waits until the app's HTTP client has no request under way and its answers are handled. */
    public static void waitForRequests() {
        Object client = ReflectionHelpers.getField(WuLiaoApplication.getAPI(), "client");
        List<RequestHandle> requests = ReflectionHelpers.getField(client, "mRequests");
        waitFor(() -> {
            synchronized (requests) {
                for (RequestHandle request : requests) {
                    if (!request.isFinished() && !request.isCancelled()) {
                        return false;
                    }
                }
                return true;
            }
        });
        idle();
    }

    /** Waits for the latest toast to read text. */
    public static void expectToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- accounts

    /** Logs in through the login screen. */
    public static void login(String email, String password) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.etxtAccountName, email);
        type(login, R.id.etxtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(Account::isLogin);
    }

    /**
     * Signs a new account up through the signup screen, which logs it in and starts the main
     * screen; returns its e-mail. The screens started so far are forgotten: a test builds its own.
     */
    public static String signupNew(String password) {
        String email = "u" + System.nanoTime() + "@example.com";
        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class).setup().get();
        type(signup, R.id.etxtNickname, "tester");
        type(signup, R.id.etxtPassword, password);
        type(signup, R.id.etxtEMail, email);
        signup.findViewById(R.id.btnSignup).performClick();
        waitFor(Account::isLogin);
        while (shadowOf(signup).getNextStartedActivity() != null) {
            // drained
        }
        return email;
    }

    /** Whether the stand-in server still accepts the token (a call that needs a login). */
    public static boolean serverKnows(Token token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL_ACCOUNT_PROFILE).openConnection();
            c.setRequestProperty("Authorization", "OAuth " + Base64.getEncoder().encodeToString(
                    ("token_secret=" + token.tokenSecret).getBytes(StandardCharsets.UTF_8)));
            int status = c.getResponseCode();
            c.disconnect();
            return status == 200;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- screens

    /** Mounts external storage and lets the app compute its save folders again. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    /** The main screen as the splash starts it, its first-run help overlay tapped away. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        closeGuide(main.get());
        return main;
    }

    /** Taps a tab and lets the pager settle on its page, as the frames of a phone would. */
    public static void showTab(MainActivity main, int tabId) {
        tap(main, main.findViewById(tabId));
        frames(main, 30);
    }

    /** Taps the "my" tab and answers the activity it starts (null when none). */
    public static Intent tapMy(MainActivity main) {
        main.findViewById(R.id.main_tab_my).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the help overlay away if it shows; true when it showed. */
    public static boolean closeGuide(Activity activity) {
        TextView hint = find(activity.getWindow().getDecorView(), TextView.class,
                text -> text.isShown() && "点击任意处关闭".equals(text.getText().toString()));
        if (hint == null) {
            return false;
        }
        View overlay = (View) hint.getParent();
        overlay.performClick();
        return true;
    }

    /** The screen started last (Robolectric keeps one list for all screens). */
    public static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        return intent;
    }

    /** Builds the screen an intent starts, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> startScreen(Class<T> type, Intent intent) {
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Builds the screen that a screen started last, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> startScreen(Class<T> type, Activity from) {
        return startScreen(type, nextScreen(from));
    }

    /** Builds the detail screen that a screen started and lets its pages load. */
    public static <T extends Activity> ActivityController<T> openDetail(Class<T> type, Activity from) {
        ActivityController<T> controller = startScreen(type, from);
        frames(controller.get(), 10);
        return controller;
    }

    /** Once child finishes, hands its result to parent, which resumes as it does on return. */
    public static void returnTo(ActivityController<? extends Activity> parent, Intent started, Activity child) {
        waitFor(child::isFinishing);
        parent.pause();
        shadowOf(parent.get()).receiveResult(started, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        parent.resume();
    }

    /** Taps the Poser row at this position on a new main screen and opens its detail. */
    public static DetailPoserActivity openPoser(int position) {
        MainActivity main = startMain().get();
        showTab(main, R.id.main_tab_poser);
        PoserListView poser = find(main, PoserListView.class);
        waitForWithFrames(() -> poser.dataList.size() > position);
        waitForRequests();
        tapRow(main, find(poser, MoreListView.class), position);
        return openDetail(DetailPoserActivity.class, main).get();
    }

    /** Taps the Disuo tile of the item with this id on a new main screen and opens its detail. */
    public static DetailDisuoActivity openDisuo(long id) {
        MainActivity main = startMain().get();
        showTab(main, R.id.main_tab_disuo);
        DisuoListView disuo = find(main, DisuoListView.class);
        PuzzleLayout puzzle = find(disuo, PuzzleLayout.class);
        waitForWithFrames(() -> tile(disuo, puzzle, id) != null);
        waitForRequests();
        tapTile(puzzle, tile(disuo, puzzle, id));
        return openDetail(DetailDisuoActivity.class, main).get();
    }

    private static PuzzleView tile(DisuoListView list, PuzzleLayout puzzle, long id) {
        for (DisuoInfo info : list.dataList) {
            if (info.id == id) {
                PuzzleView view = puzzle.getViewbyTag(info);
                return view != null && view.getRect() != null ? view : null;
            }
        }
        return null;
    }

    // ---- views

    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    /** The first view of the tree (depth first) of the type that passes the test. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The row view of a list position, which must be on screen. */
    public static View row(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " on screen", row);
        return row;
    }

    /** The badge of a waterfall tile: its like count. */
    public static String badge(PuzzleView tile) {
        return ReflectionHelpers.getField(tile, "mTips");
    }

    // ---- the finger

    public static void tap(Activity activity, View view) {
        float[] at = center(view);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle(50);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0], at[1], 0));
        idle(ViewConfiguration.getPressedStateDuration() + 50);
    }

    /** Scrolls a list so that the position is on top and taps its row. */
    public static void tapRow(Activity activity, ListView list, int position) {
        list.setSelection(position);
        idle();
        tap(activity, row(list, position));
    }

    public static void tapTile(PuzzleLayout puzzle, PuzzleView tile) {
        Rect rect = tile.getRect();
        float x = rect.centerX() - puzzle.getScrollX();
        float y = rect.centerY() - puzzle.getScrollY();
        long down = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        puzzle.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void drag(Activity activity, float x, float y, int dx, int dy) {
        drag(activity, x, y, dx, dy, 100);
    }

    /** A drag in ten moves over the given time, let go a tenth of that time after the last. */
    public static void drag(Activity activity, float x, float y, int dx, int dy, long millis) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * i / 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * 11 / 10, MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        idle();
    }

    /** The centre of a view in its window. */
    public static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
    }
}
