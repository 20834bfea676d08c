/*
 * Drives what a user does with an item under Robolectric and checks the resulting toasts, counts
 * and started screens. That covers long-pressing Wan and Poser rows, opening detail screens from
 * the Wan, Poser and Disuo tabs, swiping their pagers, liking, favoriting and sharing. rowAction
 * long-presses a row with real touch events and asserts the four-item action dialog before picking
 * an item. openSecondRow and likeThenReopenWithoutGuide pair up so that the help overlay shows on
 * the first opening of a detail and not on the second. ShadowToast.reset precedes actions whose
 * toast is matched, so an older toast with similar text cannot satisfy the check.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.model.WanInfo;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthBindWebActivity;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.tortavex.wuliao.ui.DetailPoserActivity;
import com.tortavex.wuliao.ui.DetailWanActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.widget.BaseViewPageActivity;
import com.tortavex.wuliao.ui.widget.DisuoListView;
import com.tortavex.wuliao.ui.widget.ModelDetailItem;
import com.tortavex.wuliao.ui.widget.MoreListView;
import com.tortavex.wuliao.ui.widget.PoserListView;
import com.tortavex.wuliao.ui.widget.PuzzleLayout;
import com.tortavex.wuliao.ui.widget.PuzzleView;
import com.tortavex.wuliao.ui.widget.WanListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Issue 4, what a person does with an item: the long-press actions of a Wan or Poser row, the
 * detail screens of the three lists (swiping, the help overlay, like), favorite and share.
 */
@RunWith(AppTestRunner.class)
public class BrowseActionTest {

    /**
     * rowAction picks by index into this list, so its order fixes the actions: 0 opens sharing, 1
     * favorites, 2 likes and 3 opens the detail, as the tests below rely on.
     */
    private static final List<String> ROW_ACTIONS = Arrays.asList("分享到微博", "收藏", "笑脸", "查看详细");

    /**
     * For a logged-out user, each of the first three actions starts the login screen, while
     * viewing details opens DetailWanActivity with the row position as its index extra. After a
     * signup, liking succeeds once with a count in the toast, and a repeated like on the same Wan
     * row is refused.
     */
    @Test
    public void longPressOnAWanOrPoserRowOffersTheActionsAndAsksALoggedOutUserToLogIn() {
        MainActivity main = Robo.startMain().get();
        MoreListView wan = Robo.find(Robo.find(main, WanListView.class), MoreListView.class);
        // Rows 0 and 1 are pressed below, so at least two child views must exist first.
        Robo.waitFor(() -> wan.getChildCount() > 1);
        for (int action = 0; action < 3; action++) {
            rowAction(main, wan, 0, action);
            assertEquals(AccountLoginActivity.class.getName(), Robo.nextScreen(main).getComponent().getClassName());
        }
        rowAction(main, wan, 1, 3);
        Intent view = Robo.nextScreen(main);
        assertEquals(DetailWanActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("index", -1));

        Robo.showTab(main, R.id.main_tab_poser);
        MoreListView poser = Robo.find(Robo.find(main, PoserListView.class), MoreListView.class);
        Robo.waitFor(() -> poser.getChildCount() > 1);
        rowAction(main, poser, 0, 2);
        assertEquals(AccountLoginActivity.class.getName(), Robo.nextScreen(main).getComponent().getClassName());

        // The account is created while main stays open; the same rows then act for it without
        // restarting main.
        Robo.signupNew("123456");
        ShadowToast.reset();
        rowAction(main, poser, 0, 2);
        // The number of other supporters varies from run to run, so the toast is matched against a
        // pattern.
        expectToastLike("支持成功,还有\\d+人也支持这条破事");
        Robo.showTab(main, R.id.main_tab_wan);
        ShadowToast.reset();
        rowAction(main, wan, 0, 2);
        expectToastLike("支持成功,还有\\d+人也支持这条玩一下");
        rowAction(main, wan, 0, 2);
        Robo.expectToast("您已支持过这条玩一下");
    }

