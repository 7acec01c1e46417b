package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.app.Activity;
public class URLHandlerActivity extends Activity {
    public enum WebLinkType {
        CHALLENGE_PROFILE, CLAIM_PROFILE;
        public String getUrlPath() {
            return "";
        }
    }
}
