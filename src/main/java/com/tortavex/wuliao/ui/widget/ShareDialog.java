/*
 * Shows a list dialog of sharing targets for a piece of data, identified by a data type and an id.
 * The static show sends a user without a local account to the login screen; otherwise it opens the
 * dialog over all third-party types. Each row shows the type's icon and name, and types not yet
 * bound are greyed with a suffix. Tapping a bound type calls the share API with the caller's
 * listener; tapping an unbound one starts binding instead.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.ThirdOAuth.ThirdOAuthManager;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.AccountInfo;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.ThirdOAuthType;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

public class ShareDialog extends AlertDialog.Builder {

    private Context ctx;

    public static void show(final Context context, final API.DataType dataType, final long dataID,
            final CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
        AccountInfo accountInfo = Account.getLocalAccountInfo();
        // With no account the login activity opens instead; the dialog is not shown and the
        // listener is never called.
        if (accountInfo == null) {
            UIUtils.show(context, AccountLoginActivity.class);
        } else {
            ArrayList<ThirdOAuthType> shareArr = ThirdOAuthManager.getAllThirdOAuthList();
            new ShareDialog(context, shareArr, dataType, dataID, requestListener).show();
        }
    }

    public ShareDialog(Context context, final ArrayList<ThirdOAuthType> shareTypes, final API.DataType dataType, final long dataID,
            final CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
        super(context);
        ctx = context;
        setTitle("分享到");
        ListAdapter adapter = new ArrayAdapter<ThirdOAuthType>(ctx, android.R.layout.select_dialog_item,
                android.R.id.text1, shareTypes) {
            // The rows' own text colours, taken from the first row before any is greyed.
            private ColorStateList mTextColors;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // Captured on the first row before any row is greyed. Rows are reused through
                // convertView, so a greyed row reused for a bound type needs these colours put
                // back.
                if (mTextColors == null) {
                    mTextColors = tv.getTextColors();
                }
                ThirdOAuthType shareItem = shareTypes.get(position);
                tv.setCompoundDrawablesWithIntrinsicBounds(shareItem.appIcon, 0, 0, 0);
                tv.setCompoundDrawablePadding(ScreenScal.dip2px(5));
                if (shareItem.isBind()) {
                    tv.setText(shareItem.appName);
                    tv.setTextColor(mTextColors);
                } else {
                    tv.setText(shareItem.appName + "[未绑定]");
                    tv.setTextColor(Color.GRAY);
                }
                return v;
            }

        };
        setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click index refers to the same list the adapter draws, so it picks the type
                // whose row was tapped.
                ThirdOAuthType thirdOAuthType = shareTypes.get(which);
                if (thirdOAuthType.isBind()) {
                    // The type's appType selects the target service; the API reports its result
                    // through requestListener.
                    WuLiaoApplication.getAPI().share(dataType, dataID, thirdOAuthType.appType, requestListener);
                } else {
                    ThirdOAuthManager.toBind(ctx, thirdOAuthType);
                }
            }
        });
    }
}