    /**
     * The Wan detail renders its page as HTML in a WebView, so titles are checked inside the last
     * loaded data. Swiping left by 250 must show item 2, and swiping right brings item 1 back.
     */
    @Test
    public void wanDetailSwipesBothWaysShowsItsGuideOnceAndLikesThroughDigg() {
        Robo.signupNew("123456");
        MainActivity main = Robo.startMain().get();
        WanListView wan = Robo.find(main, WanListView.class);
        MoreListView list = Robo.find(wan, MoreListView.class);
        ActivityController<DetailWanActivity> opened = openSecondRow(main, list, DetailWanActivity.class);
        DetailWanActivity detail = opened.get();
        // dataList is indexed like the list rows, which is why row 1 opens items.get(1).
        List<WanInfo> items = wan.dataList;
        assertTrue(wanPageHtml(detail).contains(items.get(1).title));
        ViewPager pager = Robo.find(detail, ViewPager.class);
        swipe(detail, pager, -250);
        assertTrue(wanPageHtml(detail).contains(items.get(2).title));
        swipe(detail, pager, 250);
        assertTrue(wanPageHtml(detail).contains(items.get(1).title));

        likeThenReopenWithoutGuide(main, list, opened, DetailWanActivity.class);
    }

    @Test
    public void poserDetailSwipesBothWaysShowsItsGuideOnceAndLikes() {
        Robo.signupNew("123456");
        MainActivity main = Robo.startMain().get();
        Robo.showTab(main, R.id.main_tab_poser);
        PoserListView poser = Robo.find(main, PoserListView.class);
        MoreListView list = Robo.find(poser, MoreListView.class);
        ActivityController<DetailPoserActivity> opened = openSecondRow(main, list, DetailPoserActivity.class);
        DetailPoserActivity detail = opened.get();
        List<PoserInfo> items = poser.dataList;
        assertEquals(items.get(1).title, pageText(detail, R.id.txt_title));
        ViewPager pager = Robo.find(detail, ViewPager.class);
        // a slow, slight drag settles back on the page, which the list keeps selected
        float[] at = Robo.center(pager);
        Robo.drag(detail, at[0], at[1], -40, 0, 1000);
        Robo.frames(detail, 40);
        // Position 1 means the list still sits on the row of the page left open.
        assertEquals(1, list.getFirstVisiblePosition());
        swipe(detail, pager, -250);
        assertEquals(items.get(2).title, pageText(detail, R.id.txt_title));
        swipe(detail, pager, 250);
        assertEquals(items.get(1).title, pageText(detail, R.id.txt_title));

        likeThenReopenWithoutGuide(main, list, opened, DetailPoserActivity.class);
    }

    @Test
    public void disuoDetailSwipesBothWaysShowsItsGuideOnceAndItsLikeReachesTheWaterfallBadge() {
        Robo.signupNew("123456");
        MainActivity main = Robo.startMain().get();
        Robo.showTab(main, R.id.main_tab_disuo);
        DisuoListView disuo = Robo.find(main, DisuoListView.class);
        PuzzleLayout puzzle = Robo.find(disuo, PuzzleLayout.class);
        // Disuo items are laid out as PuzzleLayout tiles, so the test waits for more than five
        // items, their requests and ten frames before looking up the second item's tile.
        Robo.waitFor(() -> disuo.getCount() > 5);
        Robo.waitForRequests();
        Robo.frames(main, 10);
        DisuoInfo second = disuo.dataList.get(1);
        PuzzleView tile = puzzle.getViewbyTag(second);
        Robo.tapTile(puzzle, tile);
        ActivityController<DetailDisuoActivity> opened = Robo.openDetail(DetailDisuoActivity.class, main);
        DetailDisuoActivity detail = opened.get();
        assertTrue(Robo.closeGuide(detail));
        assertEquals(second.content, pageText(detail, R.id.disuo_detail_content));
        ViewPager pager = Robo.find(detail, ViewPager.class);
        swipe(detail, pager, -250);
        assertEquals(disuo.dataList.get(2).content, pageText(detail, R.id.disuo_detail_content));
        swipe(detail, pager, 250);
        assertEquals(second.content, pageText(detail, R.id.disuo_detail_content));

        int liked = likeShowsTheNewCountAndThePopUp(detail);
        // The count reached in the detail must also appear as the tile's badge in the waterfall.
        assertEquals(String.valueOf(liked), Robo.badge(tile));
        // The detail is destroyed first, so the second tap opens a new activity, whose guide must
        // not show.
        opened.pause().stop().destroy();
        Robo.tapTile(puzzle, tile);
        assertFalse(Robo.closeGuide(Robo.openDetail(DetailDisuoActivity.class, main).get()));
    }

