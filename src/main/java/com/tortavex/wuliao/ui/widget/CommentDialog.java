/*
 * Top-anchored dialog for writing a comment on one entity, opened with the keyboard showing. Each
 * edit updates a remaining-character counter measured against 140. Each edit also stores the text
 * and entity id in static fields, so the draft outlives the dialog. A later dialog for the same id
 * restores that draft. Sending trims the text and asks SharedPreferencesProvider whether it is too
 * soon or a repeat. It then posts through the API call matching the data type and dismisses when
 * the response arrives.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.data.SharedPreferencesProvider;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.xd.sdk.utils.UIUtils;

public class CommentDialog extends Dialog
{
  private TextView                                mLimitTextView;

  private EditText                                mCommentEditText;

  private long                                    entityID;

  private API.DataType                            mDataType;

  private CustomModelHttpResponseHandler<CountJsonDTO> mRequestListener;

  /**
   * Static, so one draft is shared by every instance; lastID records which entity it belongs to.
   */
  private static String                           lastComment;

  private static long                             lastID = 0;

  public CommentDialog(Context context, final long id,
      final API.DataType dataType,
      final CustomModelHttpResponseHandler<CountJsonDTO> listener)
  {
    super(context, R.style.theme_dialog);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.comment_header);

    getWindow().setGravity(Gravity.TOP);

    getWindow().setWindowAnimations(R.style.animation_window_top);
    // The keyboard is requested as soon as the window appears, ready for typing.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setCancelable(true);
    setCanceledOnTouchOutside(true);

    findViewById(R.id.comment_share_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        send();
      }
    });

    entityID = id;
    mLimitTextView = (TextView) findViewById(R.id.comment_limit_text);
    mCommentEditText = (EditText) findViewById(R.id.et_comment_text);

    mCommentEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged( CharSequence s, int start, int count,
          int after )
      {

      }

      @Override
      public void onTextChanged( CharSequence s, int start, int before,
          int count )
      {
        // The draft belongs to whichever entity was edited last; typing in another entity's dialog
        // overwrites it.
        lastID = entityID;
        int remaining = 140;

        // The counter only displays; nothing limits input here. For example, 150 characters shows
        // -10.
        remaining -= s.length();
        mLimitTextView.setText("" + remaining);

        lastComment = s.toString();
      }

      @Override
      public void afterTextChanged( Editable s )
      {

      }

    });

    mRequestListener = listener;
    mDataType = dataType;
  }

  @Override
  public void show()
  {
    super.show();
    // Restoring after super.show fills the visible field and puts the cursor at the end. The id
    // check keeps one entity's draft out of another's dialog.
    if (lastID == entityID && lastComment != null && lastComment.length() > 0)
    {
      mCommentEditText.setText(lastComment);
      mCommentEditText.setSelection(lastComment.length());
    }
  }

  private void send()
  {
    String comment = mCommentEditText.getText().toString().trim();

    // Whitespace-only input trims to empty and is rejected with a toast without any request.
    if (comment == null || comment.length() == 0)
    {
      UIUtils.showToast("请填写评论内容后再提交");
    }
    else
    {
      int checkResult = SharedPreferencesProvider.getInstance().checkLastComment(comment);
      // -1 and -2 are the two rejection codes; any other value lets the post go ahead.
      if (checkResult == -1)
      {
        UIUtils.showToast("亲，慢点，你评论的太勤快了！");
      }
      else if (checkResult == -2)
      {
        UIUtils.showToast("亲，你刚刚说过这话了！");
      }
      else
      {
        // Covers the form while the request is pending; the dialog is dismissed on either outcome.
        findViewById(R.id.comment_header_cover).setVisibility(View.VISIBLE);
        CustomModelHttpResponseHandler<CountJsonDTO> requestListener = new CustomModelHttpResponseHandler<CountJsonDTO>()
        {
          @Override
          public void onSuccess( CountJsonDTO response )
          {
            // The success toast and the caller's callback both need a non-null response and
            // listener. The draft is cleared and the dialog dismissed either way.
            if (response != null && mRequestListener != null)
            {
              UIUtils.showToast("评论提交成功");
              mRequestListener.onSuccess(response);
            }
            lastComment = "";
            CommentDialog.this.dismiss();
          }

          @Override
          public void onFailure( ErrorInfo error )
          {
            // Failure shows the error but keeps the draft, so reopening for the same id restores
            // it.
            UIUtils.showToast(error.getMessage());
            CommentDialog.this.dismiss();
          }
        };

        // Recorded before the request is sent, so the throttle and repeat checks count this
        // comment even if the post then fails.
        SharedPreferencesProvider.getInstance().saveLastComment(comment);

        // At most one of these branches matches; a data type outside these four sends no request.
        if (mDataType == API.DataType.App)
        {
          WuLiaoApplication.getAPI().postJonAppComment(entityID, comment,
              requestListener);
        }
        if (mDataType == API.DataType.Disuo)
          WuLiaoApplication.getAPI().postDisuopicComment(entityID, comment,
              requestListener);
        if (mDataType == API.DataType.Poser)
          WuLiaoApplication.getAPI().postPoserComment(entityID, comment,
              requestListener);
        if (mDataType == API.DataType.Wan)
          WuLiaoApplication.getAPI().postWanComment(entityID,comment, 0L,
              requestListener);

      }
    }

  }

  public static void show( Context context, final long id,
      final API.DataType dataType,
      CustomModelHttpResponseHandler<CountJsonDTO> listener )
  {
    CommentDialog commentDialog = new CommentDialog(context, id, dataType,
        listener);

    // Zero offsets with top gravity place the dialog flush against the top edge.
    WindowManager.LayoutParams layoutParams = commentDialog.getWindow().getAttributes();
    layoutParams.x = 0;
    layoutParams.y = 0;
    commentDialog.getWindow().setAttributes(layoutParams);

    commentDialog.show();
  }

}
