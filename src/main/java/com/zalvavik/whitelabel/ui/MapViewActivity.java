package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
public class MapViewActivity extends GTDetailActivity {
    public static Bundle generateParameterBundle(String objectId, String latitude, String longitude) {
        return new Bundle();
    }
    @Override
    protected void setupFragments(FragmentManager fm) {
    }
}
