/*
 * Routes an incoming link to the matching screen and closes immediately. The link's last path
 * segment selects a WebLinkType and its id query parameter names the object. A signed-in user with
 * both lands on the challenge or claim profile; anything else falls back to the main screen.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.Map;

/**
 * Opens the web links made by {@link com.zalvavik.whitelabel.util.ShareUtil} on the challenge or claim
 * profile, or on the main screen when signed out.
 */
public class URLHandlerActivity extends Activity {

    /**
     * The kinds of content a web link points to.
     */
    public enum WebLinkType {
        CHALLENGE_PROFILE,
        CLAIM_PROFILE;

        /**
         * fromUrlPath calls equals on this result, so it must not be null for any declared type.
         */
        public String getUrlPath() {
            switch (this) {
                case CHALLENGE_PROFILE:
                    return C.connection.url.webAction.challenge;
                case CLAIM_PROFILE:
                    return C.connection.url.webAction.claim;
                default:
                    return null;
            }
        }

        /**
         * Searches the types in order, comparing each type's path with urlPath. A null or unknown
         * segment matches none and returns null.
         */
        public static WebLinkType fromUrlPath(String urlPath) {
            for (WebLinkType type : values()) {
                if (type.getUrlPath().equals(urlPath)) {
                    return type;
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebLinkType type = null;
        String id = null;
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Only the last path segment counts, so any link that ends in the claim path selects
            // CLAIM_PROFILE, whatever comes before it.
            type = WebLinkType.fromUrlPath(uri.getLastPathSegment());
            Map<String, String> params = URLUtil.parseUrlForParams(uri.toString());
            if (params != null) {
                id = params.get(C.connection.url.param.id);
            }
        }

        Intent intent;
        // A session restored from the cache counts as signed in; the restore is tried only when
        // the user is not already logged in.
        boolean signedIn = AppSession.isLoggedIn() || AppSession.restoreSessionFromCache() != null;
        // A signed-out user, an unknown path or an empty id each fall back to MainActivity with no
        // parameters.
        if (!signedIn || type == null || TextUtils.isEmpty(id)) {
            intent = new Intent(this, MainActivity.class);
        } else if (type == WebLinkType.CHALLENGE_PROFILE) {
            intent = new Intent(this, ChallengeProfileActivity.class);
            intent.putExtras(GTDetailActivity.generateParameterBundle(id));
        } else {
            intent = new Intent(this, ClaimProfileActivity.class);
            intent.putExtras(GTDetailActivity.generateParameterBundle(id));
        }

        startActivity(intent);
        // Finishing right after the start keeps this routing activity off the back stack.
        finish();
    }
}
