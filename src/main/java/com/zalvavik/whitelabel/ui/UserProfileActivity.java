package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.support.v4.app.FragmentManager;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
public class UserProfileActivity extends GTDetailActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
    }
}
