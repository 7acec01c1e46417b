/*
 * Shows one tab per page of a ViewPager inside a horizontally scrolling strip and keeps the two in
 * step. setCustomTabView picks the tab layout, then setViewPager registers a page listener and
 * inflates the tabs from the adapter. Swipes flow from the listener into the strip and into the
 * scroll position, and a tab tap flows back through setCurrentItem. The tab views in tabStrip are
 * the shared state: a tab's child index equals its page index.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager, after Google's "SlidingTabsBasic" sample: one tab per page (title from
 * {@link PagerAdapter#getPageTitle(int)}), an indicator under the selected tab that follows the swipe, tap a tab to
 * show its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Set by setCustomTabView, which must be called before setViewPager, since populateTabStrip
     * inflates tabViewLayoutId for every page.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    private ViewPager viewPager;
    /**
     * Kept so that setViewPager can unregister it from the previous pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // fillViewport stretches the strip to at least the visible width, so the weighted tabs
        // fill the view when their total width is smaller.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the layout inflated for each tab, and the id of the TextView in it that shows the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Set the ViewPager whose pages become the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing the tabs and the old listener first lets setViewPager be called again without
        // duplicate tabs, and without the former pager still moving this strip. Passing null
        // leaves the strip empty.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        this.viewPager = viewPager;
        if (viewPager != null) {
            pageChangeListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have an adapter: its count, read on each turn of the loop,
        // decides how many tabs are made.
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated with tabStrip as parent but not attached, so the view gets layout params
            // from the strip; these are cast to LinearLayout params below.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // Zero width with weight 1 makes all tabs share the strip's width equally. For
            // example, 3 tabs in 900 px get 300 px each.
            lp.width = 0;
            lp.weight = 1;

            // A layout without that TextView id still produces a tab, just an untitled one.
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            tabView.setOnClickListener(tabClickListener);
            // At the start, only the tab of the pager's current page is marked selected;
            // onPageSelected keeps this up to date later.
            tabView.setSelected(i == viewPager.getCurrentItem());

            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Once the view is in a window, scrolls to the current page's tab with no offset.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // An index without a tab, such as any index while the strip is empty, leaves the scroll
        // unchanged.
        if (tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Scrolls so that the tab's left edge plus the offset sits at the start of the view.
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last ViewPager scroll state, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (position < 0 || position >= tabStripChildCount) {
                return;
            }

            // The strip receives the page and the fraction, from 0 to 1, swiped toward the next
            // page.
            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The offset is the swiped fraction of the tab's width. With position 2, offset 0.5
            // and a 200 px tab, the view scrolls to tab 2's left edge plus 100 px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // Only when idle, because while dragging or settling, onPageScrolled is already moving
            // the strip and the scroll.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Selection state is updated in every scroll state, not only when idle.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves all tabs, so the tapped tab is found by identity. Its index is
            // the page to show, and the page change then reaches InternalViewPagerListener.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
