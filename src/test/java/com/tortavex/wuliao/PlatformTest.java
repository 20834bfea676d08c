/*
 * Checks app-wide behaviour with the app's real HTTP client: the device signup on a first run, the
 * upgrade dialog and its absence when up to date, cancelling of pending requests on a connectivity
 * broadcast, and the crash handler that logs and hands on. Answers arrive on the main looper, so
 * each test waits with Robo.waitFor, which runs it. requestsSentBy reads the API's private client
 * to count the requests it was handed.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.model.UpgradeInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.GuideActivity;
import com.tortavex.wuliao.ui.SplashActivity;
import com.xd.sdk.network.AsyncHttp.AsyncHttpClient;
import com.xd.sdk.network.AsyncHttp.RequestParams;
import com.xd.sdk.network.BaseAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** First run, upgrade, network change and crashes. */
@RunWith(AppTestRunner.class)
public class PlatformTest {

    /**
     * How many requests the API's HTTP client has been given. Nothing public shows the client, so
     * its private field is read; the client's thread pool then counts what was submitted.
     */
    private static long requestsSentBy(BaseAPI api) throws Exception {
        // The client field is read by reflection; getTaskCount counts every task ever scheduled on
        // the pool, finished ones included.
        Field client = BaseAPI.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((ThreadPoolExecutor) ((AsyncHttpClient) client.get(api)).getThreadPool()).getTaskCount();
    }

    @Test
    public void firstRunRegistersTheDeviceAndStartsAfterTheGuideDoNot() throws Exception {
        // a first run: the app's one request is the device signup
        assertEquals(1, requestsSentBy(WuLiaoApplication.getAPI()));

        Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.tv_start).performClick();
        // onCreate runs again, as on a later start after the guide; a count of 0 shows that this
        // start sends no signup.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(0, requestsSentBy(WuLiaoApplication.getAPI()));

        // the signup the app sends carries device_info as JSON, which the server takes
        AtomicReference<Boolean> accepted = new AtomicReference<Boolean>();
        // A failure also sets the reference, so the wait below ends either way and the assert
        // tells the two apart.
        WuLiaoApplication.getAPI().signupDevice(new CustomModelHttpResponseHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                accepted.set(response);
            }

            @Override
            public void onFailure(ErrorInfo error) {
                accepted.set(false);
            }
        });
        Robo.waitFor(() -> accepted.get() != null);
        assertTrue(accepted.get());
    }

    @Test
    public void upgradeDialogOffersTheNewerVersionAndNothingShowsWhenUpToDate() {
        Application app = RuntimeEnvironment.getApplication();
        // The splash starts the upgrade check; the dialog appears only once the answer is handled,
        // hence the wait.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.upgrade_tips, "v1.3", "1. 新增第三方账号绑定\n2. 图片浏览更流畅\n3. 修复若干问题"),
                shadowOf(dialog).getMessage().toString());
        // The positive button starts an ACTION_VIEW on the package's URL, recorded on the
        // application's shadow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.funapp.example/wuliao-v1.3.apk", download.getDataString());

        Upgrade.check();
        // The second check makes a new dialog, told apart from the first by identity; its neutral
        // button closes it.
        Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Robo.idle();
        assertFalse(again.isShowing());

        // a version 4 app is up to date: the server answers null, and no dialog comes
        AppConfig.APP_VERSION_CODE = 4;
        Upgrade.check();
        AtomicBoolean answered = new AtomicBoolean();
        // This direct request to the same endpoint gives a point where the server has answered;
        // answered is true only for a null answer.
        WuLiaoApplication.getAPI().getUpgradeInfo(AppConfig.CLIENT_CODE, 4,
                new CustomModelHttpResponseHandler<UpgradeInfo>() {
                    @Override
                    public void onSuccess(UpgradeInfo response) {
                        answered.set(response == null);
                    }
                });
        Robo.waitFor(answered::get);
        // The latest dialog is still the one from before, so the up-to-date check showed none.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void connectivityChangeCancelsPendingRequestsAndTheApiGoesOnWithANewClient() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean();
        // a server that takes the connection and never answers keeps the request pending
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WuLiaoApplication.getAPI().wGet("http://127.0.0.1:" + silent.getLocalPort() + "/",
                    (RequestParams) null, new CustomModelHttpResponseHandler<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                        }

                        @Override
                        public void onCancel() {
                            cancelled.set(true);
                        }
                    });
            // The broadcast must cancel the pending request, which calls onCancel.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Robo.waitFor(cancelled::get);
        }

        AtomicReference<PoserInfo> poser = new AtomicReference<PoserInfo>();
        // A request made after the change still completes and carries the asked id.
        WuLiaoApplication.getAPI().getPoser(2001, new CustomModelHttpResponseHandler<PoserInfo>() {
            @Override
            public void onSuccess(PoserInfo response) {
                poser.set(response);
            }
        });
        Robo.waitFor(() -> poser.get() != null);
        assertEquals(2001, poser.get().id);
    }

    @Test
    public void crashIsLoggedUnderTheDebugFolderAndHandedOnToThePreviousHandler() throws Exception {
        // The default handler is saved and put back in finally, so later tests get it unchanged.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
        try {
            // The test handler is set before onCreate, so the app's handler, installed there,
            // finds it as the one to hand on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            RuntimeEnvironment.getApplication().onCreate();
            // nanoTime makes the message unique, so a match in the log shows this crash was
            // written.
            IllegalStateException boom = new IllegalStateException("boom " + System.nanoTime());
            Thread crashing = new Thread(() -> {
                throw boom;
            });
            crashing.start();
            // The default handler runs on the dying thread before it ends, so after join the list
            // is filled.
            crashing.join();

            assertEquals(Collections.singletonList(boom), handedOn);
            // Exactly one file starting with crash- must be in the debug folder.
            File[] logs = new File(AppConfig.PATH_DATA_DEBUG_LOG).listFiles((dir, name) -> name.startsWith("crash-"));
            assertNotNull(logs);
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8)
                    .contains(boom.getMessage()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
