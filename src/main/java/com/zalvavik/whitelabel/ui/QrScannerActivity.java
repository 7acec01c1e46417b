package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
public class QrScannerActivity extends GTBaseActivity {
    public static final String POSITION = "item.position";
    public static Bundle generateParameterBundle(int position) {
        return new Bundle();
    }
    @Override
    protected void setupFragments(FragmentManager fm) {
    }
}
