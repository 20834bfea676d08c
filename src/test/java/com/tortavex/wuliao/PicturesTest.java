/*
 * Drives the picture features through real screens under Robolectric: a Poser detail opens the
 * image viewer, which loads with progress, zooms, toggles its bar and saves; a GIF item shows its
 * cached file in web views in the detail and the viewer and saves it byte for byte; portraits on
 * the my page and in comment rows get their corner radius. Each test moves the main looper with
 * the Robo helpers, since callbacks arrive there. The helpers at the end read state the views do
 * not show: bitmap width, the private corner radius, the matrix scale, and how many open
 * descriptors point at a file.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.tortavex.wuliao.ui.DetailPoserActivity;
import com.tortavex.wuliao.ui.ImageViewer;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.widget.GifWebView;
import com.tortavex.wuliao.ui.widget.LinearList;
import com.tortavex.wuliao.ui.widget.LoadingImageView;
import com.tortavex.wuliao.ui.widget.ModelDetailItem;
import com.tortavex.wuliao.ui.widget.RoundCornerImageView;
import com.tortavex.wuliao.ui.widget.imagezoom.ImageViewTouch;
import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

/** Issue 5, pictures: the viewer, GIFs and round portraits. */
@RunWith(AppTestRunner.class)
public class PicturesTest {

    @Test
    public void thePictureViewerLoadsZoomsTogglesItsBarAndSaves() throws Exception {
        // Storage is mounted and the save folders computed again, which the save steps at the end
        // need.
        Robo.mountStorage();
        DetailPoserActivity detail = Robo.openPoser(9);
        View picture = detail.getCurrentPageContentView().findViewById(R.id.model_content_image_wrap);
        // The wrapper's click listener is not there at once, so frames pass until it is.
        Robo.waitForWithFrames(picture::hasOnClickListeners);
        picture.performClick();
        // Robolectric records the started activity instead of launching it; its image_url extra is
        // the picture's address.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        String url = intent.getStringExtra("image_url");
        assertTrue(url, url.endsWith("/images/p10_480x320.jpg"));
        // a download cancelled after its first bytes leaves no cached picture (the progress of a
        // task made on a thread without a looper comes on the loading thread)
        Thread cancelling = new Thread(() -> {
            // The first progress report cancels the task, so the download stops after its first
            // bytes.
            ImageLoadTask task = new ImageLoadTask(url) {
                @Override
                public void onLoading(long all, long loaded) {
                    cancel();
                }
            };
            task.loadMode = ImageLoadTask.LOAD_MODE_SYNC;
            task.execute();
        });
        // join waits for the cancelling thread, so the isLoaded check below comes after its load
        // has ended.
        cancelling.start();
        cancelling.join();
        assertFalse(ImageManager.getInstance().isLoaded(url));

        // Only create runs here, so the loop below can watch the load's messages before the screen
        // goes on to start and resume.
        ActivityController<ImageViewer> controller =
                Robolectric.buildActivity(ImageViewer.class, intent).create();
        ImageViewer viewer = controller.get();
        LoadingImageView loading = (LoadingImageView) viewer.findViewById(R.id.image_viewer_image);
        float progress = 0;
        long end = System.currentTimeMillis() + 10000;
        while (loading.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            // one message at a time, to see the progress between 0 and 100%
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.yield();
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                float p = loading.getLoadedPercent();
                // Only a value strictly between 0 and 1 is kept: a report of 0.4 is stored, while
                // 0 or a final 1 leaves the earlier value, so progress ends above 0 only if a
                // partial report was seen.
                progress = p > 0 && p < 1 ? p : progress;
            }
        }
        controller.start().postCreate(null).resume().visible();
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(progress > 0);
        assertEquals(1f, loading.getLoadedPercent(), 0f);
        // loads from the cached file, scaled or with a sample size, leave it closed
        assertEquals(480, ImageManager.getInstance().getImage(new ImageLoadTask(url, null, false, 1)).getWidth());
        // No descriptor of this process points at the cached file after these loads.
        assertEquals(0, openFiles(ImageManager.getInstance().getLoaclPath(url)));
        // a view's load replaced while in flight is cancelled without interrupting the caller
        ImageView row = new ImageView(viewer);
        // Two loads into one view, the second made while the first is in flight;
        // Thread.interrupted reads and clears the test thread's flag.
        ImageManager.getInstance().loadImage(url + "_s.jpg", row);
        ImageManager.getInstance().loadImage(url + "_h.jpg", row);
        assertFalse(Thread.interrupted());
        ImageViewTouch zoom = Robo.find(viewer, ImageViewTouch.class);
        assertEquals(480, zoom.getDrawable().getIntrinsicWidth());
        // The fitted scale is read before zooming, as the base for the checks below.
        float fitted = scale(zoom);
        viewer.findViewById(R.id.imageview_btn_zoom_in).performClick();
        // 400 ms of looper time lets the zoom animation end; from a fitted 0.5 the scale should
        // then be 0.625.
        Robo.idle(400);
        assertEquals(fitted * 1.25f, scale(zoom), 0.01f);
        viewer.findViewById(R.id.imageview_btn_zoom_out).performClick();
        Robo.idle(400);
        assertEquals(fitted, scale(zoom), 0.01f);

