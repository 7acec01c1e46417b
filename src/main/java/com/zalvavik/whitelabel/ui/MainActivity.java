package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.support.v4.app.FragmentManager;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
public class MainActivity extends GTBaseActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
    }
}
