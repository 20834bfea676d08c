/*
 * Covers comments across the detail screens. It checks the ten-comment previews with their more
 * link or empty hint, CommentActivity's paging by cid across a failed page, posting from the
 * toolbar, the composer's refusals, and the Wan page's JavaScript bridge. Each test first logs in
 * or signs up through Robo, then opens screens with Robo or the helpers at the end. Posting always
 * goes through the latest CommentDialog via send(). The paging test adds a response interceptor to
 * the API's HTTP client by reflection, after the earlier requests have ended.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tortavex.wuliao.model.CommentInfo;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthSigupWebActivity;
import com.tortavex.wuliao.ui.CommentActivity;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.tortavex.wuliao.ui.DetailPoserActivity;
import com.tortavex.wuliao.ui.DetailWanActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.widget.CommentAdapter;
import com.tortavex.wuliao.ui.widget.CommentDialog;
import com.tortavex.wuliao.ui.widget.LinearList;
import com.tortavex.wuliao.ui.widget.MoreListView;
import com.tortavex.wuliao.ui.widget.WanDetailItem;
import com.tortavex.wuliao.ui.widget.WanListView;
import com.xd.sdk.network.AsyncHttp.AsyncHttpClient;

import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/** Issue 5, comments: detail previews, CommentActivity, posting, the Wan page's bridge. */
@RunWith(AppTestRunner.class)
public class CommentsPicturesTest {

