/*
 * Detail view for one DisuoInfo entry. onShowEntity fills the date, author and text, and decides
 * from the thumbnail URL whether the image is a GIF. onLoadImages then reuses the cached bitmap or
 * fetches the large thumbnail through an ImageLoadTask, and showImage places the result either as
 * a GifWebView added to imageWrap or as a fading-in bitmap. isGif is written by onShowEntity and
 * read when the URL is built and again in showImage, so GIF handling depends on onShowEntity
 * having run first. Comments, base info and new comments go through getApi() keyed by entity id.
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
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.DetailDisuoActivity;
import com.tortavex.wuliao.ui.ImageViewer;
import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ClearUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.Size;
import com.xd.sdk.utils.StringUtils;

/**
 * 低俗详情
 */
public class DisuoDetailItem extends DetailViewBaseView<DisuoInfo> {

	/**
	 * Decoded large image kept so that a later onLoadImages call can show it again without
	 * downloading, unless it has been recycled; onDestroy recycles it.
	 */
	private Bitmap mDetailContentImage;
	public TextView tvDetailDate;
	public TextView tvDetailContent;
	public LoadingImageView ivDetailContentImageView;
	private LinearLayout imageWrap;
	/**
	 * Created at most once; while it is non-null, showImage does not add another GIF view to
	 * imageWrap.
	 */
	private GifWebView gifView;
	private boolean isGif;
	/**
	 * Held so onDestroy can cancel a download that is still running.
	 */
	private ImageLoadTask mContentImageLoadTask;

	public DisuoDetailItem(Context context, int modelContentViewID) {
		super(context, modelContentViewID);
	}

	@Override
	public API.DataType getEntityDataType() {
		return API.DataType.Disuo;
	}

	@Override
	public void onInitUI() {
		super.onInitUI();
		imageWrap = (LinearLayout) findViewById(R.id.model_content_image_wrap);
		tvDetailDate = (TextView) findViewById(R.id.disuo_detail_date);
		tvDetailContent = (TextView) findViewById(R.id.disuo_detail_content);
		ivDetailContentImageView = (LoadingImageView) findViewById(R.id.disuo_detail_image);
		// Placeholder stays until showImage replaces or hides it.
		ivDetailContentImageView
				.setImageResource(R.drawable.image_loading_preview_large);
	}

	@Override
	public void onSetTheme(Resources resources) {

		tvDetailDate.setTextColor(resources.getColor(R.color.model_datetime));
		tvDetailContent.setTextColor(resources.getColor(R.color.model_content));

	}

	@Override
	public void onLike(CountJsonDTO countJsonDTO) {
		super.onLike(countJsonDTO);
		// After the base class applies the new count, the updated entity is passed to
		// DetailDisuoActivity.upateInfos.
		DetailDisuoActivity.upateInfos(getEntity());
	}

