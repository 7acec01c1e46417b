/*
 * A Picasso transformation that shrinks a bitmap proportionally to fit within a maximum width and
 * height; it never enlarges a bitmap.
 */
package com.zalvavik.whitelabel.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap down, keeping its aspect, so that it fits in the maximum size.
 */
class MaxSizeTransformation implements Transformation {
    private final int maxWidth, maxHeight;

    MaxSizeTransformation(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The scale is the smaller of the two ratios, capped at 1. For a 2000x1000 bitmap with an
        // 800x800 limit, this gives min(0.4, 0.8) = 0.4, so the result is 800x400.
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        if (scale == 1f) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
        // The source is recycled only when a new bitmap has replaced it; a source that needs no
        // scaling is returned as is.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it includes both limits to keep results for
        // different sizes apart.
        return "maxSize(" + maxWidth + "," + maxHeight + ")";
    }
}
