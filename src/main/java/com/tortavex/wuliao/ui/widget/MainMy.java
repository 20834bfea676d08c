/*
 * The account page: after a login check it shows nickname, email, gender icon and portrait, with
 * actions to edit the profile, bind third-party accounts, change the password, log out and clear
 * the image cache. It calls init in its constructor. It rechecks login on every page selection and
 * resume, opening the login screen for a result when there is none. Results from login or edit
 * refill the views. isInitData together with mInitToken limits filling to once per login token.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.AppConfig;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.AccountInfo;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.Token;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.AccountChangePwdActivity;
import com.tortavex.wuliao.ui.AccountEditActivity;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.tortavex.wuliao.ui.AccountThirdOAuthBindActivity;
import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.utils.FileUtils;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.io.File;

public class MainMy extends MainBaseView {
	
	private View mLayoutView;
	private RoundCornerImageView mIvPortrait;
	private TextView mTvNickname;
	private TextView mTvEMailText;
	private ImageView mIvGental;
	private Button mBtnEdit;
	
	private boolean isInitData;
	// The login whose details the page shows.
	private Token mInitToken;
	private int portraitWH;

	public MainMy(MainViewHostHandler mainViewHostHandler) {
		super(mainViewHostHandler);
		// Building at once means mLayoutView exists before onPageSelected or onResume reach
		// initUI.
		init();
	}

	@Override
	protected void load() {
		setTitleLayoutVisiable(View.GONE);
		final Context context = getContext();
		mLayoutView = LayoutInflater.from(getContext()).inflate(
				R.layout.account_manager, null);
		// Kept invisible until initUI confirms a login.
		mLayoutView.setVisibility(View.INVISIBLE);
		addView(mLayoutView);
		mBtnEdit = (Button) mLayoutView.findViewById(R.id.btn_edit);
		mBtnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, AccountEditActivity.class);
				// Request code 2. onActivityResult treats any RESULT_OK the same way and refills
				// the views.
				UIUtils.startActivityForResult(mainViewHostHandler.getActivity(), intent, 2);
			}
		});
		mTvNickname = (TextView) mLayoutView.findViewById(R.id.tv_nickname);
		mTvEMailText = (TextView) mLayoutView
				.findViewById(R.id.tv_account_email);
		mIvGental = (ImageView) mLayoutView.findViewById(R.id.iv_gental);
		mIvPortrait = (RoundCornerImageView) mLayoutView
				.findViewById(R.id.iv_portrait);
		
		mLayoutView.findViewById(R.id.rl_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIUtils.show(context,
								AccountThirdOAuthBindActivity.class);
					}
				});
		mLayoutView.findViewById(R.id.rl_pwd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIUtils.show(context, AccountChangePwdActivity.class);
					}
				});
		mLayoutView.findViewById(R.id.rl_logout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logout();
					}
				});
		mLayoutView.findViewById(R.id.rl_clear_cache).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainViewHostHandler.showFullProgress("正在删除图片缓存...");
						clearImageCache();
					}
				});
		// Portrait load size, 120 dp converted to pixels.
		portraitWH = ScreenScal.dip2px(120);
	}

	private void clearImageCache() {
		// File deletion runs off the UI thread, and post returns to the UI thread to hide the
		// progress and show the toast.
		new Thread() {
			@Override
			public void run() {
				File imageCacheDir = new File(AppConfig.PATH_DATA_IMAGE_CACHE);
				FileUtils.clearDir(imageCacheDir);
				getImageManager().clearCache();
				post(new Runnable() {
					@Override
					public void run() {
						mainViewHostHandler.hideFullProgress();
						UIUtils.showToast("图片缓存删除成功");
					}
				});
			}

		}.start();
	}

	private void logout() {
		// The server is told only when local account info exists, and its reply is ignored. The
		// local token is removed either way.
		AccountInfo accountInfo = Account.getLocalAccountInfo();
		if (accountInfo != null) {
			// 通知服务器
			getApi().logout(accountInfo.userID, accountInfo.email,
					new CustomModelHttpResponseHandler<Boolean>() {
						@Override
						public void onSuccess(Boolean response) {
						
						}

						@Override
						public void onFailure(ErrorInfo err) {
							
						}
					});
		}
		Account.removeToken();
		// Cleared so that the next login fills the page with that account's details.
		isInitData = false;
		// Leaves the account page for page 0 and hides the details.
		mainViewHostHandler.selectePageFast(0);
		mLayoutView.setVisibility(View.INVISIBLE);
		UIUtils.showToast("当前账号已退出");
	}
	
	@Override
	public void onPageSelected() {
		initUI();
	}
	
	private boolean checkIsLogin(){
		if (!Account.isLogin()) {
			startToLogin();
			return false;
		}
		return true;
	}
	
	private void initUI(){
		mLayoutView.setVisibility(View.INVISIBLE);
		if(checkIsLogin()){
			mLayoutView.setVisibility(View.VISIBLE);
			initData();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		initUI();
	}
	
	private void startToLogin(){
		isInitData = false;
		Intent intent = new Intent(getContext(),AccountLoginActivity.class);
		UIUtils.startActivityForResult(mainViewHostHandler.getActivity(), intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any OK result, from login or edit, forces a refill. A cancelled login leaves the user
		// signed out, so the page returns to page 0.
		if(resultCode == Activity.RESULT_OK){
			isInitData = false;
			initData();
			
			super.onActivityResult(requestCode, resultCode, data);
		}else if(!Account.isLogin()){
			mainViewHostHandler.selectePageFast(0);
			isInitData = false;
		}
		
	}
	
	private void initData() {
		// Fills the views once per login. The flag is reset by startToLogin, onActivityResult and
		// logout; a new login after a session expiry fills them again.
		if(!isInitData || mInitToken != Account.getLocalToken()){
			isInitData = true;
			mInitToken = Account.getLocalToken();
			AccountInfo accountInfo = Account.getLocalAccountInfo();
			// With no stored account info the views stay as they are and the login screen opens.
			// isInitData is already true here, but startToLogin clears it.
			if (accountInfo == null) {
				startToLogin();
				return;
			}
			L.e("initData:"+accountInfo.gender);
			mTvNickname.setText(accountInfo.nickName);
			mTvEMailText.setText(accountInfo.email);
			// Gender 1 shows the male icon, any other positive value shows the female icon, and 0
			// or below hides the icon.
			if (accountInfo.gender > 0) {
				int id = 0;
				if (accountInfo.gender == 1) {
					id = R.drawable.ic_male;
				} else {
					id = R.drawable.ic_female;
				}
				mIvGental.setImageResource(id);
				mIvGental.setVisibility(View.VISIBLE);
				
			} else {
				mIvGental.setVisibility(View.INVISIBLE);
			}
			// Only a non-empty portrait path is loaded, as its "m" thumbnail sized to portraitWH.
			// Otherwise the previous image stays.
			if (accountInfo.portrait != null && accountInfo.portrait.length() > 0) {
				getImageManager().loadImage(new ImageLoadTask(ImageUtil.getThumbnailImageUrl(accountInfo.portrait,"m"), mIvPortrait).setSizeTo(portraitWH));
			}
		}
	}
}
