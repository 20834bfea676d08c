/*
 * Asks the server whether an upgrade exists for the current client code and version. On a non-null
 * answer it shows a dialog whose upgrade button starts downloading the package URL.
 */
package com.tortavex.wuliao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.tortavex.wuliao.model.UpgradeInfo;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.xd.sdk.utils.URLUtils;

public class Upgrade {
	public static void check() {

		// AppConfig.init must already have run, or the client code and version sent here are
		// unset.
		WuLiaoApplication.getAPI().getUpgradeInfo(AppConfig.CLIENT_CODE,
				AppConfig.APP_VERSION_CODE,
				new CustomModelHttpResponseHandler<UpgradeInfo>() {

					@Override
					public void onSuccess(final UpgradeInfo response) {
						if (response != null) {
							showAlert(response);
						}
					}
				});
	}

	public static void showAlert(final UpgradeInfo upgradeInfo) {
		final Context context = WuLiaoApplication.getContext();
		// The tips string receives the upgrade name and the upgrade text as its two format
		// arguments.
		final String message = context.getString(R.string.upgrade_tips,
				upgradeInfo.name, upgradeInfo.upgrade);
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context)
					.setMessage(message)
					.setPositiveButton(R.string.upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startUpgrade(context, upgradeInfo);
								}
							})
					.setNeutralButton(R.string.later,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Later only closes the dialog; nothing is recorded, so the
									// next check can prompt again.
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			// The dialog is built on the application context rather than an activity, so its
			// window is given the system-alert type to be shown.
			alertDialog.getWindow()
					.setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alertDialog.show();

		} catch (Exception e) {
			// Any failure while building or showing the dialog is printed, and no dialog appears.
			e.printStackTrace();
		}

	}

	private static void startUpgrade(Context context, UpgradeInfo upgradeInfo) {
		URLUtils.download(context, upgradeInfo.url);
	}
}
