/*
 * Lists the third-party accounts from ThirdOAuthManager with their bind state and lets a logged-in
 * user switch each one. onCreate exits early when checkIsLogined fails; otherwise it builds the
 * list view. The data is loaded in onResume through bindList, so coming back from a bind flow
 * reloads the states. Tapping a bound entry calls the unbind API, and the array it returns
 * replaces Account's binds before the list reloads; tapping an unbound entry hands it to
 * ThirdOAuthManager.toBind.
 */
package com.tortavex.wuliao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavex.wuliao.Account;
import com.tortavex.wuliao.R;
import com.tortavex.wuliao.ThirdOAuth.ThirdOAuthManager;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.ThirdOAuthType;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.ui.widget.BaseActivity;

import java.util.List;

public class AccountThirdOAuthBindActivity extends BaseActivity {
	private ListView mListView;
	public List<ThirdOAuthType> mDatalist;
	public DataAdapter dataAdapter;
	public Handler handler;
	public Runnable update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkIsLogined(true)) {
			exit();
			return;
		}
		setTitleRightButtonVisibility(false);
		setTitleLeftButtonToBack();
		setTitle(R.string.share_title);
		View shareview = getLayoutInflater().inflate(R.layout.account_share,
				null);
		mListView = (ListView) shareview
				.findViewById(R.id.ui_wbsetting_listview);
		mListView.setDividerHeight(0);
		addContainerView(shareview,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		dataAdapter = new DataAdapter();

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int pos, long id) {
						ThirdOAuthType share = mDatalist.get(pos);
						if (share.isBind()) {
							removeBind(share);
						} else {
							ThirdOAuthManager.toBind(
									AccountThirdOAuthBindActivity.this, share);
						}
					}
				});
	}

	/**
	 * The overlay stays up until the server answers; on failure only the overlay is hidden and the
	 * list is left as it was.
	 */
	private void removeBind(ThirdOAuthType share) {
		showFullProgressLayout("正在解除绑定");
		getApi().removeThirdOAuthBind(share.appType,
				new CustomModelHttpResponseHandler<int[]>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
					@Override
					public void onFailure(ErrorInfo e) {
						hideFullProgressLayout();
					}

					@Override
					public void onSuccess(int[] response) {
						// The reply is stored as the complete new bind array before bindList runs,
						// so the rebuilt rows read the updated state.
						Account.setThirdOAuthBinds(response);
						bindList();
						hideFullProgressLayout();
						AccountThirdOAuthBindActivity.this.showToast("解除成功");
					}
				});
	}

	/**
	 * Setting the adapter again, rather than notifying it, makes the ListView rebuild every row
	 * from the newly fetched list.
	 */
	private void bindList() {
		mDatalist = ThirdOAuthManager.getAllThirdOAuthList();
		mListView.setAdapter(dataAdapter);
	}

	@Override
	protected void onResume() {
		// Runs on first launch too, so mDatalist is filled and the adapter attached before any row
		// is drawn or tapped.
		bindList();
		super.onResume();
	}

	public class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatalist.size();
		}

		@Override
		public ThirdOAuthType getItem(int pos) {
			return mDatalist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {

			ViewHolder mHolder = null;
			// Rows are recycled through the ViewHolder kept in the view tag, so each inflated row
			// looks up its views only once.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.account_share_item, null);
				mHolder = new ViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The background depends on position: top for the first row, bottom for the last,
			// middle for the rest; a single row matches pos 0 first and gets the top background.
			if (pos == 0) {
				convertView.setBackgroundResource(R.drawable.list_above_background);
			} else if (pos == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.list_below_background);
			} else {
				convertView.setBackgroundResource(R.drawable.list_mid_background);
			}

			ThirdOAuthType shareItem = getItem(pos);
			mHolder.bindStauts.setCompoundDrawablesWithIntrinsicBounds(
					shareItem.appIcon, 0, 0, 0);

			// The entry's icon is drawn at the left, and the label shows whether tapping the row
			// will unbind it or it is not yet bound.
			if (shareItem.isBind()) {
				mHolder.bindStauts.setText("解除绑定");
			} else {
				mHolder.bindStauts.setText("未绑定");
			}
			return convertView;
		}

		class ViewHolder {
			TextView bindStauts;

			public ViewHolder(View parentView) {
				bindStauts = (TextView) parentView
						.findViewById(R.id.tv_bind_status);
			}
		}
	}
}
