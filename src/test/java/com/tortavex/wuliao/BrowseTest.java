/*
 * Drives MainActivity's three list tabs (Wan, Poser and the Disuo waterfall) and checks what each
 * one shows from its SQLite cache and from the server. The three list tests share one pattern. A
 * first start loads the newest 25 rows. The cache is then reseeded with rows 3 to 24 only. A
 * second start with answers held shows those 22 cached rows, and releasing the answers brings the
 * 3 missing rows in on top. Pull and scroll-to-end then load more until none are left. Network is
 * a request interceptor on the app's HTTP client: a latch holds answers back, or a flag fails
 * every request as an unknown host. hold() must come before the action that sends the request, and
 * release() after the cached state is checked.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortavex.wuliao.data.SQLiteDataProvider;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.model.WanInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.widget.DisuoListView;
import com.tortavex.wuliao.ui.widget.MoreListView;
import com.tortavex.wuliao.ui.widget.PoserListView;
import com.tortavex.wuliao.ui.widget.PullToRefresh;
import com.tortavex.wuliao.ui.widget.PuzzleLayout;
import com.tortavex.wuliao.ui.widget.PuzzleView;
import com.tortavex.wuliao.ui.widget.WanListView;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.Size;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Issue 4, the three lists of the main screen: Wan (tab 0), Poser (tab 1) and the Disuo waterfall
 * (tab 2), each from its SQLite cache, then New and More from the stand-in server; the tab tap that
 * brings a list back to the top; the lists with no network, and across a network change.
 */
@RunWith(AppTestRunner.class)
public class BrowseTest {

    @Test
    public void wanListShowsItsCacheFirstThenNewerRowsOnTopThenOlderOnesUntilNoMore() {
        SQLiteDataProvider db = WuLiaoApplication.getDatabase();
        // Installed before the first start, so every request of this test, the first load
        // included, passes through the interceptor.
        Network network = Network.install();
        WanListView earlier = Robo.find(Robo.startMain().get(), WanListView.class);
        // The condition checks the database as well as the view, so the cache write has finished
        // before the table is cleared; otherwise a late write could refill it after the reseed.
        Robo.waitFor(() -> earlier.dataList.size() == 25 && db.getWanInfos().size() == 25);
        // A copy, so later changes to dataList leave these reference rows as they were.
        List<WanInfo> newest = new ArrayList<WanInfo>(earlier.dataList);
        // the phone cached the list before its three newest rows came out
        clearCache(WanInfo.DB_TABLE_NAME);
        // subList(3, 25) saves 22 rows and leaves out indexes 0 to 2, which the next refresh must
        // bring back as the newer rows.
        db.saveWanInfo(newest.subList(3, 25).toArray(new WanInfo[0]));
        Robo.waitFor(() -> db.getWanInfos().size() == 22);

        // Held before the second start, so that activity's first refresh blocks in the interceptor
        // and the list can show only the 22 cached rows, with newest[3] at the top.
        network.hold();
        MainActivity main = Robo.startMain().get();
        WanListView wan = Robo.find(main, WanListView.class);
        MoreListView list = Robo.find(wan, MoreListView.class);
        // Lets the adapter lay out its rows so that rowText can read row 0.
        Robo.idle();
        assertEquals(22, wan.dataList.size());
        assertEquals(newest.get(3).title, rowText(list, 0, R.id.tv_wan_list_item_title));

        network.release();
        // 22 cached rows plus the 3 newer ones make 25. The checks below place newest[0] at the
        // top and the old head newest[3] at index 3, so the newer rows were put above the cached
        // ones.
        Robo.waitFor(() -> wan.dataList.size() == 25);
        assertEquals(newest.get(0).id, wan.dataList.get(0).id);
        assertEquals(newest.get(3).id, wan.dataList.get(3).id);
        Robo.idle();
        assertEquals("用废纸箱做一台街机", rowText(list, 0, R.id.tv_wan_list_item_title));
        // The date column shows only the day part of post_date, formatted by day() with the JVM's
        // default time zone.
        assertEquals(day(newest.get(0).post_date), rowText(list, 0, R.id.tv_wan_list_item_postdate));
        // the picture is the "h" variant (480 px wide) of the 640x400 original
        assertPicture(Robo.row(list, 0).findViewById(R.id.wan_item_image), 480);

        // Cleared so that expectToast can only match a toast raised by this pull.
        ShadowToast.reset();
        pull(main, list);
        Robo.expectToast("小编原创很艰辛，玩一下每天只更新一篇哦");
        // Nothing newer was found, so the list still holds its 25 rows.
        assertEquals(25, wan.dataList.size());

        scrollToEnd(list);
        // Reaching the last row starts load-more: 25 + 11 = 36 rows, and the oldest row is the one
        // checked below.
        Robo.waitFor(() -> wan.dataList.size() == 36);
        assertEquals("放大镜生火实验", wan.dataList.get(35).title);
        // Waits for the first load-more to end, so the next scroll starts a second load rather
        // than landing while the list is still marked as loading.
        Robo.waitFor(() -> !list.isLoadingMore());
        ShadowToast.reset();
        scrollToEnd(list);
        Robo.expectToast("没有更多数据了");
        // The second load-more found no rows, so the count stays at 36.
        assertEquals(36, wan.dataList.size());

        // a forced reload shows the cached rows in place of those shown
        Robo.waitFor(() -> db.getWanInfos().size() == 25);
        // The assertion on the next line runs without waiting, so initData(true) must have
        // replaced dataList with the cached rows by the time it returns.
        wan.initData(true);
        assertEquals(ids(db.getWanInfos()), ids(wan.dataList));
        // Lets any request that initData started finish inside this test.
        Robo.waitForRequests();
    }