    @Test
    public void favoriteFromTheToolbarAndFromTheLongPressDialogToastsOnceThenAlreadyDone() {
        Robo.signupNew("123456");
        MainActivity main = Robo.startMain().get();
        Robo.showTab(main, R.id.main_tab_poser);
        MoreListView poser = Robo.find(Robo.find(main, PoserListView.class), MoreListView.class);
        Robo.waitFor(() -> poser.getChildCount() > 1);
        Robo.waitForRequests();
        Robo.tap(main, Robo.row(poser, 0));
        BaseViewPageActivity detail = Robo.openDetail(DetailPoserActivity.class, main).get();
        Robo.closeGuide(detail);
        Robo.waitForRequests();
        // others is the favorite count before the tap. The toast must name it, and the entity must
        // then hold one more; for example 12 becomes 13.
        int others = page(detail).getEntity().getFavorite();
        ShadowToast.reset();
        Robo.tap(detail, page(detail).findViewById(R.id.tvFavorite));
        Robo.expectToast("收藏成功,有" + others + "人也收藏了这条破事");
        assertEquals(others + 1, page(detail).getEntity().getFavorite());
        Robo.tap(detail, page(detail).findViewById(R.id.tvFavorite));
        Robo.expectToast("您已收藏过这条破事");

        Robo.showTab(main, R.id.main_tab_wan);
        MoreListView wan = Robo.find(Robo.find(main, WanListView.class), MoreListView.class);
        ShadowToast.reset();
        // Favoriting from the long-press dialog shows a count that is not read beforehand, so its
        // toast is matched by pattern.
        rowAction(main, wan, 0, 1);
        expectToastLike("收藏成功,还有\\d+人也收藏了这条破事");
        rowAction(main, wan, 0, 1);
        Robo.expectToast("您已收藏过这条破事啦");
    }

