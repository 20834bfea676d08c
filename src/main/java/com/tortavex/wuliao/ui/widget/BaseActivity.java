/*
 * Base screen for the app's activities. onCreate inflates a shared frame that holds a title bar, a
 * full-screen progress overlay and a body container, and keeps references to each part. Subclasses
 * then fill the body and set up the title buttons through the helper methods. Those references
 * exist only after initBaseUI runs inside onCreate, so no title or container helper may be called
 * before super.onCreate. Progress changes and delayed work all go through one Handler. App-wide
 * services come from static getters on WuLiaoApplication.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.data.SQLiteDataProvider;
import com.tortavex.wuliao.data.SharedPreferencesProvider;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.UIUtils;

public abstract class BaseActivity
		extends Activity {

	/**
	 * Bound to the looper of the thread that constructs the activity. Every post from this class
	 * goes through it, so queued runnables run in the order they were posted.
	 */
	protected Handler mBaseHandler = new Handler();

	private LinearLayout mFullProgressLayout;
	private TextView mFullProgressTextView;

	private ImageButton mTitleLeftButton;
	private Button mTitleRightButton;

	protected FrameLayout mBaseUIView;
	protected TextView mTitleTextView;
	protected FrameLayout mTitleLayout;
	protected LinearLayout mContainerBody;

	protected RadioGroup mTitleRightToolLayout;
	protected RadioButton mTitleRightToolBtnLeft;
	protected RadioButton mTitleRightToolBtnRight;

	// 友盟
	protected boolean mobclickAgentDisable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		// Must come before the setTitle call below, because setTitle writes to mTitleTextView,
		// which stays null until initBaseUI looks it up.
		initBaseUI();
		// 默认title
		setTitle(R.string.app_title);
	}

	/**
	 * Inflates base_ui with no parent, so setContentView supplies the root's layout params, then
	 * looks up each shared view by id. setTheme needs mTitleTextView, so it has to stay after the
	 * lookups.
	 */
	private void initBaseUI() {
		mBaseUIView = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.base_ui, null);
		setContentView(mBaseUIView);

		mFullProgressLayout = (LinearLayout) findViewById(R.id.full_progress_layout);
		mFullProgressTextView = (TextView) findViewById(R.id.full_progress_Text);
		mTitleRightButton = (Button) findViewById(R.id.title_bar_right_button);
		mTitleLeftButton = (ImageButton) findViewById(R.id.title_bar_left_button);
		mTitleTextView = (TextView) findViewById(R.id.titleTextview);
		mTitleLayout = (FrameLayout) findViewById(R.id.titleLayout);
		mContainerBody = (LinearLayout) findViewById(R.id.containerBody);
		mTitleRightToolLayout = (RadioGroup) findViewById(R.id.titleRightToolLayout);
		mTitleRightToolBtnLeft = (RadioButton) findViewById(R.id.titleRightToolBtnLeft);
		mTitleRightToolBtnRight = (RadioButton) findViewById(R.id.titleRightToolBtnRight);
		setTheme(getThemeResources());
	}
	
	/**
	 * The last overlay added by showGuid. The click handler reads this field when tapped, not the
	 * view the handler was attached to.
	 */
	private View guidView;
    /**
     * 启用GUID
     * 
     * @param name
     * @param resID
     */
    public void showGuid(final String name, int resID) {
        // Inflates and shows the overlay only while preferences report this guide name as unseen.
        // Once a tap has marked it, later calls do nothing.
        if (getPreferences().isGuidShowed(name) == false) {
            showGuid(name, getLayoutInflater().inflate(resID, null));
        }
    }

    /**
     * 启用GUID
     * 
     * @param name
     * @param view
     */
    public void showGuid(final String name, View view) {
        // Adds the overlay over the whole base frame without checking preferences; only the
        // resource overload applies the once-only rule. A tap records the name as shown and sets
        // the overlay to GONE, but it stays attached.
        guidView = view;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mBaseUIView.addView(guidView, layoutParams);
        guidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreferences().setGuidShowed(name);
                if (guidView != null) {
                    guidView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    
	/**
	 * Always queues the runnable, even when already on the handler's thread, so it runs after the
	 * work already posted.
	 */
	protected void handlerRun(Runnable runnable) {
		mBaseHandler.post(runnable);
	}

	protected void delayedRun(Runnable runnable, long delayMillis) {
		mBaseHandler.postDelayed(runnable, delayMillis);
	}

	protected void showFullProgressLayout() {
		showFullProgressLayout(R.string.base_ui_full_progress_text);
	}

	protected void delayedLoad(Runnable runnable) {
		// The overlay show is posted before this delayed task, so it is applied first.
		delayedLoad(runnable, 50);// delayMillis
	}

	/**
	 * Shows the overlay, then after delayMillis runs the work on mBaseHandler's thread and posts
	 * the hide. Long work blocks that thread while the overlay is up. If runnable throws,
	 * hideFullProgressLayout is never reached and the overlay stays visible.
	 */
	protected void delayedLoad(final Runnable runnable, long delayMillis) {
		showFullProgressLayout();
		delayedRun(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				hideFullProgressLayout();
			}
		}, delayMillis);
	}

	protected void showFullProgressLayout(int textResId) {
		showFullProgressLayout(getString(textResId));
	}

	/**
	 * Posts to the handler instead of touching the views directly, so it can be called from any
	 * thread.
	 */
	protected void showFullProgressLayout(final String text) {
		mBaseHandler.post(new Runnable() {
			@Override
			public void run() {
				mFullProgressLayout.setVisibility(View.VISIBLE);
				mFullProgressTextView.setText(text);
			}
		});
	}

	protected void hideFullProgressLayout() {
		mBaseHandler.post(new Runnable() {
			@Override
			public void run() {
				mFullProgressLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	protected void setTitleLeftButtonVisibility(boolean show) {
		mTitleLeftButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Unlike the boolean overload, this one always makes the button visible and replaces its click
	 * listener.
	 */
	protected void setTitleLeftButtonVisibility(View.OnClickListener onClickListener) {
		mTitleLeftButton.setVisibility(View.VISIBLE);
		mTitleLeftButton.setOnClickListener(onClickListener);
	}

	protected void setTitleRightButtonVisibility(boolean show) {
		mTitleRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Replaces the background, label and listener and forces the button visible. The two-argument
	 * version below keeps the current background.
	 */
	protected void setTitleRightButton(int backgroundResID, String btnText,
			View.OnClickListener onClickListener) {
		mTitleRightButton.setBackgroundResource(backgroundResID);
		mTitleRightButton.setText(btnText);
		mTitleRightButton.setVisibility(View.VISIBLE);
		mTitleRightButton.setOnClickListener(onClickListener);
	}

	protected void setTitleRightButton(String btnText,
			View.OnClickListener onClickListener) {
		mTitleRightButton.setText(btnText);
		mTitleRightButton.setVisibility(View.VISIBLE);
		mTitleRightButton.setOnClickListener(onClickListener);
	}

	protected void setTitleRightToolButtonsVisibility(boolean show) {
		mTitleRightToolLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * clearCheck leaves neither radio button checked, so neither arrow shows as selected.
	 */
	protected void setToolButtonsCheckedDisable() {
		mTitleRightToolLayout.clearCheck();
	}

	/**
	 * Makes the left button a back button that calls exit(). The overload below only swaps the
	 * icon and listener and leaves visibility unchanged.
	 */
	protected void setTitleLeftButtonToBack() {
		mTitleLeftButton.setImageResource(R.drawable.btn_back);
		mTitleLeftButton.setVisibility(View.VISIBLE);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	protected void setTitleLeftButtonToBack(View.OnClickListener onClickListener) {
		mTitleLeftButton.setImageResource(R.drawable.btn_back);
		mTitleLeftButton.setOnClickListener(onClickListener);
	}

	public View getContainerView() {
		return mContainerBody;
	}

	/**
	 * The default params fill the container in both directions. Passing null params to the
	 * two-argument forms falls back to addView without params.
	 */
	public void addContainerView(int layoutResID) {
		addContainerView(layoutResID,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void addContainerView(int layoutResID, ViewGroup.LayoutParams params) {
		View containerView = getLayoutInflater().inflate(layoutResID, null);
		addContainerView(containerView, params);
	}

	public void addContainerView(View view)
	{
		addContainerView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void addContainerView(View view, ViewGroup.LayoutParams params) {
		if (params == null) {
			mContainerBody.addView(view);
		} else {
			mContainerBody.addView(view, params);
		}
	}

	protected void setTitleToolLeftBtnToPrve(View.OnClickListener onClickListener) {
		setTitleToolBtnsAction(mTitleRightToolBtnLeft,
				R.drawable.title_bar_arrow_left, onClickListener);
		setToolButtonsCheckedDisable();
	}

	protected void setTitleToolRightBtnToNext(View.OnClickListener onClickListener) {
		setTitleToolBtnsAction(mTitleRightToolBtnRight,
				R.drawable.title_bar_arrow_right, onClickListener);
		setToolButtonsCheckedDisable();
	}

	/**
	 * Replaces the button text with an arrow drawable and centres it with padding. The padding is
	 * half of what remains after subtracting the drawable's minimum width from the
	 * titlebar_right_tool_btn_width dimension. For example, a 120 px button with a 40 px arrow
	 * gets (120 - 40) / 2 = 40 px.
	 */
	private void setTitleToolBtnsAction(Button view, int drawableID,
			View.OnClickListener onClickListener) {
		//获取资源
		Drawable drawable = getResources().getDrawable(drawableID);
		//调整大小(如果requestLayout不会被调用的话）
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		//隐藏文字
		view.setText(null);
		// getDimension returns pixels as a float; the cast truncates the fraction.
		int w = (int) getResources().getDimension(
				R.dimen.titlebar_right_tool_btn_width);
		w = (w - drawable.getMinimumWidth()) / 2;
		// Identity comparison: only the mTitleRightToolBtnLeft instance gets left padding and a
		// start drawable; any other button gets right padding and an end drawable.
		if (view == mTitleRightToolBtnLeft) {
			view.setPadding(w, 0, 0, 0);
			view.setCompoundDrawables(drawable, null, null, null);
		} else {
			view.setPadding(0, 0, w, 0);
			view.setCompoundDrawables(null, null, drawable, null);
		}
		view.setOnClickListener(onClickListener);
	}

	protected void setTitleToolLeftBtnOnClickListener(
			View.OnClickListener onClickListener) {
		mTitleRightToolBtnLeft.setOnClickListener(onClickListener);
	}

	protected void setTitleToolRightBtnOnClickListener(
			View.OnClickListener onClickListener) {
		mTitleRightToolBtnRight.setOnClickListener(onClickListener);
	}

	public void titleHide() {
		mTitleLayout.setVisibility(View.GONE);
	}

	/**
	 * Overrides the Activity version so the text goes into the custom title bar; it only works
	 * after initBaseUI.
	 */
	@Override
	public void setTitle(int title) {
		mTitleTextView.setText(title);
	}

	/**
	 * A String argument picks this overload rather than Activity.setTitle(CharSequence), so it
	 * also writes to the custom title bar.
	 */
	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setBackgroundColor(int color) {
		mBaseUIView.setBackgroundColor(color);
	}

	/**
	 * These getters forward to WuLiaoApplication's static accessors; nothing is cached in the
	 * activity.
	 */
	public SQLiteDataProvider getDb() {
		return WuLiaoApplication.getDatabase();
	}

	public API getApi() {
		return WuLiaoApplication.getAPI();
	}

	public SharedPreferencesProvider getPreferences() {
		return WuLiaoApplication.getSharedPreferences();
	}
	
	public ImageManager getImageManager() {
		return WuLiaoApplication.getImageManager();
	}
	
	public Resources getThemeResources() {
		return WuLiaoApplication.getThemeResources();
	}

	protected void showToast(int messageId) {
		showToast(getString(messageId));
	}

	/**
	 * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
	 * Null or empty messages are dropped without a toast.
	 */
	protected void showToast(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((message != null) && (message.length() != 0)) {
					UIUtils.showToast(message);
				}
			}
		});
	}

	public void onTabSelected() {
	}

	/**
	 * Returns the API's login state as is. When not logged in and ifNotToLogin is true, it also
	 * opens AccountLoginActivity, and the caller still receives false.
	 */
	public boolean checkIsLogined(boolean ifNotToLogin) {
		boolean islogined = getApi().isLogined();
		if (!islogined) {
			if(ifNotToLogin)
			{
				UIUtils.show(BaseActivity.this, AccountLoginActivity.class);
			}
		}
		return islogined;
	}

	/**
	 * An overload taking Resources, not Activity.setTheme(int). It only recolours the title text
	 * with ui_title from the given resources.
	 */
	public void setTheme(Resources themeResources) {
		mTitleTextView.setTextColor(themeResources.getColor(R.color.ui_title));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both onResume and onPause check the same flag, so the MobclickAgent resume and pause
		// calls stay paired.
		if (!mobclickAgentDisable) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mobclickAgentDisable) {
			MobclickAgent.onPause(this);
		}
	}

	protected void exit() {
		UIUtils.exit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event of a press calls exit(); auto-repeat events are ignored. The
		// method returns false for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exit();
		}
		return false;
	}


}