    @Test
    public void poserListShowsItsCacheFirstThenNewerRowsOnTopThenOlderOnesUntilNoMore() {
        SQLiteDataProvider db = WuLiaoApplication.getDatabase();
        Network network = Network.install();
        MainActivity first = Robo.startMain().get();
        // Showing the tab makes the Poser list load; the wait below depends on it.
        Robo.showTab(first, R.id.main_tab_poser);
        PoserListView earlier = Robo.find(first, PoserListView.class);
        Robo.waitFor(() -> earlier.dataList.size() == 25 && db.getPoserInfos().size() == 25);
        List<PoserInfo> newest = new ArrayList<PoserInfo>(earlier.dataList);
        clearCache(PoserInfo.DB_TABLE_NAME);
        db.savePoserInfo(newest.subList(3, 25).toArray(new PoserInfo[0]));
        Robo.waitFor(() -> db.getPoserInfos().size() == 22);

        MainActivity main = Robo.startMain().get();
        // Lets the Wan tab's start-up requests end first, so that hold() blocks only the request
        // the Poser tab sends next.
        Robo.waitForRequests();
        network.hold();
        // With answers held, the tab shows its 22 cached rows at once; the checks that follow run
        // without idling.
        Robo.showTab(main, R.id.main_tab_poser);
        PoserListView poser = Robo.find(main, PoserListView.class);
        MoreListView list = Robo.find(poser, MoreListView.class);
        assertEquals(22, poser.dataList.size());
        assertEquals(newest.get(3).title, rowText(list, 0, R.id.tv_poser_list_item_title));

        ShadowToast.reset();
        network.release();
        // The count in the toast is 25 − 22 = 3, the rows that were missing from the cache.
        Robo.expectToast("更新了3条破事儿");
        assertEquals(25, poser.dataList.size());
        assertEquals(newest.get(0).id, poser.dataList.get(0).id);
        Robo.idle();
        // 2001 has a picture, 2003 has none
        PoserInfo early = poser.dataList.get(0);
        assertEquals("早起", rowText(list, 0, R.id.tv_poser_list_item_title));
        assertEquals(early.summary, rowText(list, 0, R.id.tv_poser_list_item_summary));
        assertEquals(minute(early.postDate), rowText(list, 0, R.id.tv_poser_list_item_postdate));
        assertEquals(String.valueOf(early.getDigg()), rowText(list, 0, R.id.tv_poser_list_item_diggnum));
        assertEquals(String.valueOf(early.getComment()), rowText(list, 0, R.id.tv_poser_list_item_commentnum));
        // Checked as a number as well as text, so the count on the row is known to be a real
        // comment count of at least 14.
        assertTrue(early.getComment() >= 14);
        assertEquals(View.VISIBLE, Robo.row(list, 0).findViewById(R.id.poserItemLeft).getVisibility());
        // The picture of a Poser row is decoded to 200 px wide.
        assertPicture(Robo.row(list, 0).findViewById(R.id.poserItemImage), 200);
        assertEquals("体重秤", rowText(list, 2, R.id.tv_poser_list_item_title));
        // GONE rather than INVISIBLE: a row with no picture gives the picture no room at all.
        assertEquals(View.GONE, Robo.row(list, 2).findViewById(R.id.poserItemLeft).getVisibility());

        ShadowToast.reset();
        pull(main, list);
        Robo.expectToast("没有更新的破事儿，休息一下吧");
        assertEquals(25, poser.dataList.size());

        scrollToEnd(list);
        Robo.waitFor(() -> poser.dataList.size() == 36);
        Robo.waitFor(() -> !list.isLoadingMore());
        ShadowToast.reset();
        scrollToEnd(list);
        Robo.expectToast("没有更多数据了");
        assertEquals(36, poser.dataList.size());
        // a tap on the footer row loads more
        ShadowToast.reset();
        // The footer is the last adapter position, so count − 1 taps it.
        Robo.tapRow(main, list, list.getCount() - 1);
        Robo.expectToast("没有更多数据了");

        // Waits until the refresh has written all 25 rows back to the cache, so the comparison
        // below is against the full table.
        Robo.waitFor(() -> db.getPoserInfos().size() == 25);
        poser.initData(true);
        assertEquals(ids(db.getPoserInfos()), ids(poser.dataList));
        Robo.waitForRequests();
    }

