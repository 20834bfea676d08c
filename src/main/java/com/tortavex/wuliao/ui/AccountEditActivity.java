/*
 * Edits the local account's profile: it fills nickname, gender and portrait from the stored
 * AccountInfo and saves from the title button. The nickname changes through EditTextActivity, the
 * gender through radio buttons, and the portrait from the camera or gallery. Two flags, mIsEdit
 * for nickname and gender and mPortraitIsEdit for the picture, decide whether saving calls the
 * server or just closes. Each new portrait is scaled with the 320 by 480 target in provtraitSize,
 * written to the single temp camera file and shown, and that file's path is what is uploaded.
 * Results from the three child activities arrive in onActivityResult, keyed by request code.
 */
package com.tortavex.wuliao.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.AccountInfo;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AccountEditActivity extends BaseActivity {
    private TextView mTvNickname;
    private RadioGroup mRgGender;
    private RadioButton mRbMale;
    private ImageView mIvPortrait;
    private RadioButton mRbFemale;
    /**
     * Request codes for the gallery pick (1), camera (2) and nickname editor (3) keep the results
     * apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int MEDIA_REQUEST_CODE = 1;
    private ImageLoadTask provtraitSize;
    private File mCameraTempFile;
    /**
     * 1 means the camera writes straight to mCameraTempFile. 2, used when there is no external
     * storage, means the picture comes back in the result Intent.
     */
    private int mCameraType = 1;
    /**
     * Portrait and nickname or gender changes are tracked apart, and the upload path is sent only
     * when the portrait flag is set.
     */
    private boolean mPortraitIsEdit;
    private boolean mIsEdit;

    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With neither flag set there is nothing to send, so the screen just closes.
            if (mIsEdit || mPortraitIsEdit) {
                showFullProgressLayout(R.string.modifing_userinfo);
                // Precondition: a stored account exists, as initData requires when the screen
                // opens; the object is changed in place before being sent.
                AccountInfo accountInfo = Account.getLocalAccountInfo();
                String nickName = mTvNickname.getText().toString();
                // These checks run after the progress layout is shown, so each failing check hides
                // it again before returning.
                if (nickName == null || nickName.trim().length() == 0) {
                    hideFullProgressLayout();
                    showToast("昵称不能为空");
                    return;
                }
                // Length is counted on the untrimmed text: "ab" fails, 3 to 15 characters pass,
                // and surrounding spaces count toward the limit.
                if (nickName.length() < 3 || nickName.length() > 15) {
                    hideFullProgressLayout();
                    showToast(R.string.signup_nickname_lenght);
                    return;
                }
                accountInfo.nickName = nickName;
                // 1: 男, 2: 女, 0: 未选择
                accountInfo.gender = mRbMale.isChecked() ? 1
                        : (mRbFemale.isChecked() ? 2
                                : 0);
                // The temp file path is passed only when a new picture was chosen; otherwise null
                // goes up with just the profile fields.
                getApi().saveAccountInfo(
                        accountInfo,
                        mPortraitIsEdit ? mCameraTempFile.getPath() : null,
                        new CustomModelHttpResponseHandler<AccountInfo>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                hideFullProgressLayout();
                            }

                            @Override
                            public void onSuccess(final AccountInfo response) {
                                hideFullProgressLayout();
                                // The local save and refresh go through handlerRun, and setResult
                                // and exit below follow whether or not response is null.
                                handlerRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response != null) {
                                            Account.saveLocalAccountInfo(response);
                                            initData();
                                            UIUtils.showToast(R.string.modify_userinfo_success);
                                        }
                                    }
                                });

                                // RESULT_OK is set on every successful response, even a null one
                                // that saved nothing.
                                setResult(RESULT_OK);
                                exit();
                            }
                        });
            } else {
                exit();
            }
        }
    };

    public static void show(Context context) {
        UIUtils.show(context, AccountEditActivity.class);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layoutView = getLayoutInflater().inflate(R.layout.account_edit,
                null);
        addContainerView(layoutView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setTitle("修改资料");
        mTvNickname = (TextView) layoutView
                .findViewById(R.id.tv_account_nickname);
        layoutView.findViewById(R.id.rl_nickname).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the current nickname and a hint; the reply returns under
                        // EDIT_NICNAME_REQUEST_CODE.
                        startToEditNickNameActivity(EDIT_NICNAME_REQUEST_CODE,
                                mTvNickname.getText().toString(), "请输入新的昵称:");
                    }
                });

        mIvPortrait = (ImageView) layoutView.findViewById(R.id.ivPortrait);
        mRbMale = (RadioButton) layoutView.findViewById(R.id.rb_male);
        mRbFemale = (RadioButton) layoutView.findViewById(R.id.rb_female);
        mRgGender = (RadioGroup) layoutView.findViewById(R.id.rg_gender);
        // The saved gender is ticked before the listener is set, so that only the user's change
        // counts as an edit.
        initData();
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mIsEdit = true;
            }
        });
        // Target bounds for each new portrait, used both for the gallery decode options and for
        // camera scaling.
        provtraitSize = new ImageLoadTask().setWidthTo(320).setHeigthTo(480);
        setTitleRightButton("保存", saveOnClickListener);
        setTitleLeftButtonToBack();
        // One file serves as the camera output, the scaled copy of any new picture and the upload
        // source.
        mCameraTempFile = new File(AppConfig.PATH_DATA_TEMP_CAMERA_FILE);
        // 检查内存卡是否可用
        if (!FileUtils.hasExternalStorage()) {
            mCameraType = 2;
        }
        layoutView.findViewById(R.id.llUploadPortrait).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doGetPortraitPic();
                    }
                });
    }

    private void initData() {
        AccountInfo accountInfo = Account.getLocalAccountInfo();
        if (accountInfo == null) {
            exit();
        } else {
            mTvNickname.setText(accountInfo.nickName);
            // Gender 1 ticks male, any other positive value ticks female, and 0 or below ticks
            // neither.
            if (accountInfo.gender > 0) {
                if (accountInfo.gender == 1) {
                    mRbMale.setChecked(true);
                } else {
                    mRbFemale.setChecked(true);
                }
            }
            // Loads the "m" thumbnail URL of the stored portrait; a null or empty portrait leaves
            // the ImageView as laid out.
            if (accountInfo.portrait != null && accountInfo.portrait.length() > 0) {
                getImageManager().loadImage(
                        ImageUtil.getThumbnailImageUrl(accountInfo.portrait,
                                "m"), mIvPortrait);
            }
        }
    }

    /**
     * 获取图片渠道
     */
    AlertDialog getPordialog;

    private void doGetPortraitPic() {

        AlertDialog.Builder getPordialogBuilder = new AlertDialog.Builder(this);

        getPordialogBuilder.setTitle(R.string.choose_portrait);
        CharSequence[] items = {
                getString(R.string.menu_camera),
                getString(R.string.menu_gallery)};
        getPordialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the item index, in the order of items: 0 is the camera, 1 the gallery.
                switch (which) {
                case 0:
                    startToCameraActivity();
                    break;
                case 1:
                    startToMediaActivity();
                    break;
                default:
                    break;
                }
            }
        });
        // Kept in a field so that onPause can dismiss it.
        getPordialog = getPordialogBuilder.create();
        getPordialog.show();
    }

    private void startToMediaActivity() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        intent.setDataAndType(uri, "image/*");

        UIUtils.startActivityForResult(this, intent, MEDIA_REQUEST_CODE);
    }

    private void startToCameraActivity() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data" extra,
        // which onActivityResult reads in mode 2.
        if (mCameraType == 1) {// 输出到临时文件
            Uri uri = Uri.fromFile(mCameraTempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        UIUtils.startActivityForResult(this, intent, CAMERA_REQUEST_CODE);
    }


    private static final int EDIT_NICNAME_REQUEST_CODE = 3;
    
    private void startToEditNickNameActivity(int requestCode, String text,
            String hint) {
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("hint", hint);
        UIUtils.startActivityForResult(this, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling and go straight to the superclass.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == MEDIA_REQUEST_CODE) {
            Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            try {
                // The first stream is used only to get decoding options and is then closed; a
                // fresh stream is opened for the scaled decode.
                InputStream is = cr.openInputStream(uri);
                BitmapFactory.Options options = ImageUtil.getBitmapOptions(is,
                        provtraitSize);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = cr.openInputStream(uri);
                Bitmap bitmap = ImageUtil.scaleBitmap(is, provtraitSize,
                        options);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed decode leaves the portrait and its flag unchanged.
                if (bitmap != null) {
                    ImageUtil.saveBitmap(bitmap, mCameraTempFile.getPath());
                    mIvPortrait.setImageBitmap(bitmap);
                    mPortraitIsEdit = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Returns without calling super, unlike the other branches.
            return;

        } else if (requestCode == CAMERA_REQUEST_CODE) {
            Bitmap outputBitmap = null;
            // Mode 1 reads the file the camera wrote. Otherwise the bitmap comes from the "data"
            // extra, or, when the Intent has no extras at all, from the file path of its data Uri.
            if (mCameraType == 1) {// 从缓存的地址查找图片
                outputBitmap = BitmapFactory.decodeFile(mCameraTempFile
                        .getPath());
            } else if (data.hasExtra("data")) {
                outputBitmap = (Bitmap) data.getExtras().get("data");
            } else if (data.getExtras() == null) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), data
                        .getData().getPath());
                outputBitmap = bd.getBitmap();
            }
            Bitmap bitmap = ImageUtil.scaleBitmap(outputBitmap,
                    provtraitSize.toWidth, provtraitSize.toHeigth);
            // The scaled picture overwrites the temp file, so in mode 1 the camera's full-size
            // file is replaced by the scaled copy.
            ImageUtil.saveBitmap(bitmap, mCameraTempFile.getPath());
            if (bitmap != null) {
                mPortraitIsEdit = true;
                mIvPortrait.setImageBitmap(bitmap);
            }
        }
        // Not an else-if: the camera branch also reaches this check, which fails for its request
        // code, and then calls super.
        if (requestCode == EDIT_NICNAME_REQUEST_CODE) {
            String nickname = data.getStringExtra("text");
            // A missing or unchanged nickname leaves mIsEdit as it is and returns before super.
            if (nickname == null
                    || nickname.equals(mTvNickname.getText().toString())) {
                return;
            }
            mTvNickname.setText(nickname);
            mIsEdit = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // The picture chooser is dismissed whenever the activity pauses, including when the camera
        // or gallery it launched comes to the front.
        if (getPordialog != null) {
            getPordialog.dismiss();
        }
        super.onPause();
    }
}
