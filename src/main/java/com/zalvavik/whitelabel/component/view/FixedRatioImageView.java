package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalvavik.whitelabel.component.model.Fraction;

/**
 * Custom ImageView that supports defining a ratio of width of height.
 * Most useful when an image should be of a certain ratio regardless
 * of the number of pixels it takes up.
 */
public class FixedRatioImageView extends ImageView {

    private static final String WIDTH_RATIO_ATTR_NAME = "widthRatio";
    private static final String HEIGHT_RATIO_ATTR_NAME = "heightRatio";

    private int widthRatio = 1;
    private int heightRatio = 1;
    /**
     * Built once from the 1:1 defaults and then changed in place by setWidthHeightRatio. It must
     * stay in step with the two int fields, since only those are compared for changes.
     */
    private Fraction fixedRatio = new Fraction(widthRatio, heightRatio);

    public FixedRatioImageView(Context context) {
        super(context);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidthHeightRatio(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidthHeightRatio(context, attrs);
    }

    public void setWidthHeightRatio(Context context, AttributeSet attrs) {

        int widthRatio;
        // A resource reference such as @integer/... takes precedence. 0 means no reference, so a
        // literal integer is read instead, defaulting to 1.
        int widthRatioResId = attrs.getAttributeResourceValue(null, WIDTH_RATIO_ATTR_NAME, 0);
        if (widthRatioResId != 0) {
            widthRatio = context.getResources().getInteger(widthRatioResId);
        } else {
            widthRatio = attrs.getAttributeIntValue(null, WIDTH_RATIO_ATTR_NAME, 1);
        }

        int heightRatio;
        int heightRatioResId = attrs.getAttributeResourceValue(null, HEIGHT_RATIO_ATTR_NAME, 0);
        if (heightRatioResId != 0) {
            heightRatio = context.getResources().getInteger(heightRatioResId);
        } else {
            heightRatio = attrs.getAttributeIntValue(null, HEIGHT_RATIO_ATTR_NAME, 1);
        }

        setWidthHeightRatio(widthRatio, heightRatio);
    }

    public void setWidthHeightRatio(int widthRatio, int heightRatio) {

        // Only the parts that differ are written. Setting the same ratio again causes no relayout.
        boolean widthChanged = this.widthRatio != widthRatio;
        boolean heightChanged = this.heightRatio != heightRatio;

        if (widthChanged) {
            this.widthRatio = widthRatio;
            fixedRatio.setNumerator(widthRatio);
        }

        if (heightChanged) {
            this.heightRatio = heightRatio;
            fixedRatio.setDenominator(heightRatio);
        }

        // Measure and redraw the view
        if (widthChanged || heightChanged) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ImageView measures first, so getMeasured* below hold its result, which is then adjusted
        // for the ratio.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        // Only a dimension not fixed by the parent (AT_MOST or UNSPECIFIED) may be derived from
        // the ratio.
        boolean resizeWidth = widthMode != View.MeasureSpec.EXACTLY;
        boolean resizeHeight = heightMode != View.MeasureSpec.EXACTLY;
        if (resizeWidth && resizeHeight) {
            // Both width and height are not exact... So which to resize?
            // Take the smaller of the measures, if there's no equal
            // measurement than it will be defaulted to width being resized
            if (parentHeight > parentWidth) {
                resizeWidth = false;
            } else {
                resizeHeight = false;
            }
        }

        // The dimension that isn't fixed is derived from the other one
        // using the configured ratio
        if (resizeWidth) {
            parentWidth = fixedRatio.of(parentHeight);
        } else if (resizeHeight) {
            parentHeight = fixedRatio.inverseOf(parentWidth);
        }

        // The derived size is not checked against an AT_MOST limit from the spec.
        setMeasuredDimension(parentWidth, parentHeight);
    }

}
