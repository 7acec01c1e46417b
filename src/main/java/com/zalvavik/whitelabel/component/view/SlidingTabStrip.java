/*
 * Draws a bar along the bottom edge under one child tab. The bar is positioned from the page index
 * and scroll fraction that onViewPagerPageChanged stores before requesting a repaint. While a page
 * is part-way scrolled, the bar's edges are blended between the current tab and the next.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvavik.whitelabel.R;

/**
 * The row of tabs inside {@link SlidingTabLayout}; draws the indicator under the selected tab, moved along while the
 * pager is swiped (companion of Google's SlidingTabLayout sample).
 */
class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // As a ViewGroup, a LinearLayout skips onDraw by default; without this call the indicator
        // would never be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        // Converts dips to pixels, truncating; at a density of 1.5 the bar is 4 px thick.
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
        selectedIndicatorPaint.setColor(getResources().getColor(R.color.tint));
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        if (childCount > 0) {
            // selectedPosition must be a valid child index here, since getChildAt returns null for
            // any other index.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            // There is no blending at offset 0, or on the last tab, where no next child exists.
            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                // Between two tabs: slide the indicator along
                View nextTitle = getChildAt(selectedPosition + 1);
                // This is a linear blend: with offset 0.25, a current left of 0 and a next left of
                // 200, left becomes 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            // The bar spans from selectedIndicatorThickness above the bottom edge down to the
            // bottom edge.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }
    }
}
