/*
 * Base detail view for an entity. It puts a caller-given content layout into a CustomScrollView
 * above the bottom toolbar and fills that layout's comment section from a CommentsJsonDTO.
 * initCustomContentView adds the scroll view hidden at the back. onInitUI then inflates the
 * content into it, wires the comment list adapter and the comment hint, and makes it visible, so
 * onInitUI needs the scroll view to exist first. Likes go through the API, with results passed to
 * diggSucceed. Most other entity hooks have empty bodies here.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.BaseInfo;
import com.tortavex.wuliao.model.CommentsJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.CommentActivity;

import java.util.Arrays;

public class DetailViewBaseView<T extends BaseInfo> extends ModelDetailItem<T>
{
  protected int                        mModelContentViewID;

  protected View                       mModelContentView;

  private CustomScrollView             mCustomScrollView;

  private View                         mHasCommentView;

  private View                         mNoCommentView;

  private LinearList                mCommentListView;

  private CommentLinearListAdapter mCommentAdapter;

  public DetailViewBaseView(Context context,
      int contentViewID)
  {
    super(context,contentViewID);
    mModelContentViewID = contentViewID;	
  }

  @Override
  public void initCustomContentView()
  {
    mCustomScrollView = new CustomScrollView(getContext());
    // Stays hidden until onInitUI has added the content.
    mCustomScrollView.setVisibility(View.INVISIBLE);
    mCustomScrollView.setFillViewport(true);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    lp.addRule(RelativeLayout.ABOVE, R.id.view_bottom_tool_bar);
    // Index 0 places the scroll view beneath the existing children, such as the bottom toolbar.
    addView(mCustomScrollView, 0, lp);
  }

  @Override
  public void onInitUI()
  {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    mModelContentView = inflater.inflate(mModelContentViewID, null);

    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.FILL_PARENT);
    mCustomScrollView.addView(mModelContentView, lp);

    mCommentListView = (LinearList) mModelContentView.findViewById(R.id.comments_list);
    mCommentAdapter = new CommentLinearListAdapter(getContext());
    mCommentListView.setAdapter(mCommentAdapter);
    mNoCommentView = mModelContentView.findViewById(R.id.tv_comment_no);
    mHasCommentView = mModelContentView.findViewById(R.id.ll_comment_has);

    View hint = mModelContentView.findViewById(R.id.ll_comment_hint);
    hint.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick( View v )
        {
          openComment();
        }
      });

    mCustomScrollView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Keeps the content at least as tall as the space above the toolbar, so a short page still
    // fills the screen. getHeight here is the size from the last layout pass.
    mModelContentView.setMinimumHeight(this.getHeight()
        - mModelViewBottomToolBar.getHeight());
  }

  @Override
  public void onDestroy()
  {
    if (mCommentAdapter != null)
    {
      // Clearing and dropping the adapter makes any later showComments call return early.
      mCommentAdapter.datas.clear();
      mCommentAdapter = null;
    }
    mCommentListView = null;
  }

  @Override
  public void onLoadComment( T entity, Paging paging,
      CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener )
  {
  }

  @Override
  public void showComments( CommentsJsonDTO commentInfos )
  {
    // Results arriving after destruction are ignored.
    if(mDestoryed) return;
    if (mCommentAdapter == null || mCommentAdapter.datas == null) return;
    
    if ( commentInfos != null
        && commentInfos.comments != null 
        && commentInfos.comments.length > 0)
    {
      mHasCommentView.setVisibility(View.VISIBLE);
      mNoCommentView.setVisibility(View.GONE);
      // Replaces the list rather than appending, then bindList rebuilds the rows.
      mCommentAdapter.datas.clear();
      mCommentAdapter.datas.addAll(Arrays.asList(commentInfos.comments));
      mCommentListView.bindList();

      // A page holding at least CommentCount comments shows a "more" link that opens the full list
      // in CommentActivity.
      if (commentInfos.comments.length >= CommentCount)
      {
        View view = findViewById(R.id.tv_comment_more);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick( View v )
          {
        	CommentActivity.show(getContext(), getEntityDataType(), mEntity);
          }
        });
      }
    }
    else
    {
      // Tapping the no-comments placeholder opens the comment form, the same action as the hint.
      mNoCommentView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick( View v )
          {
            openComment();
          }
        });

      mNoCommentView.setVisibility(View.VISIBLE);
      mHasCommentView.setVisibility(View.GONE);
    }
  }

  public void setGestureDetector( GestureDetector gestureDetector )
  {
    mCustomScrollView.setGestureDetector(gestureDetector);
  }

  @Override
  protected void diggEntity()
  {
    // Sends a like with value 1. This handler mode shows failures as a toast, and success hands
    // the counts to diggSucceed.
    WuLiaoApplication.getAPI().like(mEntity.id, 1, getEntityDataType(), new CustomModelHttpResponseHandler<CountJsonDTO>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {

		@Override
		public void onSuccess(CountJsonDTO response) {
			diggSucceed(response);
		}
	});
  }

  @Override
  public void onShowEntity( T enity )
  {
   
  }

  @Override
  public void saveEntity()
  {
    return;
  }

  @Override
  public API.DataType getEntityDataType()
  {
    // Returns no type here; diggEntity and the "more" link pass this value on to the API and
    // CommentActivity.
    return null;
  }

  @Override
  public void onLoadImages( T entity )
  {
    
  }

  @Override
  public void onSetTheme( Resources resources )
  {

  }

  @Override
  public void onSendComment( T author, String comment,
      CustomModelHttpResponseHandler<CountJsonDTO> requestListener )
  {

  }

  @Override
  public void onLoadEntityBaseInfo( T entity )
  {

  }
}
