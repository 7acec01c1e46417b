package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.zalvavik.whitelabel.util.ShareUtil;

/**
 * Activity without UI that posts a claim to the user's Facebook wall (Graph "me/feed", with the publish permissions
 * the claim form asked for) and closes. Started by ClaimChallengeService after a successful claim.
 */
public class FacebookShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(this);
        }

        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            String message = intent.getStringExtra("message");
            if (!TextUtils.isEmpty(message)) {
                params.putString("message", message.trim());
            }
            params.putString("link", ShareUtil.createShareUrl(URLHandlerActivity.WebLinkType.CLAIM_PROFILE,
                    intent.getStringExtra("claimId")));
            String imageLarge = intent.getStringExtra("imageLarge");
            if (!TextUtils.isEmpty(imageLarge)) {
                params.putString("picture", imageLarge);
            }
            params.putString("name", intent.getStringExtra("challengeTitle"));

            new Request(session, "me/feed", params, HttpMethod.POST).executeAsync();
        }

        finish();
    }
}