    @Test
    public void shareListsTheAccountsSharesThroughABoundOneAndOpensBindingForAnUnboundOne() {
        // demo is linked to the first third-party type only
        Robo.login("demo@example.com", "123456");
        MainActivity main = Robo.startMain().get();
        Robo.showTab(main, R.id.main_tab_poser);
        MoreListView poser = Robo.find(Robo.find(main, PoserListView.class), MoreListView.class);
        Robo.waitFor(() -> poser.getChildCount() > 1);
        Robo.waitForRequests();
        Robo.tap(main, Robo.row(poser, 0));
        BaseViewPageActivity detail = Robo.openDetail(DetailPoserActivity.class, main).get();
        Robo.closeGuide(detail);

        Robo.tap(detail, page(detail).findViewById(R.id.tvShare));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The second type carries an unbound suffix in its label. Sharing through the first
        // succeeds, while picking the second opens the binding screen with an apptype extra of 2
        // instead.
        assertEquals(Arrays.asList("新浪微博", "腾讯微博[未绑定]"), shareItems(share));
        ShadowToast.reset();
        shadowOf(share).clickOnItem(0);
        Robo.expectToast("分享成功");

        Robo.tap(detail, page(detail).findViewById(R.id.tvShare));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent bind = Robo.nextScreen(detail);
        assertEquals(AccountThirdOAuthBindWebActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("apptype", 0));

        Robo.showTab(main, R.id.main_tab_wan);
        MoreListView wan = Robo.find(Robo.find(main, WanListView.class), MoreListView.class);
        // The long-press share action must offer the same two entries as the detail toolbar.
        rowAction(main, wan, 0, 0);
        share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("新浪微博", "腾讯微博[未绑定]"), shareItems(share));
        ShadowToast.reset();
        shadowOf(share).clickOnItem(0);
        Robo.expectToast("分享成功");
    }

    // ---- helpers

    /** Taps like in the toolbar of the shown detail: the count goes up by one and "+1" pops up. */
    /** Opens the detail of the list's second row, whose guide shows on this first opening. */
    private static <D extends BaseViewPageActivity> ActivityController<D> openSecondRow(
            MainActivity main, MoreListView list, Class<D> type) {
        // Waits for two rows and for pending requests so the detail opens with loaded data;
        // closeGuide returning true proves the guide was showing.
        Robo.waitFor(() -> list.getChildCount() > 1);
        Robo.waitForRequests();
        Robo.tap(main, Robo.row(list, 1));
        ActivityController<D> opened = Robo.openDetail(type, main);
        assertTrue(Robo.closeGuide(opened.get()));
        return opened;
    }

    /** Likes from the toolbar, closes the detail, and opens the row again: no guide this time. */
    private static <D extends BaseViewPageActivity> void likeThenReopenWithoutGuide(
            MainActivity main, MoreListView list, ActivityController<D> opened, Class<D> type) {
        // The detail is fully destroyed before the tap, so the reopened screen is a new activity,
        // and closeGuide must find no guide to close.
        likeShowsTheNewCountAndThePopUp(opened.get());
        opened.pause().stop().destroy();
        Robo.tap(main, Robo.row(list, 1));
        assertFalse(Robo.closeGuide(Robo.openDetail(type, main).get()));
    }

    /**
     * Reads the like label as a number, taps it and waits until the label shows one more. It then
     * finds the "+1" view anywhere in the window, checks that its parent still carries an
     * animation and that the entity's digg count matches. For example, a label reading 7 must
     * become 8 and getDigg must return 8, which is also the value returned.
     */
    private static int likeShowsTheNewCountAndThePopUp(BaseViewPageActivity detail) {
        Robo.waitForRequests();
        TextView like = page(detail).findViewById(R.id.tvLike);
        int before = Integer.parseInt(like.getText().toString());
        Robo.tap(detail, like);
        Robo.waitFor(() -> like.getText().toString().equals(String.valueOf(before + 1)));
        // the pop-up is left invisible while its animation plays it (a parent draws an animated child)
        TextView plusOne = Robo.find(detail.getWindow().getDecorView(), TextView.class,
                text -> "+1".equals(text.getText().toString()));
        assertNotNull("the +1 pop-up", plusOne);
        View popUp = (View) plusOne.getParent();
        assertNotNull(popUp.getAnimation());
        assertEquals(before + 1, page(detail).getEntity().getDigg());
        return before + 1;
    }

    /**
     * Sends a down event, idles past the tap timeout plus the long-press timeout plus 50 ms so the
     * long-press callback fires, then lifts at the same point. Both events carry the same down
     * time, as one gesture requires.
     */
    private static void longPress(Activity activity, View view) {
        float[] at = Robo.center(view);
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        Robo.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0], at[1], 0));
        Robo.idle();
    }

    /** Swipes a pager sideways: negative dx goes to the next page. */
    private static void swipe(Activity activity, View pager, int dx) {
        float[] at = Robo.center(pager);
        // Starting half the distance before the center keeps the drag centered on the pager: dx
        // -250 runs from center+125 to center-125. The 40 frames let the pager settle on its new
        // page.
        Robo.drag(activity, at[0] - dx / 2f, at[1], dx, 0);
        Robo.frames(activity, 40);
    }

    /** Long-presses a row, checks the action dialog and picks one of its actions. */
    private static void rowAction(Activity activity, MoreListView list, int position, int action) {
        // Keeping the previous dialog lets the next check tell a newly shown dialog from one left
        // over by an earlier call.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        longPress(activity, Robo.row(list, position));
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(actions != previous && actions.isShowing());
        // the press opens no detail screen over the dialog
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Every row must offer the same four actions in ROW_ACTIONS order before one is picked by
        // index.
        assertEquals(ROW_ACTIONS, Arrays.asList(toStrings(shadowOf(actions).getItems())));
        shadowOf(actions).clickOnItem(action);
        Robo.idle();
    }

    @SuppressWarnings("unchecked")
    private static ModelDetailItem<com.tortavex.wuliao.model.BaseInfo> page(BaseViewPageActivity detail) {
        // The current page's content view is cast to ModelDetailItem so tests can read its
        // entity's counts; the cast is unchecked.
        return (ModelDetailItem<com.tortavex.wuliao.model.BaseInfo>) detail.getCurrentPageContentView();
    }

    private static String pageText(BaseViewPageActivity detail, int id) {
        return Robo.text(page(detail), id);
    }

    private static String wanPageHtml(BaseViewPageActivity detail) {
        WebView web = Robo.find(page(detail), WebView.class);
        // The page content is read from the last loadDataWithBaseURL call, which only reflects
        // what the page loaded that way.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static List<String> shareItems(AlertDialog dialog) {
        // Labels are read by building each row through the adapter, which relies on each row
        // holding an android.R.id.text1 TextView.
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, dialog.getListView());
            items.add(((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        }
        return items;
    }

    private static String[] toStrings(CharSequence[] items) {
        String[] strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = items[i].toString();
        }
        return strings;
    }

    /**
     * Waits for a toast matching the pattern. If none arrives in time, it asserts equality with
     * the pattern, so the failure message shows the pattern next to the toast actually shown.
     */
    private static void expectToastLike(String regex) {
        try {
            Robo.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                    && Pattern.matches(regex, ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(regex, ShadowToast.getTextOfLatestToast());
        }
    }
}