	@Override
	public void onLoadImages(final DisuoInfo entity) {

		if (entity.thumbnail != null && entity.thumbnail.length() != 0) {
			// onDestroy nulls the image view, so a load requested after teardown stops here.
			if (mDestoryed || ivDetailContentImageView == null)
				return;

			if (mDetailContentImage != null && !mDetailContentImage.isRecycled()) {
				showImage(entity, mDetailContentImage);
			} else {
				ivDetailContentImageView
						.setImageResource(R.drawable.image_loading_preview_large);

				// The isGif flag set in onShowEntity selects which large-thumbnail URL is
				// requested.
				mContentImageLoadTask = new ImageLoadTask(ImageUtil.autoGetLagreThumbnailImageUrl(
						entity.thumbnail, isGif), ivDetailContentImageView,
						false) {
					@Override
					public void onLoaded(Bitmap bitmap) {
						mDetailContentImage = bitmap;
						showImage(entity, bitmap);
					}

					@Override
					public void onLoading(final long length, final long loaded) {
						// Progress is applied through runOnUiThread so the view is touched on the
						// UI thread; 250 of 1000 bytes loaded sets 0.25.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The view may have been nulled by onDestroy between posting and
								// running.
								if (ivDetailContentImageView != null) {
									ivDetailContentImageView
											.setLoaded((float) loaded / length);
								}
							}
						});
					}
				};
				mContentImageLoadTask.execute();
			}

		} else {
			// With no thumbnail the whole image area is hidden.
			imageWrap.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShowEntity(DisuoInfo entity) {
		isGif = ImageUtil.isGif(entity.thumbnail);
		// The date line is only written when author info is present, otherwise it keeps its
		// previous text.
		if (entity.userInfo != null) {
			tvDetailDate.setText(StringUtils.formatDate(entity.postDate) + " "
					+ entity.userInfo.nickName + " 分享");
		}
		tvDetailContent.setText(entity.content);
		if (entity.thumbnail == null || entity.thumbnail.length() == 0) {
			imageWrap.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示图片
	 * 
	 * @param entity
	 * @param bitmap
	 */
	private void showImage(DisuoInfo entity, Bitmap bitmap) {
		// Drops null entity or bitmap before the URL-based overload runs.
		if (entity != null && bitmap != null)
			showImage(entity.thumbnail, bitmap);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageUrl
	 * @param bitmap
	 */
	private void showImage(final String imageUrl, Bitmap bitmap) {
		Context context = getContext();
		if (imageUrl == null || mDestoryed || bitmap == null
				|| ivDetailContentImageView == null)
			return;
		// Marks progress as complete before either display branch.
		ivDetailContentImageView.setLoaded(1f);
		if (isGif) {
			Size size = ImageUtil.getSize(imageUrl);
			// A thumbnail URL that yields no size stops the GIF branch, leaving the bitmap view as
			// it is.
			if (size.isEmpty())
				return;

			String localPath = ImageManager.getInstance()
					.getLoaclPath(imageUrl);
			if (gifView == null && FileUtils.fileExist(localPath)) {
				localPath = "file://" + localPath;
				if (context == null)
					return;

				// A constructor exception is swallowed; gifView then stays null and the method
				// returns.
				try {
					gifView = new GifWebView(context);
				} catch (Exception e) {
				}

				if (gifView == null)
					return;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						size.width, size.height);
				imageWrap.addView(gifView, layoutParams);
				gifView.load(localPath);
				// 图片的手势
				gifView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						int action = event.getAction();
						// 手指离开屏幕时打开大图
						switch (action) {
						// Opens the viewer when the finger lifts; returning false leaves the event
						// unconsumed.
						case MotionEvent.ACTION_UP:
							ImageViewer.show(getContext(), "", imageUrl);
							break;
						}
						return false;
					}
				});
			}

			// In the GIF case the web view shows the image, so the bitmap view is hidden and
			// cleared.
			ivDetailContentImageView.setVisibility(View.GONE);
			ivDetailContentImageView.setImageBitmap(null);

		} else {
			ivDetailContentImageView.setImageBitmap(bitmap);
			ivDetailContentImageView.startAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in));
			// The click listener sits on the wrapper, so a tap anywhere in the image area opens
			// the viewer.
			imageWrap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ImageViewer.show(getContext(), "m", imageUrl);
				}
			});
		}
	}

	@Override
	public void onLoadComment(DisuoInfo entity, Paging paging,
			CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {
		getApi().getDisuopicComments(entity.id, paging, requestListener);
	}

	@Override
	public void onLoadEntityBaseInfo(DisuoInfo entity) {
		getApi().getDisoupicInfo(entity.id,
				new CustomModelHttpResponseHandler<DisuoInfo>() {
					@Override
					public void onSuccess(DisuoInfo response) {
						// A null response is ignored; otherwise the server copy replaces mEntity,
						// is written to the database, then redisplayed.
						if (response != null) {
							mEntity = response;
							saveEntity();
							showEntityBaseInfo();
						}
					}
				});
	}

	@Override
	public void onSendComment(DisuoInfo entity, String comment,
			CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		getApi().postDisuopicComment(entity.id, comment, requestListener);
	}

	@Override
	public void saveEntity() {
		saveEntity(getEntity());
	}

	public void saveEntity(DisuoInfo entity) {
		getDb().saveDisuoInfo(entity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task is cancelled and the view nulled before the bitmap is recycled, so the guards
		// in onLoadImages and showImage stop later use of it.
		if (mContentImageLoadTask != null) {
			mContentImageLoadTask.cancel();
			mContentImageLoadTask = null;
		}
		if (gifView != null) {
			gifView.destroy();
			gifView = null;
		}
		if (ivDetailContentImageView != null) {
			ivDetailContentImageView.setImageBitmap(null);
			ivDetailContentImageView = null;
		}
		if (mDetailContentImage != null) {
			ClearUtils.recycle(mDetailContentImage);
			mDetailContentImage = null;
		}
	}
}
