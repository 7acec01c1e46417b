package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * A view that takes on the size provided, scales it down for memory reduction,
 * using the filePath provided.
 */
public class LocalFileImageButton extends TintableImageButton {

    private AsyncImageViewHelper helper;

    public LocalFileImageButton(Context context) {
        super(context);
        initializeHelper();
    }

    public LocalFileImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeHelper();
    }

    public LocalFileImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeHelper();
    }

    private void initializeHelper() {
        helper = new AsyncImageViewHelper(this, DisplayUtil.DecodeSourceType.FILE);
    }

    /**
     * Pass in a file path to an image.
     *
     * This method invalidates the view, so the image will be fetched
     * and displayed.
     *
     * @param filePath The file path to an image
     */
    public void setFilePath(String filePath) {
        helper.setFilePath(filePath);
        invalidate();
    }

    /**
     * Configuration option for whether or not the file fetching should be a low
     * quality fetch or the full quality.
     *
     * This method invalides the view, so the image will be re-fetched
     * and displayed.
     *
     * Default is set to true.
     *
     * @param lowQuality set true to fetch as low quality, false to fetch in full quality
     */
    public void setLowQuality(boolean lowQuality) {
        helper.setLowQuality(lowQuality);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        helper.fetch(getMeasuredWidth(), getMeasuredHeight());
    }
}
