package com.zalvavik.whitelabel.component.view;

// SKELETON: compiles only; its issue writes the real class.
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
public class SlidingTabLayout extends HorizontalScrollView {
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setViewPager(ViewPager viewPager) {
    }
    public void setCustomTabView(int layoutResId, int textViewId) {
    }
}