    @Test
    public void disuoWaterfallShowsItsCacheFirstThenNewerTilesOnTopThenOlderOnesUntilNoMore() {
        SQLiteDataProvider db = WuLiaoApplication.getDatabase();
        Network network = Network.install();
        MainActivity first = Robo.startMain().get();
        Robo.showTab(first, R.id.main_tab_disuo);
        DisuoListView earlier = Robo.find(first, DisuoListView.class);
        Robo.waitFor(() -> earlier.dataList.size() == 25 && db.getDisuoInfos().size() == 25);
        List<DisuoInfo> newest = new ArrayList<DisuoInfo>(earlier.dataList);
        clearCache(DisuoInfo.DB_TABLE_NAME);
        db.saveDisuoInfo(newest.subList(3, 25).toArray(new DisuoInfo[0]));
        Robo.waitFor(() -> db.getDisuoInfos().size() == 22);

        MainActivity main = Robo.startMain().get();
        Robo.waitForRequests();
        network.hold();
        Robo.showTab(main, R.id.main_tab_disuo);
        DisuoListView disuo = Robo.find(main, DisuoListView.class);
        // Tiles live in the PuzzleLayout and are looked up by their data item through
        // getViewbyTag.
        PuzzleLayout puzzle = Robo.find(disuo, PuzzleLayout.class);
        assertEquals(22, disuo.dataList.size());
        // The waterfall puts the head of the cache (newest[3]) first, the same as the lists do.
        assertEquals(newest.get(3).id, disuo.dataList.get(0).id);
        assertNotNull(puzzle.getViewbyTag(disuo.dataList.get(0)));

        ShadowToast.reset();
        network.release();
        Robo.expectToast("更新了3条低俗图");
        assertEquals(25, disuo.dataList.size());
        assertEquals(newest.get(0).id, disuo.dataList.get(0).id);
        // Ten frames let the layout measure and place the tiles before their sizes are checked.
        Robo.frames(main, 10);
        assertTiles(puzzle, disuo.dataList);
        // drawn, the tiles on screen load their pictures, decoded to the column width
        puzzle.draw(new Canvas(Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888)));
        PuzzleView top = puzzle.getViewbyTag(disuo.dataList.get(0));
        // mBitmap is read by reflection; it stays null until the tile's picture has loaded.
        Robo.waitFor(() -> ReflectionHelpers.getField(top, "mBitmap") != null);
        // The bitmap is as wide as the tile, which is the width of one column.
        assertEquals(top.width, ReflectionHelpers.<Bitmap>getField(top, "mBitmap").getWidth());

