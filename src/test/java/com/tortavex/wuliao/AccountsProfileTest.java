/*
 * Robolectric tests that drive the account screens through the Robo helpers: editing nickname,
 * gender and portrait by camera and by gallery, rejecting bad nicknames, changing the password and
 * clearing the image cache. Each test first signs up or logs in so that Account holds a local
 * profile and token. It then clicks views, hands activity results back by hand, and checks toasts,
 * the stored account and files on disk. Both portrait tests expect
 * AppConfig.PATH_DATA_TEMP_CAMERA_FILE to end up as a PNG no larger than 320x480.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.ui.AccountChangePwdActivity;
import com.tortavex.wuliao.ui.AccountEditActivity;
import com.tortavex.wuliao.ui.EditTextActivity;
import com.tortavex.wuliao.ui.MainActivity;

import org.apache.http.impl.client.AbstractHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Accounts (issue 6), second part: edit profile, change password, clear the picture cache. */
@RunWith(AppTestRunner.class)
public class AccountsProfileTest {

    /**
     * Writes a solid-colour PNG of the given size and creates the parent folders first, so the
     * screen gets a real image to decode. The test fails if compress reports failure.
     */
    private static void writePng(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    /**
     * Decodes only the bounds. For a missing or undecodable file outWidth is not positive, and the
     * outWidth > 0 check turns that into a failure whose message shows the actual WxH.
     */
    private static void assertPngAtMost320x480(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertTrue(options.outWidth + "x" + options.outHeight,
                options.outWidth > 0 && options.outWidth <= 320 && options.outHeight <= 480);
    }

    /**
     * The host's media provider, as far as the camera intent needs it: for an app of target SDK 16
     * the framework hands a file:// EXTRA_OUTPUT to MediaStore.scanFile before the camera starts.
     */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The camera path needs none of the remaining operations, so they answer with null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- 4. edit profile

    @Test
    public void editProfileFromMyPageSavesNicknameGenderAndCameraPortrait() throws IOException {
        // Storage is mounted and MediaStandIn is registered under the MediaStore authority before
        // any screen opens, ahead of the camera intent.
        Robo.mountStorage();
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        Robo.signupNew("secret1");
        // Kept so the last line can prove that saving replaced the portrait.
        String oldPortrait = Account.getLocalAccountInfo().portrait;
        ActivityController<MainActivity> mainController = Robo.startMain();
        MainActivity main = mainController.get();
        assertNull(Robo.tapMy(main));
        main.findViewById(R.id.btn_edit).performClick();
        // The click only records the intent. The edit screen is then built from that same intent,
        // so it sees whatever MainActivity put into it.
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        ActivityController<AccountEditActivity> editController = Robo.startScreen(AccountEditActivity.class, toEdit);
        AccountEditActivity edit = editController.get();

        edit.findViewById(R.id.rl_nickname).performClick();
        Intent toText = shadowOf(edit).getNextStartedActivity();
        EditTextActivity nickname = Robo.startScreen(EditTextActivity.class, toText).get();
        // Pending work gets time to run before the field is read. The field must be prefilled with
        // the signed-up nickname "tester".
        Robo.idle(100);
        assertEquals("tester", Robo.text(nickname, R.id.et_text));
        Robo.type(nickname, R.id.et_text, "改过的名字");
        nickname.findViewById(R.id.title_bar_right_button).performClick();
        // Hands the nickname screen's result back to the edit screen that started it, which must
        // then show the new name.
        Robo.returnTo(editController, toText, nickname);
        assertEquals("改过的名字", Robo.text(edit, R.id.tv_account_nickname));

        edit.findViewById(R.id.rb_male).performClick();

        edit.findViewById(R.id.llUploadPortrait).performClick();
        // Item 0 of the picture dialog leads to the camera; the gallery test uses item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera's part: a 960x1280 PNG is put at the output path before the result
        // arrives, larger than 320x480 on both sides.
        writePng(new File(AppConfig.PATH_DATA_TEMP_CAMERA_FILE), 960, 1280);
        // The edit screen is paused and resumed around the result, as when the camera app was in
        // front.
        editController.pause();
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        editController.resume();
        assertPngAtMost320x480(new File(AppConfig.PATH_DATA_TEMP_CAMERA_FILE));

        // Saving returns to MainActivity. Its header must show the new name and the male icon, and
        // the stored gender must be 1.
        edit.findViewById(R.id.title_bar_right_button).performClick();
        Robo.returnTo(mainController, toEdit, edit);
        assertEquals("改过的名字", Robo.text(main, R.id.tv_nickname));
        assertEquals(R.drawable.ic_male,
                shadowOf(((ImageView) main.findViewById(R.id.iv_gental)).getDrawable()).getCreatedFromResId());
        assertEquals(1, Account.getLocalAccountInfo().gender);
        assertNotEquals(oldPortrait, Account.getLocalAccountInfo().portrait);
    }

    @Test
    public void editProfileTakesAGalleryPictureScaledAndUploadsIt() throws IOException {
        Robo.signupNew("secret1");
        String oldPortrait = Account.getLocalAccountInfo().portrait;
        // Built without MainActivity, so the screen works from the stored account alone.
        AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        edit.findViewById(R.id.llUploadPortrait).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        // The picked image is a 1200x900 PNG in the app cache. Opening content URI 7 through the
        // resolver gives a new FileInputStream of it each time.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePng(picked, 1200, 900);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picked);
            } catch (IOException e) {
                // The supplier may not throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        // After the gallery result, the picture must also be at the temp camera path and within
        // 320x480.
        assertPngAtMost320x480(new File(AppConfig.PATH_DATA_TEMP_CAMERA_FILE));

        edit.findViewById(R.id.title_bar_right_button).performClick();
        // Both waits are needed: first for the screen to finish, then for the stored portrait to
        // change.
        Robo.waitFor(edit::isFinishing);
        Robo.waitFor(() -> !oldPortrait.equals(Account.getLocalAccountInfo().portrait));
    }

    @Test
    public void editProfileRefusesBadNicknamesAndClosesWhenNothingChanged() {
        // an account with its gender set
        Robo.login("xiaomei@example.com", "654321");
        AccountEditActivity edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        // Nothing has changed yet, so saving must close the screen at once.
        edit.findViewById(R.id.title_bar_right_button).performClick();
        assertTrue(edit.isFinishing());

        // A new screen is built, because the first one is finishing.
        edit = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        // Each pair is a nickname and the toast it must cause: all spaces, 2 letters, 16 letters.
        // Each is refused and the screen stays open.
        String[][] cases = {{"   ", "昵称不能为空"}, {"ab", edit.getString(R.string.signup_nickname_lenght)},
                {"abcdefghijklmnop", edit.getString(R.string.signup_nickname_lenght)}};
        for (String[] c : cases) {
            edit.findViewById(R.id.rl_nickname).performClick();
            Intent toText = shadowOf(edit).getNextStartedActivity();
            // The nickname screen is never started; its "text" extra is handed straight back as
            // the result.
            shadowOf(edit).receiveResult(toText, Activity.RESULT_OK, new Intent().putExtra("text", c[0]));
            edit.findViewById(R.id.title_bar_right_button).performClick();
            Robo.expectToast(c[1]);
            assertFalse(edit.isFinishing());
        }
        // No refused case may reach the stored account, so the logged-in nickname is unchanged.
        assertEquals("小美爱拍照", Account.getLocalAccountInfo().nickName);
    }

    // ---- 5. change password

    @Test
    public void changePasswordRefusesEmptyOrShortInputAndStoresTheNewToken() {
        Robo.signupNew("oldpass1");
        Token before = Account.getLocalToken();
        MainActivity main = Robo.startMain().get();
        assertNull(Robo.tapMy(main));
        main.findViewById(R.id.rl_pwd).performClick();
        // This screen is started from main itself rather than from a recorded intent.
        AccountChangePwdActivity pwd = Robo.startScreen(AccountChangePwdActivity.class, main).get();
        Robo.idle(100);
        // The cases run in order on one screen: empty old password, empty new password,
        // 5-character new password, then a valid change. The loop therefore ends with the success
        // toast.
        String[][] cases = {{"", "newpass1", "原密码不能为空"}, {"oldpass1", "", "新密码不能为空"},
                {"oldpass1", "12345", "新密码不能少于6位"}, {"oldpass1", "newpass1", "修改成功"}};
        for (String[] c : cases) {
            Robo.type(pwd, R.id.et_changepwd_oldpwd, c[0]);
            Robo.type(pwd, R.id.et_changepwd_newpwd, c[1]);
            pwd.findViewById(R.id.title_bar_right_button).performClick();
            Robo.expectToast(c[2]);
        }
        // The new token must differ from the old one and match in shared preferences and Account.
        // The server must accept only the new token.
        Robo.waitFor(pwd::isFinishing);
        Token after = WuLiaoApplication.getSharedPreferences().getToken();
        assertNotEquals(before.tokenSecret, after.tokenSecret);
        assertEquals(after.tokenSecret, Account.getLocalToken().tokenSecret);
        assertTrue(Robo.serverKnows(after));
        assertFalse(Robo.serverKnows(before));

        // an answer without a token leaves the form usable
        com.loopj.android.http.AsyncHttpClient client = ReflectionHelpers.getField(WuLiaoApplication.getAPI(),
                "client");
        ((AbstractHttpClient) client.getHttpClient()).addResponseInterceptor((response, context) -> {
            // The body is consumed before being dropped, so its connection is released back to the
            // pool.
            response.getEntity().consumeContent();
            response.setEntity(null);
        });
        // A new screen is built with the password that is current now.
        pwd = Robolectric.buildActivity(AccountChangePwdActivity.class).setup().get();
        Robo.type(pwd, R.id.et_changepwd_oldpwd, "newpass1");
        Robo.type(pwd, R.id.et_changepwd_newpwd, "newpass2");
        pwd.findViewById(R.id.title_bar_right_button).performClick();
        Robo.expectToast("修改失败,请重新保存");
        // After the failure the progress overlay must be hidden again, leaving the form usable.
        assertFalse(pwd.findViewById(R.id.full_progress_layout).isShown());
    }

    // ---- 7. clear the picture cache

    @Test
    public void clearCacheEmptiesTheImageCacheFolder() throws IOException {
        Robo.signupNew("secret1");
        MainActivity main = Robo.startMain().get();
        assertNull(Robo.tapMy(main));
        // A 100-byte file in the image cache folder gives clearing something to delete.
        File cacheDir = new File(AppConfig.PATH_DATA_IMAGE_CACHE);
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "old.cache"))) {
            out.write(new byte[100]);
        }
        main.findViewById(R.id.rl_clear_cache).performClick();
        Robo.expectToast("图片缓存删除成功");
        // The folder itself must remain, now empty, and the progress overlay must be gone.
        assertEquals(0, cacheDir.listFiles().length);
        assertEquals(View.GONE, main.findViewById(R.id.main_layout_full_progress).getVisibility());
    }
}
