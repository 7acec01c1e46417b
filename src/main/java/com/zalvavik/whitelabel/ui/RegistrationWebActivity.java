package com.zalvavik.whitelabel.ui;

import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTCallbackWebActivity;

/**
 * The registration page of the web API, for a signed-in user whose registration is not complete.
 */
public class RegistrationWebActivity extends GTCallbackWebActivity {

    /**
     * The page ends at this URL, with the callback parameters in its query.
     */
    public static final String CALLBACK = C.connection.url.webbase + "callback";

    @Override
    protected void setupFragments(FragmentManager fm) {
        setContentView(R.layout.activity_registration);
    }
}
