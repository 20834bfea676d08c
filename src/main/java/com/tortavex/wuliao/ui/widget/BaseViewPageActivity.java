/*
 * Hosts a ViewPager whose getCount() pages are built by the subclass, and reports page selection
 * in two steps. initUI creates the pager with an adapter that gets each page from
 * getPaaeContentView, caches it by position in mListViews and passes it to destroyView once the
 * pager discards it. A page counts as selected only when scrolling goes idle. pageSelected then
 * works out the direction, calls onPageSelected at once and calls onPageSelectedDelay 100 ms later
 * for the page selected at that time. onDestroy cancels that pending call and destroys cached
 * ModelDetailItem pages.
 */
package com.tortavex.wuliao.ui.widget;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.tortavex.wuliao.R;
import com.xd.sdk.utils.UIUtils;

import java.util.HashMap;

public abstract class BaseViewPageActivity extends BaseActivity {

    /**
     * The direction comes from comparing indexes: RIGHT when the new index is higher, LEFT when
     * lower. Wrapping from the last page to 0 is therefore reported as LEFT.
     */
    public static final int PAGE_SELECTED_ORIENTATION_LEFT = -1;
    public static final int PAGE_SELECTED_ORIENTATION_NONE = 0;
    public static final int PAGE_SELECTED_ORIENTATION_RIGHT = 1;

    private int mFirstIndex;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private HashMap<Integer, View> mListViews;
    private Handler mLoadViewHandler = new Handler();
    /**
     * Stays -1 until the first page is reported, so the first report always differs from it and is
     * labelled RIGHT.
     */
    protected int currentSelectedPageIndex = -1;

    private int mTempPageSelected;
    private View diggPopView;

