/*
 * Supplies comment rows to a LinearList, which asks for one view per position. Every call inflates
 * a fresh row, with no recycling. Each row gets a selector background, the 1-based floor number,
 * the formatted date and the body. The nickname and portrait thumbnail are added only when the
 * comment has a user. The owner fills and clears the public datas list directly.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.CommentInfo;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.StringUtils;

import java.util.ArrayList;

public class CommentLinearListAdapter implements LinearList.LinearListAdapter
{
  public ArrayList<CommentInfo> datas = new ArrayList<CommentInfo>();

  private LayoutInflater        myInflater;

  public CommentLinearListAdapter(Context ctx)
  {
    super();
    this.myInflater = LayoutInflater.from(ctx);
  }

  @Override
  public int getCount()
  {
    return datas.size();
  }

  @Override
  public Object getItem( int position )
  {
    return datas.get(position);
  }

  @Override
  public View getView( int position )
  {
	// A new row is inflated per call, so the cost grows with the number of comments bound.
	View view = myInflater.inflate(R.layout.comments_list_item, null);
	view.setBackgroundResource(R.drawable.comment_list_item_selector);

    TextView tvUsername = (TextView) view.findViewById(R.id.comment_floor_username);
    TextView tvDate = (TextView) view.findViewById(R.id.comment_floor_date);
    TextView tvContent = (TextView) view.findViewById(R.id.comment_floor_content);
    TextView tvIndex = (TextView) view.findViewById(R.id.comment_floor_index);
    RoundCornerImageView ivUserImage = (RoundCornerImageView) view.findViewById(R.id.comment_floor_user_portrait);
    
    CommentInfo comment = (CommentInfo) getItem(position);

    // With no user, the name keeps its layout default and no portrait is requested.
    if( comment.userInfo != null )
    {
      tvUsername.setText(comment.userInfo.nickName);
      WuLiaoApplication.getImageManager().loadImage(ImageUtil.getThumbnailImageUrl(comment.userInfo.portrait, "s"),
    		  ivUserImage);
    }
    tvDate.setText(StringUtils.formatDate(comment.postDate));
    tvContent.setText(comment.body);
    // Floor numbers start at 1, so position 0 shows "1".
    tvIndex.setText(""+(position+1));

    return view;
  }

}
