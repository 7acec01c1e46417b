/*
 * Shows an image view and starts a looping frame animation as its background when run. The view is
 * held weakly, so the task does nothing once the view has been collected.
 */
package com.zalvavik.whitelabel.component.behavior;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

import java.lang.ref.WeakReference;

public class DefaultLoadingImageBehavior implements Runnable {
    /**
     * Weak so that a pending task does not keep the view alive by itself.
     */
    private WeakReference<ImageView> wrImgLoading;

    public DefaultLoadingImageBehavior(ImageView imgLoading) {
        wrImgLoading = new WeakReference<>(imgLoading);
    }

    @Override
    public void run() {
        ImageView imgLoading = wrImgLoading.get();
        if (imgLoading != null) {
            imgLoading.setVisibility(View.VISIBLE);
            imgLoading.setBackgroundResource(R.drawable.loading_animation);
            try {
                // The cast fails if the loading_animation resource is not an animation list; that
                // case goes to App.resolveException instead of propagating.
                AnimationDrawable animLoading = (AnimationDrawable) imgLoading.getBackground();
                if (animLoading != null) {
                    animLoading.setOneShot(false);
                    animLoading.start();
                }
            } catch (ClassCastException e) {
                App.resolveException(new UIException("Error while starting loading animation", e));
            }
        }
    }
}
