package com.zalvavik.whitelabel.component.view;

import android.view.View;

import com.zalvavik.whitelabel.component.model.Dimensions;

/**
 * Helps with rendering square views. This is most useful for thumbnails.
 */
public class SquareViewHelper {

    public static Dimensions onMeasure(int measuredWidth, int measuredHeight,
                                          int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        boolean resizeWidth = widthMode != View.MeasureSpec.EXACTLY;
        boolean resizeHeight = heightMode != View.MeasureSpec.EXACTLY;

        if (!resizeWidth && !resizeHeight) {

            // Both width and height are exact measurements, return the
            // measured width and height
            return new Dimensions(measuredWidth, measuredHeight);

        } else {

            int size;
            if (resizeWidth && resizeHeight) {
                // Both width and height are not exact... So which to resize?
                // Take the smaller of the measures
                size = Math.min(measuredWidth, measuredHeight);
            } else if (!resizeWidth) {
                // Only the height is not exact, so it follows the width
                size = measuredWidth;
            } else {
                // Only the width is not exact, so it follows the height
                size = measuredHeight;
            }

            // Set the width and height to the identified size
            return new Dimensions(size, size);

        }
    }
}
