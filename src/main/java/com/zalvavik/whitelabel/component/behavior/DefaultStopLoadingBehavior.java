/*
 * Hides an image view and strips its background when run, undoing what DefaultLoadingImageBehavior
 * sets up. The view is held weakly, so nothing happens once it has been collected.
 */
package com.zalvavik.whitelabel.component.behavior;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

import java.lang.ref.WeakReference;

public class DefaultStopLoadingBehavior implements Runnable {
    private WeakReference<ImageView> wrImgLoading;

    public DefaultStopLoadingBehavior(ImageView imgLoading) {
        wrImgLoading = new WeakReference<>(imgLoading);
    }

    @Override
    public void run() {
        ImageView imgLoading = wrImgLoading.get();
        if (imgLoading != null) {
            imgLoading.setVisibility(View.INVISIBLE);
            try {
                Drawable animLoading = imgLoading.getBackground();
                if (animLoading != null) {
                    // Clearing the callback first means the old drawable no longer points back to
                    // this view once it is removed.
                    animLoading.setCallback(null);
                }
                imgLoading.setBackgroundDrawable(null);
            } catch (ClassCastException e) {
                App.resolveException(new UIException("Error while hiding loading animation", e));
            }
            // Leaves a fully transparent colour (alpha 0) as the background, and runs even if
            // clearing above failed.
            imgLoading.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
    }
}
