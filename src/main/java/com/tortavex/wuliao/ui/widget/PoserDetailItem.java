/*
 * Detail view for a PoserInfo that shows its title, date with the sharer's nickname, content text
 * and one thumbnail. onShowEntity fills in the text and decides from the thumbnail URL whether it
 * is a GIF. onLoadImages later downloads the image, reusing a still-live bitmap, and passes it to
 * showImage. showImage either fades the bitmap in with a tap that opens ImageViewer, or, for a
 * GIF, loads the cached file into a GifWebView sized from the URL and hides the static view.
 * onDestroy cancels the download and frees the web view and bitmap.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.CommentsJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.ImageViewer;
import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ClearUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.Size;
import com.xd.sdk.utils.StringUtils;

public class PoserDetailItem extends DetailViewBaseView<PoserInfo> {

    /**
     * Set by onShowEntity and read by onLoadImages and showImage, so the entity must be shown
     * before images load.
     */
    private boolean isGif;

    /**
     * Kept so a repeated onLoadImages can redisplay without downloading again. Recycled in
     * onDestroy.
     */
    private Bitmap mDetailContentImage;
    private LoadingImageView ivDetailContentImageView;
    private ImageLoadTask mContentImageLoadTask;
    private LinearLayout imageWrap;
    private GifWebView gifView;
    private TextView txtTitle;
    private TextView txtDatetime;
    private TextView txtContent;

    public PoserDetailItem(Context context, int modelContentViewID) {
        super(context, modelContentViewID);
    }

    @Override
    public void onInitUI() {
        super.onInitUI();
        imageWrap = (LinearLayout) findViewById(R.id.model_content_image_wrap);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtDatetime = (TextView) findViewById(R.id.txt_datetime);
        txtContent = (TextView) findViewById(R.id.txt_content);
        ivDetailContentImageView = (LoadingImageView) findViewById(R.id.model_content_image);
        // Placeholder until a download finishes.
        ivDetailContentImageView.setImageResource(R.drawable.image_loading_preview_large);
    }

    @Override
    public void onSetTheme(Resources themeResources) {
        txtTitle.setTextColor(themeResources.getColor(R.color.model_title));
        txtDatetime.setTextColor(themeResources.getColor(R.color.model_datetime));
        txtContent.setTextColor(themeResources.getColor(R.color.model_content));
    }

    @Override
    public void onLoadImages(final PoserInfo entity) {
        // Without a thumbnail the image area is hidden and nothing is downloaded.
        if (entity.thumbnail != null && entity.thumbnail.length() != 0) {
            // A destroyed item, or one whose views were never looked up, loads nothing.
            if (mDestoryed || ivDetailContentImageView == null) {
                return;
            }

            // A bitmap from an earlier load is reused unless it has been recycled.
            if (mDetailContentImage != null && !mDetailContentImage.isRecycled()) {
                showImage(entity.thumbnail, mDetailContentImage);

            } else {
                ivDetailContentImageView.setImageResource(R.drawable.image_loading_preview_large);
                // The download URL is derived from the thumbnail using isGif. showImage receives
                // the original thumbnail string, not this URL.
                mContentImageLoadTask = new ImageLoadTask(
                        ImageUtil.autoGetLagreThumbnailImageUrl(entity.thumbnail, isGif), ivDetailContentImageView, false) {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        mDetailContentImage = bitmap;
                        showImage(entity.thumbnail, mDetailContentImage);
                    }

                    @Override
                    public void onLoading(final long len, final long loaded) {
                        // Posted to the handler so the view update runs on its thread. The null
                        // check covers a view cleared by onDestroy in the meantime.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ivDetailContentImageView != null) {
                                    // Fraction of bytes received. For example, 512 of 2048 gives
                                    // 0.25.
                                    ivDetailContentImageView.setLoaded((float) loaded / len);
                                }
                            }
                        });
                    }
                };
                mContentImageLoadTask.execute();
            }
        } else {
            imageWrap.setVisibility(GONE);
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void onShowEntity(PoserInfo entity) {
        // Decided here from the URL, before any image loads.
        isGif = ImageUtil.isGif(entity.thumbnail);
        // Without user info the date line keeps its previous text.
        if (entity.userInfo != null) {
            txtDatetime.setText(StringUtils.formatDate(entity.postDate) + " " + entity.userInfo.nickName + " 分享");
        }
        txtTitle.setText(entity.title);
        txtContent.setText(getEntity().content);
        if (entity.thumbnail == null || entity.thumbnail.length() == 0) {
            imageWrap.setVisibility(GONE);
        }
    }

    private void showImage(final String imageUrl, final Bitmap bitmap) {
        final Context context = getContext();
        // Late callbacks after onDestroy, or a null bitmap, stop here.
        if (imageUrl == null || mDestoryed || bitmap == null || ivDetailContentImageView == null) {
            return;
        }
        // Marks progress as complete before either branch runs.
        ivDetailContentImageView.setLoaded(1f);
        if (isGif) {
            // The GIF's display size is read from the URL. An empty size leaves the static image
            // view showing.
            final Size size = ImageUtil.getSize(imageUrl);
            if (!size.isEmpty()) {
                String imagePath = ImageManager.getInstance().getLoaclPath(imageUrl);
                // At most one web view is added, and only once the downloaded file exists in the
                // local cache.
                if (gifView == null && FileUtils.fileExist(imagePath)) {
                    imagePath = "file://" + imagePath;

                    if (context == null) {
                        return;
                    }

                    // If construction throws, gifView stays null and the check below returns,
                    // leaving the static image visible.
                    try {
                        gifView = new GifWebView(context);
                    } catch (Exception ex) {

                    }
                    if (gifView == null) {
                        return;
                    }
                    gifView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false lets the web view still handle the touch.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                ImageViewer.show(getContext(), "", imageUrl);
                            }
                            return false;
                        }
                    });
                    // Sized with the width and height read from the URL.
                    imageWrap.addView(gifView, new RelativeLayout.LayoutParams(size.width, size.height));
                    gifView.load(imagePath);
                }
                // The static view is hidden whenever the size is known, even when no web view was
                // added on this call.
                ivDetailContentImageView.setVisibility(View.GONE);
                ivDetailContentImageView.setImageBitmap(null);
            }
        } else {
            // Static images fade in, and a tap anywhere on the wrapper opens the full viewer.
            ivDetailContentImageView.setImageBitmap(bitmap);
            ivDetailContentImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            imageWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewer.show(getContext(), "", imageUrl);
                }
            });
        }
    }

    @Override
    public void saveEntity() {
        // Writes the current entity, including refreshed counts, to the local database.
        getDb().savePoserInfo(getEntity());
    }

    @Override
    public void onLoadEntityBaseInfo(PoserInfo entity) {
        getApi().getPoser(entity.id, new CustomModelHttpResponseHandler<PoserInfo>() {
            @Override
            public void onSuccess(PoserInfo response) {
                if (response != null) {
                    // The whole entity is replaced by the server copy, but only the counts are
                    // redisplayed. Title and content stay as first shown.
                    mEntity = response;
                    saveEntity();
                    showEntityBaseInfo();
                }
            }
        });
    }

    @Override
    public void onLoadComment(PoserInfo entity, Paging paging, CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {
        getApi().getPoserComments(entity.id, paging, requestListener);
    }

    @Override
    public API.DataType getEntityDataType() {
        return API.DataType.Poser;
    }

    @Override
    public void onSendComment(PoserInfo entity, String commentContent, CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
        // Posts the comment text for this poser. The reply is delivered to requestListener.
        getApi().postPoserComment(entity.id, commentContent, requestListener);
    }

    @Override
    public void onDestroy() {
        // Sets mDestoryed first so callbacks still in flight skip their work.
        super.onDestroy();
        if (mContentImageLoadTask != null) {
            mContentImageLoadTask.cancel();
            mContentImageLoadTask = null;
        }
        if (gifView != null) {
            gifView.destroy();
            gifView = null;
        }
        if (ivDetailContentImageView != null) {
            // Detached from the view before recycling, so the view never draws a recycled bitmap.
            ivDetailContentImageView.setImageBitmap(null);
            ivDetailContentImageView = null;
        }
        ClearUtils.recycle(mDetailContentImage);
        mDetailContentImage = null;
    }
}
