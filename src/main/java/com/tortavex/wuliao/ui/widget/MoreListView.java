/*
 * ListView that asks for more items when the user taps its footer or, with auto-load on, scrolls
 * near the end. It stays the list's real scroll listener and, once an item click listener is set,
 * the real click listener, forwarding events to the caller's listeners so the footer is handled
 * first. A load starts by setting mState to 1, showing the footer spinner and calling the
 * MoreLoadHandle. No further load starts until the caller adds its items and calls endMoreLoad.
 * The footer stays hidden until showMoreView(true).
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tortavex.wuliao.R;

public class MoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 底部标志位
     **/
    private final static String FOOTER_TAG = "MoreListView_Footer_Tag";

    public View mFooterView;

    /**
     * 状态
     **/
    private int mState = 0;

    /** 滚到最后时自动加载更多 **/
    private boolean mAutoLoad;

    private ProgressBar mMoreLoadProgressBar;

    private MoreLoadHandle mMoreLoadHandle;

    private AbsListView.OnScrollListener mSuperScrollListener;

    /**
     * 记录当前状态
     **/
    protected int mScrollState;

    public MoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public MoreListView(Context context) {
        super(context);
        initUI(context);
    }

    /**
     * 初始化UI视图
     **/
    private void initUI(Context context) {
        mFooterView = LayoutInflater.from(context).inflate(R.layout.morelist_footer_bar, null);
        mMoreLoadProgressBar = (ProgressBar) mFooterView.findViewById(R.id.more_list_progress);
        // INVISIBLE rather than GONE, so the footer keeps its height while idle.
        mMoreLoadProgressBar.setVisibility(View.INVISIBLE);
        // The tag lets the click wrapper tell the footer apart from rows.
        mFooterView.setTag(FOOTER_TAG);
        this.addFooterView(mFooterView, "footer", false);
        // Not selectable, so the list delivers no click for it: its own listener starts loading.
        // (A selectable footer would take the selection while the list is empty.)
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateToMoreLoad();
            }
        });
        // The footer starts GONE. showMoreView switches it on and off.
        mFooterView.setVisibility(View.GONE);
        // Registered through super because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    /**
     * 显示底部加载条，显示上拉显示更多
     **/
    public void showMoreView(boolean visible) {
        mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    AdapterView.OnItemClickListener mListViewOnItemClickListener;

    /**
     * 点击事件
     * @param listener 新的监听器
     **/
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListViewOnItemClickListener = listener;
        // The list always gets the wrapper. With a null listener, clicks on rows are simply
        // ignored.
        super.setOnItemClickListener(lstViewOnItemClickListener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Kept aside so this view stays the real listener and forwards each event.
        mSuperScrollListener = l;
    }

    /**
     * 点击事件逻辑处理
     **/
    AdapterView.OnItemClickListener lstViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (FOOTER_TAG.equals(view.getTag())) {
                updateToMoreLoad();
            } else {

                if (mListViewOnItemClickListener != null) {
                    mListViewOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Repeated reports of the same state are not forwarded.
        if (mScrollState != scrollState) {
            mScrollState = scrollState;
            if (mSuperScrollListener != null) {
                mSuperScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    /** 上次第一个出现的位置 **/
    private int lastFirstVisibleItem = -100;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚到最后时自动加载更多
        if (mAutoLoad) {
            // 只有向下滚才能触发
            if (firstVisibleItem > lastFirstVisibleItem) {
                // Example: 20 items including the footer, first visible 15 and 4 visible gives 19
                // ≥ 18, so loading starts. A list with a single item never triggers.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2) && totalItemCount > 1) {
                    updateToMoreLoad();
                }
            }
        }

        if (mSuperScrollListener != null) {
            mSuperScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Updated on every callback, even with auto-load off, so enabling it later compares
        // against the current position.
        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * 显示加载更多
     **/
    private void updateToMoreLoad() {
        // mState 1 means loading. Repeated taps or scroll callbacks don't call the handler again
        // until endMoreLoad.
        if (mState != 1) {
            mState = 1;
            mMoreLoadProgressBar.setVisibility(View.VISIBLE);
            if (mMoreLoadHandle != null) {
                mMoreLoadHandle.onMoreLoad();
            }
        }
    }

    /**
     * 是否正在加载更多
     * @return isLoading
     **/
    public boolean isLoadingMore() {
        return mState == 1;
    }

    /**
     * 增加新的Item后，需要调用此方法
     **/
    public void endMoreLoad() {
        // Must be called after every load attempt, successful or not, or no further load can
        // start.
        mMoreLoadProgressBar.setVisibility(View.INVISIBLE);
        mState = 0;
    }

    /**
     * 设置是否自动加载更多
     **/
    public void setAutoMoreLoad(boolean autoLoad) {
        mAutoLoad = autoLoad;
    }

    public void setMoreLoadHandler(MoreLoadHandle moreLoadHandle) {
        mMoreLoadHandle = moreLoadHandle;
    }

    public interface MoreLoadHandle {
        public void onMoreLoad();
    }
}