    protected void initUI(int index) {
        mFirstIndex = index;
        // The page shown until the pager reports another, as it reports no change back to it.
        mTempPageSelected = index;
        mListViews = new HashMap<Integer, View>(getCount());
        mAdapter = new ViewPagerAdapter();
        mViewPager = new ViewPager(this);
        // Keeps one page on each side of the current one; pages further away go through
        // destroyItem and leave the cache.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        // Called before the listener is attached, so this jump raises no page-change callback. The
        // first page is reported from instantiateItem instead.
        mViewPager.setCurrentItem(index);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTempPageSelected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Waiting for IDLE means a drag across several pages reports only the page it
                // settles on. The view is null if that position is not cached.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pageSelected(mTempPageSelected, mListViews.get(mTempPageSelected));
                }
            }

        });
        addContainerView(mViewPager);
    }

    /**
     * Cancels any toast, inflates the popup once and anchors it centred 140 px above the bottom of
     * the base frame. Later calls reuse it and restart pop_view_out from the beginning.
     */
    protected void showDiggPopView() {
        UIUtils.cancelToast();
        if (diggPopView == null) {
            diggPopView = LayoutInflater.from(this).inflate(R.layout.digg_view_layout, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.bottomMargin = 140;
            mBaseUIView.addView(diggPopView, layoutParams);
        }
        diggPopView.clearAnimation();
        diggPopView.setVisibility(View.VISIBLE);
        diggPopView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_view_out));
        diggPopView.setVisibility(View.INVISIBLE);
    }

    protected void nextPage() {
        // Moves relative to the last reported page, which can differ from the pager's current item
        // while a scroll is in progress.
        mViewPager.setCurrentItem(getNextPosition(currentSelectedPageIndex));
    }

    protected void previousPage() {
        mViewPager.setCurrentItem(getPreviousPosition(currentSelectedPageIndex));
    }

    /**
     * Wraps around at both ends: with getCount() of 5, the next of 4 is 0 and the previous of 0 is
     * 4.
     */
    public int getNextPosition(final int currentPosition) {
        final int nextPosition;
        if (currentPosition == getCount() - 1) {
            nextPosition = 0;
        } else {
            nextPosition = currentPosition + 1;
        }
        return nextPosition;
    }

    public int getPreviousPosition(final int currentPosition) {
        final int previousPosition;
        if (currentPosition == 0) {
            previousPosition = getCount() - 1;
        } else {
            previousPosition = currentPosition - 1;
        }
        return previousPosition;
    }

    /**
     * Returns null before initUI, after onDestroy, or when the current position's page is not
     * cached.
     */
    public View getCurrentPageContentView() {
        View view;
        if (mViewPager != null && mListViews != null) {
            int index = mViewPager.getCurrentItem();
            view = mListViews.get(index);
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Repeat reports of the same index are ignored. The removeCallbacks and postDelayed pair
     * debounces: another selection within 100 ms cancels the earlier delayed call. As a result,
     * onPageSelectedDelay fires only for a page that stayed selected that long.
     */
    private void pageSelected(int index, View v) {
        if (currentSelectedPageIndex != index) {
            int pageSelected_orientaion = PAGE_SELECTED_ORIENTATION_NONE;
            if (index > currentSelectedPageIndex) {
                pageSelected_orientaion = PAGE_SELECTED_ORIENTATION_RIGHT;
            }
            if (index < currentSelectedPageIndex) {
                pageSelected_orientaion = PAGE_SELECTED_ORIENTATION_LEFT;
            }
            currentSelectedPageIndex = index;
            onPageSelected(currentSelectedPageIndex, v, pageSelected_orientaion);
            mLoadViewHandler.removeCallbacks(mLoadViewRunnable);
            mLoadViewHandler.postDelayed(mLoadViewRunnable, 100);
        }
    }

    private Runnable mLoadViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the index when the runnable runs, not when it was posted. Does nothing if that
            // page is no longer cached.
            View view = mListViews.get(currentSelectedPageIndex);
            if (view != null) {
                onPageSelectedDelay(currentSelectedPageIndex, view);
            }
        }
    };

    public abstract int getCount();

    public abstract void onPageSelected(int position, View view, int orientaion);

    public abstract void onPageSelectedDelay(int position, View view);

    /**
     * Builds the view for a position. Returning null makes instantiateItem return null without
     * adding a page.
     */
    public abstract View getPaaeContentView(int position);

    /**
     * Called after the page has been removed from the pager and the cache; the view may be null.
     */
    public abstract void destroyView(View view);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler and the runnable makes this block run only once.
        if (mLoadViewHandler != null) {
            mLoadViewHandler.removeCallbacks(mLoadViewRunnable);
            mLoadViewHandler = null;
            mLoadViewRunnable = null;
        }
        if (mListViews != null) {
            for (View view : mListViews.values()) {
                // Only ModelDetailItem pages get onDestroy; other cached pages are simply dropped
                // when the map is cleared.
                if (view != null && view instanceof ModelDetailItem) {
                    @SuppressWarnings("rawtypes")
                    ModelDetailItem viewItem = (ModelDetailItem) view;
                    viewItem.onDestroy();
                }
            }
            mListViews.clear();
            mListViews = null;
        }
        if (mViewPager != null) {
            mViewPager.removeAllViews();
            mViewPager = null;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Removes the page from the pager, then from the cache, and only then passes it to
         * destroyView.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            View v = (View) object;
            if (v != null) {
                ((ViewPager) container).removeView(v);
            }
            synchronized (mListViews) {
                mListViews.remove(position);
            }
            destroyView(v);
        }

        @Override
        public int getCount() {
            return BaseViewPageActivity.this.getCount();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View v = mListViews.get(container);
            if (v == null) {
                v = getPaaeContentView(position);
                if (v == null) {
                    return null;
                }
                synchronized (mListViews) {
                    // Cached by position so that pageSelected, the delayed runnable and
                    // getCurrentPageContentView can find the view later.
                    mListViews.put(position, v);
                }
            } else {
                v = mListViews.get(position);
            }
            ((ViewPager) container).addView(v, 0);
            // the first page is reported as selected once, when it is created
            if (position == mFirstIndex) {
                // No position matches this sentinel, so rebuilding the first page after it was
                // destroyed does not report it again.
                mFirstIndex = -100;
                pageSelected(position, v);
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the view itself.
            return view == object;
        }

    }

}
