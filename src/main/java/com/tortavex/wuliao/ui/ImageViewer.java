/*
 * Full-screen viewer for one image URL. An ImageLoadTask downloads it while a progress view fills
 * up. Still images then go into a zoomable ImageViewTouch, and GIFs play in a GifWebView pointed
 * at the cached file. A bottom bar with zoom, save and back starts hidden, toggles on tap and
 * hides itself 5 seconds after it was last shown, using one shared Handler and Runnable. Zoom
 * buttons are disabled for GIFs. onDestroy cancels the download, removes pending hide callbacks
 * and recycles the bitmap for non-GIF images.
 */
package com.tortavex.wuliao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.ui.widget.GifWebView;
import com.tortavex.wuliao.ui.widget.LoadingImageView;
import com.tortavex.wuliao.ui.widget.imagezoom.ImageViewTouch;
import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ClearUtils;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.Size;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;

import java.io.IOException;

public class ImageViewer extends Activity {

	public static void show(Context context, String previewImagUrl,
			String imageUrl) {
		Intent data = new Intent();
		data.putExtra("preview_image_url", previewImagUrl);
		data.putExtra("image_url", imageUrl);
		UIUtils.show(context, ImageViewer.class, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void save() {
		if (mBitmap != null) {
			if (FileUtils.hasExternalStorage()) {
				// The name is img- plus StringUtils.shortText of the URL, and each branch below
				// appends its own extension.
				String savePath = AppConfig.PATH_IMAGE_SAVE + "img-"
						+ StringUtils.shortText(mImageUrl);
				// GIFs are saved by copying the cached download file, so the animation is kept. A
				// failed copy shows no message.
				if (isGif) {
					String loaclPath = ImageManager.getInstance().getLoaclPath(
							mImageUrl);
					savePath = savePath + ".gif";
					try {
						FileUtils.copy(loaclPath, savePath);
						UIUtils.showToast("保存图片成功:" + savePath);
					} catch (IOException e) {
					}

				} else {
					// Checked again because the bitmap may have been recycled.
					if (mBitmap != null && !mBitmap.isRecycled()) {
						savePath = savePath + ".png";
						ImageUtil.saveBitmap(mBitmap, savePath);
						UIUtils.showToast("保存图片成功:" + savePath);
					}
				}
			} else {
				UIUtils.showToast("无存储卡,无法保存");
			}
		}
	}

	private Bitmap mBitmap;

	@Override
	protected void onDestroy() {
		if (mImageLoadTask != null) {
			mImageLoadTask.cancel();
		}
		if (mAutoHideHandler != null) {
			mAutoHideHandler.removeCallbacks(mAutoHideRunnable);
			mAutoHideHandler = null;
			mAutoHideRunnable = null;
		}
		if (!isGif) {
			ClearUtils.recycle(mBitmap);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down, not auto-repeats, closes the viewer. false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
		}
		return false;
	}

	private String mImageUrl;
	private boolean isGif;

	private void initData() {
		mImageUrl = getIntent().getStringExtra("image_url");
		isGif = ImageUtil.isGif(mImageUrl);
		if (mImageUrl == null) {
			exit();
		} else {
			initUI();
		}
	}

	private void exit() {
		UIUtils.exit(this);
	}

	private LinearLayout mGifImageWrap;
	private LoadingImageView mLoadingImageView;
	private ImageViewTouch mImageZoomView;
	private View mImageControls;
	private boolean mLoaded = false;

	private void setZoomCotrolEnable() {
		mImageControls.findViewById(R.id.imageview_btn_zoom_out).setEnabled(
				!isGif);
		mImageControls.findViewById(R.id.imageview_btn_zoom_in).setEnabled(
				!isGif);
	}

	/**
	 * Tapping the image toggles the bar. A hidden bar is shown and set to hide after 5000 ms,
	 * while a visible bar hides at once with its pending hide cancelled.
	 */
	private void switchZoomControls() {
		if (mAutoHideHandler != null && mAutoHideRunnable != null
				&& mImageControls != null) {
			mAutoHideHandler.removeCallbacks(mAutoHideRunnable);

			if (mImageControls.getVisibility() != View.VISIBLE) {
				mImageControls.setVisibility(View.VISIBLE);
				mAutoHideHandler.postDelayed(mAutoHideRunnable, 5000);
			} else {
				mImageControls.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showZoomControls() {
		// Does nothing until the image has loaded. Each call restarts the 5000 ms timer, so
		// repeated zoom presses keep the bar up.
		if (mLoaded && mAutoHideHandler != null && mAutoHideRunnable != null
				&& mImageControls != null) {
			mAutoHideHandler.removeCallbacks(mAutoHideRunnable);
			mAutoHideHandler.postDelayed(mAutoHideRunnable, 5000);
			if (mImageControls.getVisibility() != View.VISIBLE) {
				mImageControls.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initUI() {
		FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(
				R.layout.image_viewer, null);
		mGifImageWrap = (LinearLayout) contentView
				.findViewById(R.id.gif_image_wrap);
		mLoadingImageView = (LoadingImageView) contentView
				.findViewById(R.id.image_viewer_image);
		mImageZoomView = new ImageViewTouch(this);
		mImageZoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchZoomControls();
			}
		});
		// Inserted at index 0 so it is drawn beneath the loading view and the control bar in the
		// FrameLayout.
		contentView.addView(mImageZoomView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mImageControls = contentView.findViewById(R.id.imageview_bottom_bar);
		initZoomControls();
		// The bar stays hidden until onLoaded calls showZoomControls.
		mImageControls.setVisibility(View.INVISIBLE);
		setContentView(contentView);
		loadImage();
	}

	private void initZoomControls() {
		setZoomCotrolEnable();
		mImageControls.findViewById(R.id.imageview_btn_zoom_out)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showZoomControls();
						mImageZoomView.zoomOut();
					}
				});
		mImageControls.findViewById(R.id.imageview_btn_zoom_in)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showZoomControls();
						mImageZoomView.zoomIn();
					}
				});
		mImageControls.findViewById(R.id.imageview_btn_save)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
					}
				});
		mImageControls.findViewById(R.id.imageview_btn_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit();
					}
				});
	}

	/**
	 * Every show and hide path uses this single pair. onDestroy nulls both, which turns later
	 * toggle and show calls into no-ops.
	 */
	private Handler mAutoHideHandler = new Handler();
	private Runnable mAutoHideRunnable = new Runnable() {
		@Override
		public void run() {
			mImageControls.setVisibility(View.INVISIBLE);
		}
	};

	private ImageLoadTask mImageLoadTask;

	private void loadImage() {

		mLoadingImageView.setImageResource(R.drawable.image_loading_preview_large);

		mImageLoadTask = new ImageLoadTask(mImageUrl, mLoadingImageView) {
			@Override
			public void onLoading(final long all, final long loaded) {
				// Progress is posted to the UI thread as loaded/all; for example, 512 of 2048
				// gives 0.25.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mLoadingImageView != null) {
							mLoadingImageView.setLoaded((float) loaded / all);
						}
					}
				});
			}
			@Override
			public void onLoaded(Bitmap bitmap) {
				// Set before showZoomControls below, which checks it.
				mLoaded = true;
				if (mLoadingImageView != null) {
					mLoadingImageView.setLoaded(1.0f);
					setImage(bitmap);
					setZoomCotrolEnable();
					showZoomControls();
					mLoadingImageView.setVisibility(View.GONE);
				}
			}
		};
		mImageLoadTask.execute();
	}

	private GifWebView gifView;

	private void showGif() {
		Size size = ImageUtil.getSize(mImageUrl);
		// When no size is found, no GIF view is added.
		if (!size.isEmpty()) {
			mLoadingImageView.setVisibility(View.GONE);
			mGifImageWrap.setVisibility(View.VISIBLE);
			String localPath = ImageManager.getInstance().getLoaclPath(
					mImageUrl);
			if (gifView == null && FileUtils.fileExist(localPath)) {
				gifView = new GifWebView(this);
				localPath = "file://" + localPath;
				mGifImageWrap.addView(gifView, new FrameLayout.LayoutParams(
						size.width, size.height));
				gifView.load(localPath);
			}
		}
	}

	private void setImage(Bitmap image) {
		// The previous bitmap is recycled before being replaced. GIFs also store their bitmap,
		// which lets save() pass its null check.
		ClearUtils.recycle(mBitmap);
		mBitmap = image;
		if (isGif) {
			showGif();
		} else {
			mImageZoomView.setImageBitmapReset(mBitmap, true);
		}
	}

}
