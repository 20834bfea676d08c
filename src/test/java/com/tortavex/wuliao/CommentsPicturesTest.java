package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tortavex.wuliao.model.CommentInfo;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthSigupWebActivity;
import com.tortavex.wuliao.ui.CommentActivity;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.tortavex.wuliao.ui.DetailPoserActivity;
import com.tortavex.wuliao.ui.DetailWanActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.widget.BaseViewPageActivity;
import com.tortavex.wuliao.ui.widget.CommentDialog;
import com.tortavex.wuliao.ui.widget.DisuoListView;
import com.tortavex.wuliao.ui.widget.LinearList;
import com.tortavex.wuliao.ui.widget.MoreListView;
import com.tortavex.wuliao.ui.widget.PoserListView;
import com.tortavex.wuliao.ui.widget.PuzzleLayout;
import com.tortavex.wuliao.ui.widget.PuzzleView;
import com.tortavex.wuliao.ui.widget.WanDetailItem;
import com.tortavex.wuliao.ui.widget.WanListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Issue 5, comments: detail previews, CommentActivity, posting, the Wan page's bridge; with the
 * helpers that open screens from the main screen, which PicturesTest shares.
 */
@RunWith(AppTestRunner.class)
public class CommentsPicturesTest {

    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

    @Test
    public void detailsShowTheFirstCommentsTheMoreLinkAndTheEmptyHint() {
        Robo.login("demo@example.com", "123456");
        DetailPoserActivity poser = openPoser(0);
        View item = poser.getCurrentPageContentView();
        LinearList list = (LinearList) item.findViewById(R.id.comments_list);
        until(() -> list.getChildCount() > 0);
        assertEquals(10, list.getChildCount());
        for (int i = 0; i < 10; i++) {
            View row = list.getChildAt(i);
            assertEquals("" + (i + 1), text(row, R.id.comment_floor_index));
            assertFalse(text(row, R.id.comment_floor_username).isEmpty());
            assertFalse(text(row, R.id.comment_floor_content).isEmpty());
            assertTrue(text(row, R.id.comment_floor_date).matches(DATE));
        }
        View more = item.findViewById(R.id.tv_comment_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(CommentActivity.class.getName(),
                shadowOf(poser).getNextStartedActivity().getComponent().getClassName());

        DetailDisuoActivity disuo = openDisuo(3005);
        View empty = disuo.getCurrentPageContentView().findViewById(R.id.tv_comment_no);
        until(() -> empty.getVisibility() == View.VISIBLE && empty.hasOnClickListeners());
        empty.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentActivityListsTheCommentsAndPagesOnByTheCidCursor() {
        Robo.login("demo@example.com", "123456");
        CommentActivity comments = openComments();
        MoreListView list = (MoreListView) comments.findViewById(R.id.lv_comment_list);
        until(() -> list.getAdapter().getCount() > 1);
        assertEquals(14, list.getAdapter().getCount() - 1); // the footer
        list.setSelection(13);
        // a layout pass here, so that the request is seen before its answer arrives
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(list.isLoadingMore());
        until(() -> !list.isLoadingMore());
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < 14; i++) {
            ids.add(((CommentInfo) list.getAdapter().getItem(i)).cid);
        }
        assertEquals(14, list.getAdapter().getCount() - 1);
        assertEquals(14, ids.size());

        comments.findViewById(R.id.tv_comment_hint).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    @Test
    public void aCommentPostedFromTheToolbarIsCountedAndShown() {
        Robo.signupNew("pw1234");
        DetailPoserActivity detail = openPoser(5);
        View item = detail.getCurrentPageContentView();
        TextView count = (TextView) item.findViewById(R.id.tvComment);
        until(() -> item.findViewById(R.id.tv_comment_no).getVisibility() == View.VISIBLE);
        assertEquals("0", count.getText().toString());

        item.findViewById(R.id.tvComment).performClick();
        send("今天也很无聊");
        until(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> "1".equals(count.getText().toString()));
        LinearList list = (LinearList) item.findViewById(R.id.comments_list);
        until(() -> list.getChildCount() == 1);
        assertEquals("今天也很无聊", text(list.getChildAt(0), R.id.comment_floor_content));
        assertEquals("tester", text(list.getChildAt(0), R.id.comment_floor_username));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theComposerRefusesEmptyTooSoonAndRepeatedTextAndSendsLoggedOutUsersToLogin() {
        Robo.signupNew("pw1234");
        DetailPoserActivity detail = openPoser(6);
        View item = detail.getCurrentPageContentView();
        item.findViewById(R.id.ll_comment_hint).performClick();
        send("   ");
        assertEquals("请填写评论内容后再提交", ShadowToast.getTextOfLatestToast());

        send("第一条");
        until(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
        item.findViewById(R.id.tvComment).performClick();
        send("第二条");
        assertEquals("亲，慢点，你评论的太勤快了！", ShadowToast.getTextOfLatestToast());

        // Five seconds later, the same text again.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0).edit()
                .putLong("LAST_COMMENT_DATE", System.currentTimeMillis() - 6000).commit();
        send("第一条");
        assertEquals("亲，你刚刚说过这话了！", ShadowToast.getTextOfLatestToast());

        Account.removeToken();
        item.findViewById(R.id.tvComment).performClick();
        assertEquals(AccountLoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wanDetailLoadsThePageAndServesCommentsThroughTheBridge() throws Exception {
        Robo.signupNew("pw1234");
        DetailWanActivity detail = openWan(1);
        WanDetailItem item = (WanDetailItem) detail.getCurrentPageContentView();
        ShadowWebView web = shadowOf(find(item, WebView.class));
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/detail/", page.baseUrl);
        assertTrue(page.data.contains(item.getEntity().title));
        assertTrue(page.data.contains("<img data-orisrc='" + item.getEntity().images[0] + "_h.jpg'"));
        for (String asset : new String[] {"detail/detail.js", "detail/content.css",
                "detail/html_arrow_top.png", "detail/article_html_content_loading.png"}) {
            RuntimeEnvironment.getApplication().getAssets().open(asset).close();
        }

        // what the page's script does: load comments, be told, fetch them; then the next page
        WanDetailItem.JavaScriptInterface bridge =
                (WanDetailItem.JavaScriptInterface) web.getJavascriptInterface("detailAppBridge");
        bridge.loadComments();
        until(() -> "javascript:detailApp.commentsLoaded()".equals(web.getLastLoadedUrl()));
        JsonArray first = JsonParser.parseString(bridge.getLoadedComments()).getAsJsonArray();
        assertEquals(2, first.size());
        TextView count = (TextView) item.findViewById(R.id.tvComment);
        until(() -> "2".equals(count.getText().toString()));
        bridge.loadComments();
        until(() -> "[]".equals(bridge.getLoadedComments()));

        // a comment posted here is what the page loads next
        count.performClick();
        send("纸箱街机真不错");
        until(() -> "javascript:detailApp.commentSendSucceed()".equals(web.getLastLoadedUrl()));
        assertEquals("3", count.getText().toString());
        bridge.loadComments();
        until(() -> bridge.getLoadedComments().contains("纸箱街机真不错"));
        assertEquals(1, JsonParser.parseString(bridge.getLoadedComments()).getAsJsonArray().size());

        // the web screens' loading cover
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginSinaWeibo).performClick();
        AccountThirdOAuthSigupWebActivity oauth = Robolectric.buildActivity(
                AccountThirdOAuthSigupWebActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView inner = oauth.webView.webView;
        shadowOf(inner).getWebViewClient().onPageStarted(inner, shadowOf(inner).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, oauth.webView.loadingView.getVisibility());
        assertEquals("file:///android_asset/loading.html", shadowOf(oauth.webView.loadingView).getLastLoadedUrl());
        RuntimeEnvironment.getApplication().getAssets().open("loading.html").close();
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        assertEquals(View.GONE, oauth.webView.loadingView.getVisibility());
    }

    // ---- helpers

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the latest comment dialog and sends. */
    static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog);
        ((EditText) dialog.findViewById(R.id.et_comment_text)).setText(text);
        dialog.findViewById(R.id.comment_share_btn).performClick();
    }

    static MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(tab).performClick();
        settle(find(main.getWindow().getDecorView(), ViewPager.class));
        return main;
    }

    static Intent clickRow(MainActivity main, View listView, int position) {
        ListView list = find(listView, MoreListView.class);
        list.setSelection(position);
        until(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    static <A extends BaseViewPageActivity> A page(Class<A> type, Intent intent) {
        A detail = Robolectric.buildActivity(type, intent).setup().visible().get();
        until(() -> detail.getCurrentPageContentView() != null);
        return detail;
    }

    static DetailPoserActivity openPoser(int position) {
        MainActivity main = main(R.id.main_tab_poser);
        until(() -> find(main.getWindow().getDecorView(), PoserListView.class) != null);
        PoserListView poser = find(main.getWindow().getDecorView(), PoserListView.class);
        until(() -> poser.dataList.size() > position);
        return page(DetailPoserActivity.class, clickRow(main, poser, position));
    }

    static DetailWanActivity openWan(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        until(() -> find(main.getWindow().getDecorView(), WanListView.class) != null);
        WanListView wan = find(main.getWindow().getDecorView(), WanListView.class);
        until(() -> wan.dataList.size() > position);
        return page(DetailWanActivity.class, clickRow(main, wan, position));
    }

    /** Taps the Disuo tile of the item with this id. */
    static DetailDisuoActivity openDisuo(long id) {
        MainActivity main = main(R.id.main_tab_disuo);
        until(() -> find(main.getWindow().getDecorView(), DisuoListView.class) != null);
        DisuoListView disuo = find(main.getWindow().getDecorView(), DisuoListView.class);
        PuzzleLayout puzzle = find(disuo, PuzzleLayout.class);
        until(() -> tile(disuo, puzzle, id) != null);
        Rect rect = tile(disuo, puzzle, id).getRect();
        long now = SystemClock.uptimeMillis();
        float x = rect.centerX() - puzzle.getScrollX();
        float y = rect.centerY() - puzzle.getScrollY();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        puzzle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return page(DetailDisuoActivity.class, shadowOf(main).getNextStartedActivity());
    }

    static PuzzleView tile(DisuoListView list, PuzzleLayout puzzle, long id) {
        for (DisuoInfo info : list.dataList) {
            if (info.id == id) {
                PuzzleView view = puzzle.getViewbyTag(info);
                return view != null && view.getRect() != null ? view : null;
            }
        }
        return null;
    }

    static CommentActivity openComments() {
        DetailPoserActivity detail = openPoser(0);
        View more = detail.getCurrentPageContentView().findViewById(R.id.tv_comment_more);
        until(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().visible().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robo.waitFor, with the main looper's clock moving a frame (16 ms) each turn, so that the
     * app's delayed posts (delayed page loads, the pager's debounce) come due as on a device.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets a pager's scroll run to its end: the host draws no frames, which would step it. */
    static void settle(View pager) {
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            idle(16);
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
