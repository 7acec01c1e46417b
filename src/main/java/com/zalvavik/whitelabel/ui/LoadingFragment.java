package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.support.v4.app.Fragment;
public class LoadingFragment extends Fragment {
    public void stopLoadingAnimation() {
    }
}
