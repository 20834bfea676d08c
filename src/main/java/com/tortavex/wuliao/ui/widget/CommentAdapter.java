/*
 * Backs a ListView of comments. Rows are recycled through a ViewHost stored as each row's tag,
 * which caches the row's child views. Each getView call first resets the name and portrait, then
 * fills in the floor number, nickname, portrait thumbnail, formatted date and body. The public
 * datas list is read directly by getCount and getItem, and the adapter does not observe changes to
 * it.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.CommentInfo;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.StringUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	public ArrayList<CommentInfo> datas;
	private LayoutInflater myInflater;

	public CommentAdapter(Context ctx, ArrayList<CommentInfo> list) {
		// A null list becomes an empty list, so getCount returns 0 instead of throwing.
		datas = list == null ? new ArrayList<CommentInfo>() : list;
		this.myInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CommentInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHost viewHost;

		// Child views are looked up only on first inflation; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.comments_list_item_2, null);
			viewHost = new ViewHost(convertView);
			convertView.setTag(viewHost);
		} else {
			viewHost = (ViewHost) convertView.getTag();
		}

		// Reset first so a reused row drops the previous comment's name and portrait. Comments
		// without a user show no name, and without a user or portrait the default image.
		viewHost.username.setText("");
		viewHost.portrait.setImageResource(R.drawable.portrait);
		// Floor numbers are 1-based: position 0 shows "1", position 9 shows "10".
		viewHost.index.setText(("" + (position + 1)));

		CommentInfo comment = getItem(position);
		if (comment.userInfo != null) {
			viewHost.username.setText(comment.userInfo.nickName);
			if (comment.userInfo.portrait != null) {
				// Asks the image manager for the "s" thumbnail of the portrait URL. The default
				// image set above stays if nothing replaces it.
				WuLiaoApplication.getImageManager().loadImage(ImageUtil.getThumbnailImageUrl(comment.userInfo.portrait, "s"),
						viewHost.portrait);
			}
		}
		viewHost.date.setText(StringUtils.formatDate(comment.postDate));
		viewHost.content.setText(comment.body);

		return convertView;
	}

	/**
	 * Holds the five child views found once per inflated row, so a rebind needs no findViewById
	 * calls.
	 */
	public class ViewHost {
		ImageView portrait;
		TextView username;
		TextView date;
		TextView content;
		TextView index;

		public ViewHost(View convertView) {
			portrait = (ImageView) convertView
					.findViewById(R.id.comment_floor_user_portrait);
			username = (TextView) convertView
					.findViewById(R.id.comment_floor_username);
			date = (TextView) convertView.findViewById(R.id.comment_floor_date);
			content = (TextView) convertView
					.findViewById(R.id.comment_floor_content);
			index = (TextView) convertView.findViewById(R.id.comment_floor_index);
		}
	}
}
