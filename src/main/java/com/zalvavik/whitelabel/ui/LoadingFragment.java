/*
 * Inflates the loading screen, binds its background image and starts the loading animation;
 * stopLoadingAnimation ends the animation later.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.behavior.DefaultLoadingImageBehavior;
import com.zalvavik.whitelabel.component.behavior.DefaultStopLoadingBehavior;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * Full-screen loading animation, shown while a screen waits for its session or data.
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        DisplayUtil.bindResourceImage((ImageView) view.findViewById(R.id.imgLoadingBackground), R.drawable.loading_background);
        ImageView imgLoading = (ImageView) view.findViewById(R.id.animListLoading);
        // The behavior is posted, so it runs on the UI thread after onCreateView has returned the
        // view.
        imgLoading.post(new DefaultLoadingImageBehavior(imgLoading));
        return view;
    }

    public void stopLoadingAnimation() {
        View view = getView();
        // getView is null before onCreateView or after the view is destroyed, and the call then
        // does nothing.
        if (view != null) {
            ImageView imgLoading = (ImageView) view.findViewById(R.id.animListLoading);
            imgLoading.post(new DefaultStopLoadingBehavior(imgLoading));
        }
    }
}
