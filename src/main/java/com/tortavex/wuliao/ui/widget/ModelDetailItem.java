/*
 * Base detail view for one entity of type T. It builds a bottom toolbar with back, like, comment,
 * favorite and share buttons, and leaves the content, image loading, comment loading and saving to
 * subclasses. The constructor only adds the toolbar. The first setEntity looks up and wires the
 * buttons, calls onInitUI and then onSetTheme, and then shows the entity. delayLoad later loads
 * images, comments and fresh counts a single time. Like and favorite replies update the entity's
 * counts, save it and refresh the toolbar text, and they stop acting once onDestroy sets
 * mDestoryed.
 */
package com.tortavex.wuliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.data.SQLiteDataProvider;
import com.tortavex.wuliao.model.BaseInfo;
import com.tortavex.wuliao.model.CommentsJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.tortavex.wuliao.ui.AccountLoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

/// <summary>
/// 模型详情控件
/// </summary>
/// 
public abstract class ModelDetailItem<T extends BaseInfo> extends
        RelativeLayout {

    /**
     * Entity being shown. It is null until setEntity, and the toolbar actions and loading methods
     * dereference it, so setEntity must run before delayLoad.
     */
    protected T mEntity;
    /**
     * Entity已被释放
     **/
    protected boolean mDestoryed;
    /**
     * 底部工具条
     **/
    protected View mModelViewBottomToolBar;
    /**
     * 延迟加载数据
     **/
    private boolean mDelayLoaded;
    /**
     * Exit button.
     **/
    private TextView tvBack;
    /**
     * Button with number, digg the news.
     **/
    private TextView tvLike;
    /**
     * Button comment.
     **/
    private TextView tvComment;
    /**
     * Button favorite.
     **/
    private TextView tvFavorite;
    /**
     * Button share.
     **/
    private TextView tvShare;

    /**
     * Builds the toolbar right away. Button lookups wait for the first setEntity.
     */
    public ModelDetailItem(Context context, int modelContentViewID) {
        super(context);
        init();
    }

    /**
     * 初始化方法
     **/
    private void init() {
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers. It also runs before the toolbar is added, so the toolbar, added later,
        // draws above any content added here.
        initCustomContentView();
        initDetailBottomToolBar();
    }

    /**
     * 初始化自定义视图
     **/
    public void initCustomContentView() {

    }

    /**
     * 初始化底部工具条
     **/
    public void initDetailBottomToolBar() {

        // Inflated without a parent, so the layout's root attributes are dropped and the params
        // built below decide its size and position.
        mModelViewBottomToolBar = LayoutInflater.from(getContext()).inflate(
                R.layout.detail_bottom_toolbar, null);

        // Full width and 50dp tall, converted to pixels for the current screen.
        RelativeLayout.LayoutParams toolBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenScal.dip2px(50));
        toolBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolBarLayoutParams.setMargins(0, 0, 0, 0);

        addView(mModelViewBottomToolBar, toolBarLayoutParams);
    }

    /**
     * 初始化UI
     **/
    private boolean isUIInited;

    private void initUI() {
        if (!isUIInited) {
            tvBack = (TextView) mModelViewBottomToolBar.findViewById(R.id.tvBack);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // UIUtils.exit needs an Activity. From any other context the back button does
                    // nothing.
                    if (context instanceof Activity) {
                        UIUtils.exit((Activity) context);
                    }
                }
            });

            tvLike = (TextView) mModelViewBottomToolBar.findViewById(R.id.tvLike);
            tvLike.setOnClickListener(bottomToolBarBtnsOnClickListener);

            tvComment = (TextView) mModelViewBottomToolBar.findViewById(R.id.tvComment);
            tvComment.setOnClickListener(bottomToolBarBtnsOnClickListener);

            tvFavorite = (TextView) mModelViewBottomToolBar.findViewById(R.id.tvFavorite);
            tvFavorite.setOnClickListener(bottomToolBarBtnsOnClickListener);

            tvShare = (TextView) mModelViewBottomToolBar.findViewById(R.id.tvShare);
            tvShare.setOnClickListener(bottomToolBarBtnsOnClickListener);
            // Subclass views are looked up before theming, because onSetTheme colours them.
            onInitUI();
            onSetTheme(WuLiaoApplication.getThemeResources());
            isUIInited = true;
        }
    }

    /**
     * toolbar上按钮点击的点击事件
     **/
    View.OnClickListener bottomToolBarBtnsOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Context context = getContext();
            // The data type's name serves as the analytics event id, and the button's action is
            // its label.
            String dataType = getEntityDataType().toString();

            switch (v.getId()) {
                case R.id.tvLike:
                    MobclickAgent.onEvent(context, dataType, "Like");
                    // Like, comment and favorite need a login. When logged out,
                    // checkIsLogined(true) opens the login screen and the action is dropped, not
                    // resumed after login.
                    if (checkIsLogined(true)) {
                        diggEntity();
                    }
                    break;
                case R.id.tvComment:
                    MobclickAgent.onEvent(context, dataType, "Comment");
                    if (checkIsLogined(true)) {
                        openComment();
                    }
                    break;
                case R.id.tvFavorite:
                    MobclickAgent.onEvent(context, dataType, "Favorite");
                    if (checkIsLogined(true)) {
                        getApi().favorite(getEntityDataType(), mEntity.id, new CustomModelHttpResponseHandler<CountJsonDTO>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
                            @Override
                            public void onSuccess(CountJsonDTO response) {
                                // A count of 0 or less leaves the stored favorite count alone but
                                // still reaches onFavorite, which then shows the already-favorited
                                // toast.
                                if (!mDestoryed && response != null) {
                                    if (response.count > 0) {
                                        mEntity.setFavorite((int) response.count);
                                        showEntityBaseInfo();
                                        saveEntity();
                                    }
                                    onFavorite(response);
                                }
                            }
                        });
                    }
                    break;
                case R.id.tvShare:
                    MobclickAgent.onEvent(context, dataType, "Share");
                    // Sharing needs no login.
                    openShare();
                    break;
            }
        }
    };

    /**
     * 初始化内容视图
     **/
    public abstract void onInitUI();

    /**
     * 加载图片
     **/
    public abstract void onLoadImages(T entity);

    /**
     * 设置主题
     **/
    public abstract void onSetTheme(Resources resources);

    /**
     * 保存实体
     **/
    public abstract void saveEntity();

    /**
     * 加载数据
     **/
    public void load() {
    }

    /**
     * 获取实体
     * @return entity
     **/
    public T getEntity() {
        return mEntity;
    }

    /**
     * 修改实体
     **/
    public void setEntity(T entity) {
        this.mEntity = entity;
        // Only the first call wires the toolbar. Later calls just redisplay the new entity.
        if (!isUIInited) {
            initUI();
        }
        showEntity(this.mEntity);
    }

    /**
     * 赞实体
     **/
    protected void diggEntity() {
        // Sends a like with value 1. The reply's count goes to diggSucceed.
        getApi().like(mEntity.id, 1, this.getEntityDataType(), new CustomModelHttpResponseHandler<CountJsonDTO>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
            @Override
            public void onSuccess(CountJsonDTO response) {
                diggSucceed(response);
            }
        });
    }

    /**
     * 赞成功后
     **/
    protected void diggSucceed(CountJsonDTO response) {
        // Nothing changes, not even the popup, unless the new count is positive and differs from
        // the stored digg count. A count of 0 or below (already liked) only shows onLike's toast.
        if (!mDestoryed && response != null && response.count > 0 && mEntity.getDigg() != response.count) {
            mEntity.setDigg((int) response.count);
            showEntityBaseInfo();
            saveEntity();
            onLike(response);
        } else if (!mDestoryed && response != null && response.count <= 0) {
            onLike(response);
        }
    }

    /**
     * 点赞显示
     **/
    public void onLike(CountJsonDTO response) {
        // A positive count shows the host's popup, which requires the context to be a
        // BaseViewPageActivity because it is cast. Otherwise the already-liked toast is shown.
        if (response.count > 0) {
            ((BaseViewPageActivity) this.getContext()).showDiggPopView();
        } else {
            showToast("你已经表过态啦!");
        }
    }

    /**
     * 收藏后
     **/
    public void onFavorite(CountJsonDTO response) {
        // Example: a count of 3 shows success plus the note that 2 others also favorited it. A
        // count of 1 shows success alone, and 0 or less shows the already-favorited toast.
        if (response.count > 0) {
            showToast("收藏成功" + (response.count > 1 ? ",有"
                    + (response.count - 1) + "人也收藏了这条破事" : ""));
        } else {
            showToast("您已收藏过这条破事");
        }
    }

    /**
     * 打开分享
     **/
    private void openShare() {
        ShareDialog.show(this.getContext(), this.getEntityDataType(), this.mEntity.id, new CustomModelHttpResponseHandler<CountJsonDTO>() {
            @Override
            public void onSuccess(CountJsonDTO response) {
                showToast("分享成功");
            }
        });
    }

    /**
     * 打开评论控件
     **/
    protected void openComment() {

        if (checkIsLogined(true)) {
            CommentDialog.show(this.getContext(), this.mEntity.id, this.getEntityDataType(), new CustomModelHttpResponseHandler<CountJsonDTO>() {
                @Override
                public void onSuccess(CountJsonDTO response) {

                    /**显示评论结果**/
                    if (getEntityDataType() == API.DataType.Wan) {
                        mEntity.setComment(mEntity.getComment() + 1);
                    } else {
                        mEntity.setComment((int) response.count);
                    }
                    // Saved before redisplay. The comment list is then reloaded so the new comment
                    // can appear.
                    saveEntity();
                    showEntityBaseInfo();
                    loadComment();
                    onCommendSendSucceed(response);
                }
            });
        }
    }

    /**
     * 评论完成后
     **/
    public void onCommendSendSucceed(CountJsonDTO response) {

    }

    /**
     * 登录检查并执行相应操作
     * @return isLogined
     **/
    public boolean checkIsLogined(boolean ifNotToLogin) {
        // ifNotToLogin only controls whether the login screen opens. The return value is the login
        // state either way.
        boolean islogined = WuLiaoApplication.getAPI().isLogined();
        if (!islogined && ifNotToLogin) {
            UIUtils.show(getContext(), AccountLoginActivity.class);
        }
        return islogined;
    }

    /**
     * 主线程处理
     **/
    private Handler mHandler = new Handler();

    /**
     * 主线程
     **/
    protected void runOnUiThread(Runnable runnable) {
        // The Handler is bound to the thread that constructed this view, normally the main thread,
        // so posted work runs there even when called from a network callback.
        mHandler.post(runnable);
    }

    /**
     * 显示提示
     **/
    protected void showToast(final String msg) {
        // Posting lets callers on any thread show a toast. The toast appears on a later loop pass,
        // not immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(msg);
            }
        });
    }

    protected void showToast(final int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(msg);
            }
        });
    }

    /**
     * 延时加载图片、评论和实体信息（仅一次）
     **/
    public void delayLoad() {
        // The flag is set before the destroyed check, so a call on a destroyed item still uses up
        // the one load.
        if (!mDelayLoaded) {
            mDelayLoaded = true;
            if (!mDestoryed) {
                onLoadImages(mEntity);
                loadComment();
                loadEntityBaseInfo();
            }
        }
    }
    
    /**
     * 显示Count值
     **/
    protected void showEntityBaseInfo() {
        // Needs initUI to have found the buttons, so it is only valid after setEntity. Counts are
        // shown as plain numbers.
        tvLike.setText("" + mEntity.getDigg());
        tvComment.setText("" + mEntity.getComment());
    }

    /**
     * 显示实体
     **/
    protected void showEntity(T entity) {
        // Skipped once destroyed, so views are not touched after onDestroy.
        if (!mDestoryed) {
            onShowEntity(entity);
            showEntityBaseInfo();
        }
    }

    /**
     * 显示实体信息
     **/
    public abstract void onShowEntity(T entity);

    /**
     * Both helpers return the application-wide instances, not per-view ones.
     */
    protected API getApi() {
        return WuLiaoApplication.getAPI();
    }

    protected SQLiteDataProvider getDb() {
        return WuLiaoApplication.getDatabase();
    }

    public void onDestroy() {
        // Only marks the item. PoserDetailItem's override calls this first and then frees its
        // image resources.
        mDestoryed = true;
    }

    /**
     * 获取实体信息
     **/
    protected void loadEntityBaseInfo() {
        onLoadEntityBaseInfo(mEntity);
    }

    /**
     * 获取实体信息
     **/
    public abstract void onLoadEntityBaseInfo(T entity);

    /**
     * 设置实体信息
     **/
    protected void setBaseInfo(BaseInfo info) {
        // Copies only the three counts from info and keeps the rest of mEntity, then saves and
        // refreshes the toolbar.
        mEntity.setComment(info.getComment());
        mEntity.setDigg(info.getDigg());
        mEntity.setFavorite(info.getFavorite());
        saveEntity();
        showEntityBaseInfo();
    }

    /**
     * 加载评论
     **/
    protected void loadComment() {
        // A new Paging with its count set to CommentCount (10). Results go to showComments, which
        // does nothing unless overridden.
        Paging paging = new Paging();
        paging.setCount(CommentCount);
        onLoadComment(mEntity, paging, new CustomModelHttpResponseHandler<CommentsJsonDTO>() {
            @Override
            public void onSuccess(CommentsJsonDTO response) {
                showComments(response);
            }
        });
    }

    public void showComments(CommentsJsonDTO commentInfos) {

    }

    /**
     * Static, so changing it affects the comment page size of every detail view.
     */
    protected static int CommentCount = 10;

    /**
     * 加载评论
     **/
    public abstract void onLoadComment(T entity, Paging paging, CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener);

    /**
     * 发送评论
     **/
    public abstract void onSendComment(T entity, String comment, CustomModelHttpResponseHandler<CountJsonDTO> requestListener);

    /**
     * 获取数据类型
     **/
    public abstract API.DataType getEntityDataType();
}