        View bar = viewer.findViewById(R.id.imageview_bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Each single tap toggles the bar, VISIBLE to INVISIBLE and back.
        tapAtOnce(zoom);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        tapAtOnce(zoom);
        assertEquals(View.VISIBLE, bar.getVisibility());

        viewer.findViewById(R.id.imageview_btn_save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast ends with the saved file's path, which starts in the save folder; the file
        // must have content.
        assertTrue(toast, toast.startsWith("保存图片成功:" + AppConfig.PATH_IMAGE_SAVE));
        assertTrue(new File(toast.substring("保存图片成功:".length())).length() > 0);

        // With storage removed the same button only shows the no-storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        viewer.findViewById(R.id.imageview_btn_save).performClick();
        assertEquals("无存储卡,无法保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGifPlaysInTheDetailAndTheViewerAndSavesAsTheGifFile() throws Exception {
        Robo.mountStorage();
        DetailPoserActivity detail = Robo.openPoser(1);
        View item = detail.getCurrentPageContentView();
        String gif = ((PoserInfo) ((ModelDetailItem<?>) item).getEntity()).thumbnail;
        // The GIF view is added later, so frames pass until it is in the tree.
        Robo.waitForWithFrames(() -> Robo.find(item, GifWebView.class) != null);
        GifWebView inDetail = Robo.find(item, GifWebView.class);
        String cached = ImageManager.getInstance().getLoaclPath(gif);
        // The web view shows the cached GIF by its file URL, and the plain image view is hidden.
        assertEquals("file://" + cached, shadowOf(inDetail).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(View.GONE, item.findViewById(R.id.model_content_image).getVisibility());

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP on the web view is enough to start the viewer with the GIF's address.
        inDetail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(gif, intent.getStringExtra("image_url"));

        ImageViewer viewer = Robo.startScreen(ImageViewer.class, intent).get();
        Robo.waitForWithFrames(() -> Robo.find(viewer.findViewById(R.id.gif_image_wrap), GifWebView.class) != null);
        GifWebView inViewer = Robo.find(viewer.findViewById(R.id.gif_image_wrap), GifWebView.class);
        assertEquals("file://" + cached, shadowOf(inViewer).getLastLoadDataWithBaseURL().baseUrl);
        // Zooming is off for a GIF.
        assertFalse(viewer.findViewById(R.id.imageview_btn_zoom_in).isEnabled());
        assertFalse(viewer.findViewById(R.id.imageview_btn_zoom_out).isEnabled());
        viewer.findViewById(R.id.imageview_btn_save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存图片成功:") && toast.endsWith(".gif"));
        File saved = new File(toast.substring("保存图片成功:".length()));
        // The saved file holds exactly the bytes of the cached GIF.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(cached).toPath()),
                Files.readAllBytes(saved.toPath())));

        // A Disuo detail shows its GIF in a web view as well.
        DetailDisuoActivity disuo = Robo.openDisuo(3003);
        Robo.waitForWithFrames(() -> Robo.find(disuo.getCurrentPageContentView(), GifWebView.class) != null);
    }

    @Test
    public void portraitsInCommentRowsAndOnTheMyPageAreRoundCornered() throws Exception {
        Robo.login("demo@example.com", "123456");
        MainActivity main = Robo.startMain().get();
        Robo.showTab(main, R.id.main_tab_my);
        View my = main.findViewById(R.id.iv_portrait);
        assertTrue(my instanceof RoundCornerImageView);
        // 120 is the portrait's width; the 48 px placeholder shows first.
        Robo.waitForWithFrames(() -> width(my) == 120); // the portrait, not the 48 px placeholder
        // The radius is in pixels: 6 dp at density 1.5 is 9 px.
        assertEquals(dp(6), radius(my), 0.01f);

        DetailPoserActivity detail = Robo.openPoser(0);
        LinearList list = (LinearList) detail.getCurrentPageContentView().findViewById(R.id.comments_list);
        Robo.waitForWithFrames(() -> list.getChildCount() > 0);
        View portrait = list.getChildAt(0).findViewById(R.id.comment_floor_user_portrait);
        assertTrue(portrait instanceof RoundCornerImageView);
        assertEquals(dp(4), radius(portrait), 0.01f);
        Robo.waitForWithFrames(() -> width(portrait) == 100);
    }

    // ---- helpers

    private static float dp(int dp) {
        // Converts dp to pixels by screen density: 4 dp at density 2 is 8 px.
        return dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    /** A tap that lets no time pass, so that two in a row are no double tap. */
    private static void tapAtOnce(View view) {
        long now = SystemClock.uptimeMillis();
        // Events go straight to the view and no idle follows, so the looper clock stays where it
        // was.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static int width(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Any drawable that is not a bitmap, or none, counts as width 0.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static float radius(View view) throws Exception {
        // The radius has no getter, so the private field is read by reflection.
        Field f = RoundCornerImageView.class.getDeclaredField("mCornerRadius");
        f.setAccessible(true);
        return f.getFloat(view);
    }

    /** How many of the process's open files are this file. */
    private static long openFiles(String path) throws IOException {
        // toRealPath resolves links, so the path compares with the targets of the links in
        // /proc/self/fd.
        Path file = Paths.get(path).toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (IOException e) {
                    // A descriptor that closes between listing and reading its link counts as no
                    // match.
                    return false;
                }
            }).count();
        }
    }

    private static float scale(ImageViewTouch view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The horizontal scale stands for the zoom level.
        return values[Matrix.MSCALE_X];
    }
}