        ShadowToast.reset();
        pull(main, puzzle);
        Robo.expectToast("没有更新的低俗图，休息一下吧");
        assertEquals(25, disuo.dataList.size());

        scrollToBottom(main, puzzle);
        // The waterfall loads more in the same way as the lists: 25 + 11 = 36 tiles.
        Robo.waitFor(() -> disuo.dataList.size() == 36);
        // The tiles added by load-more follow the same sizing and column rules as the first ones.
        assertTiles(puzzle, disuo.dataList);
        ShadowToast.reset();
        scrollToBottom(main, puzzle);
        Robo.expectToast("没有更多数据了");
        assertEquals(36, disuo.dataList.size());
    }

    @Test
    public void tappingTheTabOfTheShownListBringsItBackToTheTop() {
        MainActivity main = Robo.startMain().get();
        MoreListView wan = Robo.find(Robo.find(main, WanListView.class), MoreListView.class);
        Robo.waitFor(() -> wan.getCount() > 10);
        // Jumps to row 8, then idles so that layout updates the first visible position.
        wan.setSelection(8);
        Robo.idle();
        assertEquals(8, wan.getFirstVisiblePosition());
        // Tapping the tab that is already shown brings the list to the top; it is checked right
        // after the tap, without waiting for any animation.
        Robo.tap(main, main.findViewById(R.id.main_tab_wan));
        assertEquals(0, wan.getFirstVisiblePosition());

        Robo.showTab(main, R.id.main_tab_poser);
        MoreListView poser = Robo.find(Robo.find(main, PoserListView.class), MoreListView.class);
        Robo.waitFor(() -> poser.getCount() > 10);
        poser.setSelection(8);
        Robo.idle();
        assertEquals(8, poser.getFirstVisiblePosition());
        Robo.tap(main, main.findViewById(R.id.main_tab_poser));
        assertEquals(0, poser.getFirstVisiblePosition());

        Robo.showTab(main, R.id.main_tab_disuo);
        DisuoListView disuo = Robo.find(main, DisuoListView.class);
        PuzzleLayout puzzle = Robo.find(disuo, PuzzleLayout.class);
        Robo.waitFor(() -> disuo.getCount() > 10);
        // Frames give the waterfall its full height, so that a 600 px scroll can hold, as the next
        // line checks.
        Robo.frames(main, 10);
        puzzle.scrollTo(0, 600);
        assertEquals(600, puzzle.getScrollY());
        Robo.tap(main, main.findViewById(R.id.main_tab_disuo));
        assertEquals(0, puzzle.getScrollY());
    }

    @Test
    public void withNoNetworkEachListShowsItsCachedRowsAndTheNetworkDialog() {
        SQLiteDataProvider db = WuLiaoApplication.getDatabase();
        Network network = Network.install();
        // The online start fills all three caches with 25 rows each; the offline start below reads
        // only those.
        MainActivity online = Robo.startMain().get();
        Robo.waitFor(() -> Robo.find(online, WanListView.class).dataList.size() >= 25);
        Robo.showTab(online, R.id.main_tab_poser);
        Robo.waitFor(() -> Robo.find(online, PoserListView.class).dataList.size() >= 25);
        Robo.showTab(online, R.id.main_tab_disuo);
        Robo.waitFor(() -> Robo.find(online, DisuoListView.class).dataList.size() >= 25);
        Robo.waitFor(() -> db.getWanInfos().size() == 25 && db.getPoserInfos().size() == 25
                && db.getDisuoInfos().size() == 25);

        // down() saves the active NetworkInfo for up(), clears it in the connectivity shadow and
        // makes every later request fail.
        network.down();
        MainActivity main = Robo.startMain().get();
        WanListView wan = Robo.find(main, WanListView.class);
        // With no network, the Wan list holds exactly the cached rows, in cache order.
        assertEquals(ids(db.getWanInfos()), ids(wan.dataList));
        assertEquals(db.getWanInfos().get(0).title,
                rowText(Robo.find(wan, MoreListView.class), 0, R.id.tv_wan_list_item_title));
        // null accepts any dialog that is showing; the negative button closes it so the next tab
        // can raise its own.
        AlertDialog dialog = networkDialog(null);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Robo.showTab(main, R.id.main_tab_poser);
        PoserListView poser = Robo.find(main, PoserListView.class);
        assertEquals(ids(db.getPoserInfos()), ids(poser.dataList));
        // Passing the last dialog means a new one is required, so each tab is shown to raise its
        // own dialog.
        dialog = networkDialog(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Robo.showTab(main, R.id.main_tab_disuo);
        DisuoListView disuo = Robo.find(main, DisuoListView.class);
        assertEquals(ids(db.getDisuoInfos()), ids(disuo.dataList));
        assertNotNull(Robo.find(disuo, PuzzleLayout.class).getViewbyTag(disuo.dataList.get(0)));
        dialog = networkDialog(dialog);
        // with the network back, the dialog's retry refreshes the list
        network.up();
        ShadowToast.reset();
        // The neutral button is the retry. With the network back, the refresh finds nothing newer
        // than the 25 cached tiles, so the count stays at 25.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Robo.expectToast("没有更新的低俗图，休息一下吧");
        assertEquals(25, disuo.dataList.size());
    }

    @Test
    public void aRefreshCutByANetworkChangeEndsAndALaterPullLoads() {
        Network network = Network.install();
        // Held before the start, so the first refresh stays open and the bar stays in its updating
        // state.
        network.hold();
        MainActivity main = Robo.startMain().get();
        WanListView wan = Robo.find(main, WanListView.class);
        MoreListView list = Robo.find(wan, MoreListView.class);
        PullToRefresh bar = (PullToRefresh) list.getParent();
        assertTrue(bar.isUpdateing());

        // the phone changes networks: the request under way ends as one that got no answer
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast also raises the network dialog, which is closed here so that
        // it does not block the next steps.
        networkDialog(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The bar closes while the request is still held, so the refresh ended on the broadcast
        // and not on an answer.
        Robo.waitFor(() -> bar.getState() == PullToRefresh.STATE_CLOSE);
        network.release();
        // After the release, the late answer has not filled the list: the refresh it belonged to
        // had already ended.
        assertEquals(0, wan.dataList.size());

        pull(main, list);
        // A later pull loads the rows normally; pull() returns only once the bar has closed.
        assertEquals(25, wan.dataList.size());
    }

    @Test
    public void aReleaseWithDroppedFramesRefreshesAndATouchLeavesTheBarClosing() throws Exception {
        Network network = Network.install();
        MainActivity main = Robo.startMain().get();
        MoreListView list = Robo.find(Robo.find(main, WanListView.class), MoreListView.class);
        PullToRefresh bar = (PullToRefresh) list.getParent();
        // Waits until the first load is done and the bar has closed, so the pull below starts from
        // rest.
        Robo.waitFor(() -> list.getCount() > 1 && bar.getState() == PullToRefresh.STATE_CLOSE);
        Robo.waitForRequests();

        // a pull let go, and the phone drops the frames of the bar's way back to its height
        network.hold();
        // by hand, not Robo.drag: no frame may run between the release and the dropped frames
        float[] at = Robo.center(list);
        // Every event carries the same time t, and the clock does not move between them, so no
        // frame runs during the gesture.
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px each pull the list down 300 px in total, and the up event comes
            // at the same 300 px.
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, at[0], at[1] + 30 * i, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0], at[1] + 300, 0));
        // One 400 ms jump of the clock: the frames that fall inside it are never drawn separately,
        // which is what dropping frames means here.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        Robo.idle();
        assertTrue(bar.isUpdateing());

        // the refresh ends, and a finger lands on the bar as it starts closing: the main looper
        // runs one task at a time up to the end, so that the touch comes before the first frame
        network.release();
        // Runs the main looper one task at a time, so the loop can stop on the first task after
        // which the bar is closing, before a frame moves it further.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock limit of 10 s ends the loop even if the bar never reaches the closing
        // state.
        long end = System.currentTimeMillis() + 10000;
        while (bar.getState() != PullToRefresh.STATE_CLOSE && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                // When the looper is idle, the held HTTP answer is still on its worker thread; a
                // short sleep gives it time to post its result.
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        int[] top = new int[2];
        list.getLocationInWindow(top);
        // A touch with no movement, 5 px above the list's top, lands on the bar while it closes.
        Robo.drag(main, at[0], top[1] - 5, 0, 0);
        // The touch did not stop the bar: the list is back at the top of its parent.
        assertEquals(0, list.getTop());
    }

    // ---- the network dialog and the tiles

    /** Waits for a new network dialog (with its retry button) and checks it. */
    private static AlertDialog networkDialog(AlertDialog previous) {
        // The dialog must be a different one from previous, must exist and must be showing; an
        // earlier dialog that is still latest does not count.
        Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each network dialog carries the same general error message of the response handler.
        assertEquals(CustomModelHttpResponseHandler.NETWORK_BASIC_ERROR_MESSAGE_ALL,
                shadowOf(dialog).getMessage().toString());
        assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        return dialog;
    }

    /**
     * Every tile is sized from the pixel size in its picture's URL, scaled to one of two equal
     * columns (originals are cut at 500 px high), and carries its like count as its badge.
     */
    private static void assertTiles(PuzzleLayout puzzle, List<DisuoInfo> items) {
        // The width minus three 10 px gaps (left, middle and right), halved. For example, at 720
        // px: (720 − 30) / 2 = 345.
        int column = (puzzle.getMeasuredWidth() - 3 * 10) / 2;
        Set<Integer> lefts = new HashSet<Integer>();
        for (DisuoInfo item : items) {
            PuzzleView tile = puzzle.getViewbyTag(item);
            assertNotNull("tile of " + item.id, tile);
            Size size = ImageUtil.getSize(item.thumbnail);
            assertEquals(column, tile.width);
            assertEquals(column, tile.getRect().width());
            // The height is cut at 500 px and then scaled to the column. For example, a 640x800
            // picture in a 345 px column gives (int) (500 × 345 / 640.0) = 269.
            assertEquals((int) (Math.min(size.height, 500) * (column / (float) size.width)), tile.height);
            assertEquals(tile.height, tile.getRect().height());
            assertEquals(String.valueOf(item.getDigg()), Robo.badge(tile));
            lefts.add(tile.getRect().left);
        }
        // Exactly two distinct left edges: the tiles fill both columns and no others.
        assertEquals(2, lefts.size());
    }

    /** Seeds a list cache: empties it, so that the test can save the rows it wants there. */
    private static void clearCache(String table) {
        WuLiaoApplication.getDatabase().removeLastCount(table, 25, 25);
    }

    private static String rowText(ListView list, int position, int id) {
        return Robo.text(Robo.row(list, position), id);
    }

    /** Waits for the picture of a row to be loaded: a bitmap of the given width. */
    private static void assertPicture(ImageView image, int width) {
        Robo.waitFor(() -> {
            Drawable drawable = image.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                    && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
        });
    }

    /**
     * Locale.US keeps the digits ASCII; the time zone is the JVM's default.
     */
    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static String minute(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * Comparing id lists checks both order and membership without depending on how the model
     * classes define equals.
     */
    private static List<Long> ids(List<? extends com.tortavex.wuliao.model.BaseInfo> items) {
        List<Long> ids = new ArrayList<Long>();
        for (com.tortavex.wuliao.model.BaseInfo item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    // ---- the finger

    /** Pulls the top of a list down by 300 px and lets go, then waits for the bar to close. */
    private static void pull(Activity activity, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts 40 px below the list's top, centered across its width, and drags 300 px straight
        // down.
        Robo.drag(activity, at[0] + list.getWidth() / 2f, at[1] + 40, 0, 300);
        PullToRefresh bar = (PullToRefresh) list.getParent();
        Robo.waitFor(() -> bar.getState() == PullToRefresh.STATE_CLOSE);
    }

    /** Scrolls a list to its last row, where it loads more by itself. */
    private static void scrollToEnd(ListView list) {
        // The last data row; footer rows are left out of the position.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        Robo.idle();
    }

    /** Scrolls the waterfall to its bottom, where it loads more by itself. */
    private static void scrollToBottom(Activity activity, PuzzleLayout puzzle) {
        Robo.frames(activity, 10);
        // Scrolls down by the full height of the content child, to its bottom edge.
        puzzle.scrollTo(0, puzzle.getChildAt(0).getHeight());
        Robo.idle();
    }

    // ---- the network

    /**
     * The phone's network as the app's HTTP client meets it, while the stand-in server (shared by the
     * JVM) stays up: answers can be held back, as on a slow network, or no request gets an answer,
     * as with no network at all (then the resolver fails, as on a phone, and the connectivity
     * service reports no network).
     */
    private static final class Network implements HttpRequestInterceptor {
        /**
         * volatile because process() reads it on the HTTP client's worker thread while the test
         * thread sets it.
         */
        private volatile boolean mDown;
        /**
         * The NetworkInfo that was active before down(), which up() puts back.
         */
        private NetworkInfo mConnected;
        /**
         * A count of 0 makes await return at once, so requests pass until hold() swaps in a latch
         * of 1.
         */
        private volatile CountDownLatch mHeld = new CountDownLatch(0);

        /** Puts itself in the path of this test's API client (the app makes one per start). */
        static Network install() {
            Network network = new Network();
            // The loopj client is read from the API object by reflection; its Apache client
            // accepts request interceptors.
            com.loopj.android.http.AsyncHttpClient client = ReflectionHelpers.getField(WuLiaoApplication.getAPI(),
                    "client");
            ((AbstractHttpClient) client.getHttpClient()).addRequestInterceptor(network);
            return network;
        }

        void hold() {
            // A new latch for each hold; requests block on whichever latch is current when they
            // reach process().
            mHeld = new CountDownLatch(1);
        }

        void release() {
            // Counts down the current latch, so every request waiting on it goes on; without an
            // earlier hold() the latch is already at 0.
            mHeld.countDown();
        }

        void down() {
            mConnected = connectivity().getActiveNetworkInfo();
            shadowOf(connectivity()).setActiveNetworkInfo(null);
            mDown = true;
        }

        void up() {
            shadowOf(connectivity()).setActiveNetworkInfo(mConnected);
            mDown = false;
        }

        private static ConnectivityManager connectivity() {
            return (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void process(HttpRequest request, HttpContext context) throws IOException {
            // Checked before the latch, so with the network down a request fails at once rather
            // than waiting.
            if (mDown) {
                throw new UnknownHostException("Unable to resolve host: No address associated with hostname");
            }
            try {
                // Waits at most 10 s; after that, or on release, the request goes on to the
                // server.
                mHeld.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // process() may only throw IOException, so an interrupt is passed on as an
                // interrupted I/O error.
                throw new InterruptedIOException();
            }
        }
    }
}
