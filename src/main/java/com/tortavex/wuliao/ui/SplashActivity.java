/*
 * Shows a splash layout for two seconds, then opens either the guide screen, when the preferences
 * report a new version load, or the main screen, and closes itself one second later. Before
 * setting the layout it turns analytics debug mode off and starts an upgrade check. One channel id
 * swaps the splash image and hides the loading tips. The back key is consumed, so the user cannot
 * leave the splash early.
 */
package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.Upgrade;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.UIUtils;

public class SplashActivity extends BaseActivity{

	int		splashShowDelay	= 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        umengSdk();
        upgradeCheck();

        RelativeLayout main = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.splash_layout, null);
		setContentView(main);

		// Compares the manifest channel_id metadata ignoring case; any other channel keeps the
		// default image and tips.
		if (DeviceUtils.getMetaData("channel_id")
				.equalsIgnoreCase("xiaomi_")) {
			ImageView imageViewSplash = (ImageView) findViewById(R.id.imageViewSplash);
			imageViewSplash.setImageResource(R.drawable.splash_xm);

			findViewById(R.id.layout_loading_tips).setVisibility(View.GONE);
		}

		show();
	}
	

	/**
	 * 创建桌面快捷方式
	 */
	private void addShortcut(){

		// Adds the shortcut only when none with the app name exists, so repeated calls create no
		// duplicates.
		if (!UIUtils.hasShortcut(SplashActivity.this,SplashActivity.this.getString(R.string.app_name))) {
			UIUtils.addShortcut(SplashActivity.this,SplashActivity.this.getString(R.string.app_name),R.drawable.logo_v2,SplashActivity.class);
		}
	}

	/**
	 * 友盟SDK
	 */
	private void umengSdk(){
		MobclickAgent.setDebugMode(false);
	}

	private void show() {

		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The guide path calls exitDelay itself, because newVersionLoad, unlike startMain,
				// does not.
				if(getPreferences().isNewVersionLoad()){
					newVersionLoad();
					exitDelay();
				}else{
					startMain();
				}
			}
		}, splashShowDelay);
	}
	
	/**
	 * 启动主窗口
	 */
	private void startMain(){
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		UIUtils.activityTransitionAnim(this);
		exitDelay();
	}

	
	/**
	 * Calls exit() one second after the next activity was started.
	 */
	private void exitDelay() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				exit();
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes every back press while the splash is shown.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void upgradeCheck(){
		Upgrade.check();
	}
	
	/**
	 * 新版本俊介页面相关信息启动
	 */
	private void newVersionLoad(){
		
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		UIUtils.activityTransitionAnim(this);
	}
}