    /**
     * A four-digit year, then two-digit month, day, hour and minute, as the comment rows show
     * them.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

    @Test
    public void detailsShowTheFirstCommentsTheMoreLinkAndTheEmptyHint() {
        Robo.login("demo@example.com", "123456");
        DetailPoserActivity poser = Robo.openPoser(0);
        View item = poser.getCurrentPageContentView();
        LinearList list = (LinearList) item.findViewById(R.id.comments_list);
        Robo.waitForWithFrames(() -> list.getChildCount() > 0);
        // The preview holds exactly 10 rows, while the visible more link shows there are more
        // comments.
        assertEquals(10, list.getChildCount());
        for (int i = 0; i < 10; i++) {
            View row = list.getChildAt(i);
            // Floor numbers count from 1, not from the adapter position.
            assertEquals("" + (i + 1), Robo.text(row, R.id.comment_floor_index));
            assertFalse(Robo.text(row, R.id.comment_floor_username).isEmpty());
            assertFalse(Robo.text(row, R.id.comment_floor_content).isEmpty());
            assertTrue(Robo.text(row, R.id.comment_floor_date).matches(DATE));
        }
        View more = item.findViewById(R.id.tv_comment_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(CommentActivity.class.getName(),
                shadowOf(poser).getNextStartedActivity().getComponent().getClassName());

        DetailDisuoActivity disuo = Robo.openDisuo(3005);
        View empty = disuo.getCurrentPageContentView().findViewById(R.id.tv_comment_no);
        // The click listener is checked as well as the visibility, so performClick does not run
        // before the hint can open the dialog.
        Robo.waitForWithFrames(() -> empty.getVisibility() == View.VISIBLE && empty.hasOnClickListeners());
        empty.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentActivityListsTheCommentsAndPagesOnByTheCidCursorAlsoAfterAFailedPage() {
        Robo.login("demo@example.com", "123456");
        CommentActivity comments = openComments();
        MoreListView list = (MoreListView) comments.findViewById(R.id.lv_comment_list);
        Robo.waitForWithFrames(() -> list.getAdapter().getCount() > 1);
        // 14 comments plus the footer row.
        assertEquals(14, list.getAdapter().getCount() - 1); // the footer
        scrollToEnd(list);
        assertTrue(list.isLoadingMore());
        Robo.waitForWithFrames(() -> !list.isLoadingMore());
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < 14; i++) {
            ids.add(((CommentInfo) list.getAdapter().getItem(i)).cid);
        }
        // The load-more brought nothing, and the 14 cids are distinct, so no comment was added
        // twice.
        assertEquals(14, list.getAdapter().getCount() - 1);
        assertEquals(14, ids.size());

        // a comment comes in, and the server answers the next load-more with 503: it ends, and a
        // later scroll to the end loads the comment
        boolean[] posted = {false};
        // Posted straight through the API, so the server holds a 15th comment on item 2001 that
        // the list has not loaded yet.
        WuLiaoApplication.getAPI().postPoserComment(2001, "后来的评论", new CustomModelHttpResponseHandler<CountJsonDTO>() {
            @Override
            public void onSuccess(CountJsonDTO response) {
                posted[0] = true;
            }
        });
        Robo.waitFor(() -> posted[0]);
        // The post's request must end before the interceptor is added; otherwise the 503 would hit
        // the post instead of the load-more.
        Robo.waitForRequests();
        AtomicBoolean unavailable = new AtomicBoolean(true);
        AsyncHttpClient client = ReflectionHelpers.getField(WuLiaoApplication.getAPI(), "client");
        ((AbstractHttpClient) client.getHttpClient()).addResponseInterceptor((response, context) -> {
            // getAndSet(false) makes only the first response after this point a 503.
            if (unavailable.getAndSet(false)) {
                response.setStatusCode(503);
            }
        });
        scrollToEnd(list);
        assertTrue(list.isLoadingMore());
        Robo.waitForWithFrames(() -> !list.isLoadingMore());
        // The flag is false, so the failing answer was the load-more's.
        assertFalse(unavailable.get());
        assertEquals(14, list.getAdapter().getCount() - 1);
        scrollToEnd(list);
        // The failed page did not stop paging: the next scroll asks again and gets the one new
        // comment, which lands at index 14.
        Robo.waitForWithFrames(() -> list.getAdapter().getCount() - 1 == 15);
        assertEquals("后来的评论", ((CommentInfo) list.getAdapter().getItem(14)).body);

        // a row reused for a comment without a user shows no name
        CommentAdapter adapter = (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        adapter.datas.add(new CommentInfo());
        // Row 0's view is passed as the view to reuse for position 15, so the name must be cleared
        // and not left over from row 0.
        View row = adapter.getView(15, adapter.getView(0, null, list), list);
        assertEquals("", Robo.text(row, R.id.comment_floor_username));

        comments.findViewById(R.id.tv_comment_hint).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    @Test
    public void aCommentPostedFromTheToolbarIsCountedAndShown() {
        Robo.signupNew("pw1234");
        DetailPoserActivity detail = Robo.openPoser(5);
        View item = detail.getCurrentPageContentView();
        TextView count = (TextView) item.findViewById(R.id.tvComment);
        // A fresh account on item 5 starts with no comments, so the empty hint shows and the count
        // reads 0.
        Robo.waitForWithFrames(() -> item.findViewById(R.id.tv_comment_no).getVisibility() == View.VISIBLE);
        assertEquals("0", count.getText().toString());

        item.findViewById(R.id.tvComment).performClick();
        send("今天也很无聊");
        Robo.expectToast("评论提交成功");
        // The toolbar count rises from 0 to 1 after the post.
        Robo.waitForWithFrames(() -> "1".equals(count.getText().toString()));
        LinearList list = (LinearList) item.findViewById(R.id.comments_list);
        Robo.waitForWithFrames(() -> list.getChildCount() == 1);
        assertEquals("今天也很无聊", Robo.text(list.getChildAt(0), R.id.comment_floor_content));
        assertEquals("tester", Robo.text(list.getChildAt(0), R.id.comment_floor_username));
        // A successful post closes the composer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theComposerRefusesEmptyTooSoonAndRepeatedTextAndSendsLoggedOutUsersToLogin() {
        Robo.signupNew("pw1234");
        DetailPoserActivity detail = Robo.openPoser(6);
        View item = detail.getCurrentPageContentView();
        item.findViewById(R.id.ll_comment_hint).performClick();
        // Text of spaces only counts as empty and is refused.
        send("   ");
        assertEquals("请填写评论内容后再提交", ShadowToast.getTextOfLatestToast());

        send("第一条");
        Robo.expectToast("评论提交成功");
        item.findViewById(R.id.tvComment).performClick();
        send("第二条");
        // A second comment straight after the first is refused as too soon.
        assertEquals("亲，慢点，你评论的太勤快了！", ShadowToast.getTextOfLatestToast());

        // Five seconds later, the same text again.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0).edit()
                .putLong("LAST_COMMENT_DATE", System.currentTimeMillis() - 6000).commit();
        send("第一条");
        assertEquals("亲，你刚刚说过这话了！", ShadowToast.getTextOfLatestToast());

        // Without a token, the comment button opens the login screen instead of the composer.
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
        ShadowWebView web = shadowOf(Robo.find(item, WebView.class));
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        // The page is loaded as data with its base URL in the assets' detail folder, so the
        // relative names of the script, style and images resolve there.
        assertEquals("file:///android_asset/detail/", page.baseUrl);
        assertTrue(page.data.contains(item.getEntity().title));
        assertTrue(page.data.contains("<img data-orisrc='" + item.getEntity().images[0] + "_h.jpg'"));
        for (String asset : new String[] {"detail/detail.js", "detail/content.css",
                "detail/html_arrow_top.png", "detail/article_html_content_loading.png"}) {
            // open throws if an asset is missing, so each name the page uses is checked to exist.
            RuntimeEnvironment.getApplication().getAssets().open(asset).close();
        }

        // what the page's script does: load comments, be told, fetch them; then the next page
        WanDetailItem.JavaScriptInterface bridge =
                (WanDetailItem.JavaScriptInterface) web.getJavascriptInterface("detailAppBridge");
        bridge.loadComments();
        // loadComments answers asynchronously: the app calls the page's commentsLoaded, and the
        // page then reads the comments through getLoadedComments.
        Robo.waitForWithFrames(() -> "javascript:detailApp.commentsLoaded()".equals(web.getLastLoadedUrl()));
        JsonArray first = JsonParser.parseString(bridge.getLoadedComments()).getAsJsonArray();
        assertEquals(2, first.size());
        TextView count = (TextView) item.findViewById(R.id.tvComment);
        Robo.waitForWithFrames(() -> "2".equals(count.getText().toString()));
        bridge.loadComments();
        // The second page is empty, so the bridge returns an empty JSON array.
        Robo.waitForWithFrames(() -> "[]".equals(bridge.getLoadedComments()));

        // a comment posted here is what the page loads next
        count.performClick();
        send("纸箱街机真不错");
        Robo.waitForWithFrames(() -> "javascript:detailApp.commentSendSucceed()".equals(web.getLastLoadedUrl()));
        // The count goes from 2 to 3 after this post.
        assertEquals("3", count.getText().toString());
        bridge.loadComments();
        Robo.waitForWithFrames(() -> bridge.getLoadedComments().contains("纸箱街机真不错"));
        // The next page holds only the comment posted here.
        assertEquals(1, JsonParser.parseString(bridge.getLoadedComments()).getAsJsonArray().size());

        // a link of the article leaves the page with the bridge: the browser opens it
        String link = "http://example.com/page";
        // true means the WebView does not load the link itself; the page keeps its last URL and
        // the browser is sent the link.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(Robo.find(item, WebView.class), link));
        assertEquals("javascript:detailApp.commentsLoaded()", web.getLastLoadedUrl());
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(link, browse.getDataString());

        // the web screens' loading cover
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginSinaWeibo).performClick();
        AccountThirdOAuthSigupWebActivity oauth =
                Robo.startScreen(AccountThirdOAuthSigupWebActivity.class, login).get();
        WebView inner = oauth.webView.webView;
        shadowOf(inner).getWebViewClient().onPageStarted(inner, shadowOf(inner).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, oauth.webView.loadingView.getVisibility());
        // The cover is a WebView of its own, showing a loading page from the assets.
        assertEquals("file:///android_asset/loading.html", shadowOf(oauth.webView.loadingView).getLastLoadedUrl());
        RuntimeEnvironment.getApplication().getAssets().open("loading.html").close();
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        assertEquals(View.GONE, oauth.webView.loadingView.getVisibility());
    }

    // ---- helpers

    /**
     * Scrolls the list from its top down to its last comment, with a layout pass at each, so that
     * its load-more starts at once.
     */
    private static void scrollToEnd(MoreListView list) {
        // Jumping from the top to the last comment (count − 2, before the footer) gives the list a
        // scroll change to react to.
        for (int position : new int[] {0, list.getAdapter().getCount() - 2}) {
            list.setSelection(position);
            // Measures and lays out at the list's current size, so the new selection takes effect
            // without waiting for a frame.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
    }

    /** Types into the latest comment dialog and sends. */
    private static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is not the composer, instead of typing into another
        // dialog.
        assertTrue(dialog instanceof CommentDialog);
        ((EditText) dialog.findViewById(R.id.et_comment_text)).setText(text);
        dialog.findViewById(R.id.comment_share_btn).performClick();
    }

    private static DetailWanActivity openWan(int position) {
        MainActivity main = Robo.startMain().get();
        WanListView wan = Robo.find(main, WanListView.class);
        // Waits for at least position + 1 rows, so the tap lands on a data row.
        Robo.waitForWithFrames(() -> wan.dataList.size() > position);
        Robo.tapRow(main, Robo.find(wan, MoreListView.class), position);
        return Robo.openDetail(DetailWanActivity.class, main).get();
    }

    private static CommentActivity openComments() {
        DetailPoserActivity detail = Robo.openPoser(0);
        View more = detail.getCurrentPageContentView().findViewById(R.id.tv_comment_more);
        Robo.waitForWithFrames(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        // Opens the screen that the more link's intent asks for, started from the detail activity.
        return Robo.startScreen(CommentActivity.class, detail).get();
    }
}
