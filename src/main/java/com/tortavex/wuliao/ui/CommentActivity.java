/*
 * Lists comments on an app, Disuo or Poser entity and lets a logged-in user add one. show() stores
 * the data type and entity in static fields before starting the activity; onCreate reads them and
 * onDestroy clears them. bind() loads the first page of 25 behind a full-screen progress layer.
 * loadMore() fetches the page after the last loaded comment's cid. Both pass their results to
 * appendData(). Posting a comment through the dialog also triggers loadMore().
 */
package com.tortavex.wuliao.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.model.CommentInfo;
import com.tortavex.wuliao.model.CommentsJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.DisuoInfo;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.JonAppInfo;
import com.tortavex.wuliao.model.PoserInfo;
import com.tortavex.wuliao.network.API.DataType;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.tortavex.wuliao.ui.widget.CommentAdapter;
import com.tortavex.wuliao.ui.widget.CommentDialog;
import com.tortavex.wuliao.ui.widget.MoreListView;
import com.xd.sdk.utils.UIUtils;

import java.util.Arrays;

public class CommentActivity extends BaseActivity
{
    /**
     * Static so show() can hand the type to the activity instance it starts; every instance shares
     * it.
     */
    private static DataType mDataType;
    private MoreListView mCommentListView;
    private CommentAdapter mCommentAdapter;
    /**
     * Set by bind() from the entity, then reused by loadMore() and the comment dialog.
     */
    private long mEntityID;

    private static Object mEntity;

    public static void show(Context context, DataType dataType, Object entity)
    {
        mDataType = dataType;
        mEntity = entity;
        UIUtils.show(context, CommentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleLeftButtonToBack();
        setTitleRightButtonVisibility(false);
        setTitle("评论");
        addContainerView(R.layout.comment_ui);
        init();

    }

    private void init()
    {
        View container = getContainerView();

        container.findViewById(R.id.tv_comment_hint).setOnClickListener(
                new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Only a logged-in user can open the comment dialog.
                        if (checkIsLogined(true))
                        {
                            CommentDialog.show(CommentActivity.this,
                                    mEntityID, mDataType,
                                    new CustomModelHttpResponseHandler<CountJsonDTO>()
                                    {
                                        @Override
                                        public void onSuccess(CountJsonDTO response)
                                        {
                                            // After a successful post, the list fetches the page
                                            // after the last loaded comment.
                                            loadMore();
                                        }
                                    });
                        }
                    }
                });

        mCommentListView = (MoreListView) container
                .findViewById(R.id.lv_comment_list);
        // Each more-load is ended through endMoreLoad(), either in appendData() or in the
        // load-more failure handler.
        mCommentListView.setAutoMoreLoad(true);
        mCommentListView.setMoreLoadHandler(new MoreListView.MoreLoadHandle()
        {
            @Override
            public void onMoreLoad()
            {
                loadMore();
            }
        });
        // The adapter starts with no data; only appendData() fills datas.
        mCommentAdapter = new CommentAdapter(this, null);
        mCommentListView.setAdapter(mCommentAdapter);
        bind();
    }

    /**
     * 绑定实体
     */
    private void bind()
    {
        // A null entity, for example when the activity was started without show(), closes the
        // screen before any request is sent.
        if (mEntity == null)
        {
            exit();
            return;
        }
        showFullProgressLayout();

        Paging paging = new Paging();
        // Pages hold 25 comments, in bind() and in loadMore() alike.
        paging.setCount(25);

        CustomModelHttpResponseHandler<CommentsJsonDTO> commentInfoRequestListener = new CustomModelHttpResponseHandler<CommentsJsonDTO>()
        {
            @Override
            public void onSuccess(CommentsJsonDTO response)
            {
                appendData(response);
            }

            @Override
            public void onFinish()
            {
                // The progress layer is hidden in onFinish; this handler defines no onFailure of
                // its own.
                hideFullProgressLayout();
            }
        };

        // The DataType decides which class the entity is cast to and which API call is made. An
        // entity of another class throws ClassCastException.
        if (mDataType == DataType.App)
        {
            JonAppInfo entity = (JonAppInfo) mEntity;
            mEntityID = entity.id;
            getApi().getJonAppComments(entity.id, paging,
                    commentInfoRequestListener);
        }
        if (mDataType == DataType.Disuo)
        {
            DisuoInfo entity = (DisuoInfo) mEntity;
            mEntityID = entity.id;
            getApi().getDisuopicComments(entity.id, paging,
                    commentInfoRequestListener);
        }
        if (mDataType == DataType.Poser)
        {

            PoserInfo entity = (PoserInfo) mEntity;
            mEntityID = entity.id;
            getApi().getPoserComments(entity.id, paging,
                    commentInfoRequestListener);
        }
    }

    /**
     * A failed load-more ends the more-load with no message to the user.
     */
    private CustomModelHttpResponseHandler<CommentsJsonDTO> loadMoreCommentInfoRequestListener = new CustomModelHttpResponseHandler<CommentsJsonDTO>()
    {
        @Override
        public void onSuccess(CommentsJsonDTO response)
        {
            appendData(response);
        }

        @Override
        public void onFailure(ErrorInfo error)
        {
            mCommentListView.endMoreLoad();
        }
    };

    /**
     * 加载更多评论
     */
    private void loadMore()
    {
        if (mEntity == null)
        {
            exit();
            return;
        }
        Paging paging = new Paging();
        paging.setCount(25);
        // Example: with 25 comments loaded, the 25th comment's cid becomes the end id, so the
        // request asks for comments after it. With none loaded, no end id is set, and the request
        // is like the first page.
        if (mCommentAdapter.getCount() > 0)
        {
            CommentInfo model = mCommentAdapter.datas.get(mCommentAdapter
                    .getCount() - 1);
            if (model != null)
            {
                paging.setEndId(model.cid);
            }
        }

        // The id stored by bind() is used, so the entity is not cast again here.
        if (mDataType == DataType.App)
        {

            getApi().getJonAppComments(mEntityID, paging,
                    loadMoreCommentInfoRequestListener);
        }
        if (mDataType == DataType.Disuo)
        {
            getApi().getDisuopicComments(mEntityID, paging,
                    loadMoreCommentInfoRequestListener);
        }
        if (mDataType == DataType.Poser)
        {
            getApi().getPoserComments(mEntityID, paging,
                    loadMoreCommentInfoRequestListener);
        }
    }

    /**
     * 添加数据
     */
    private void appendData(CommentsJsonDTO commentInfos)
    {
        if (mCommentAdapter != null && commentInfos != null
                && commentInfos.comments != null
                && commentInfos.comments.length > 0)
        {
            // New comments are appended in response order, with no check for duplicates.
            mCommentAdapter.datas.addAll(Arrays.asList(commentInfos.comments));
            // 刷新时保持列表滚动位置
            Parcelable state = mCommentListView.onSaveInstanceState();
            mCommentAdapter.notifyDataSetChanged();
            mCommentListView.onRestoreInstanceState(state);
        }
        // This is called even for an empty or null response, so the list always leaves its loading
        // state.
        mCommentListView.endMoreLoad();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The statics are cleared so the entity can be collected; a later onCreate without show()
        // exits in bind().
        mDataType = null;
        mEntity = null;

        if (mCommentAdapter != null)
        {
            mCommentAdapter.datas.clear();
            mCommentAdapter = null;
        }
    }
}
