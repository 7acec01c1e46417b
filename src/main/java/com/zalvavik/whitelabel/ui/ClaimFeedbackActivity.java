/*
 * Shows the outcome of a challenge claim. onCreate reads the raw response string and a photo-claim
 * flag from the launching Intent. It parses the string with JSONTranslator, using the claim API
 * projection array, into a MultiMap, then inflates the layout. A parse failure is wrapped in a
 * TranslateException and passed to App.resolveException, which leaves claimResponse null while the
 * layout still loads.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.service.ClaimChallengeService;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.zalvavik.whitelabel.translation.exception.TranslateException;

import org.json.JSONException;

public class ClaimFeedbackActivity extends GTDetailActivity {

    private MultiMap claimResponse;
    private boolean photoClaim;

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_claim_feedback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String claimResponseString = intent.getStringExtra(ClaimChallengeService.CLAIM_RESPONSE);

        // Defaults to false when the launching Intent has no such extra.
        photoClaim = intent.getBooleanExtra(ClaimChallengeService.IS_PHOTO_CLAIM, false);

        try {
            claimResponse = new JSONTranslator(getStringArray(R.array.projection_claim_api)).parseJSONString(claimResponseString);
        } catch (JSONException e) {
            GTException translateException = new TranslateException(C.exception.translate.msg.detail.incompleteSource.internet, e).makeNoise().surface();

            // Execution carries on after resolving, so the layout is set even with no parsed
            // response, and callers of getClaimResponse must expect null.
            App.resolveException(translateException);
        }

        setContentView(R.layout.activity_claim_feedback);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
    }

    public boolean isPhotoClaim() {
        return photoClaim;
    }

    public void setPhotoClaim(boolean photoClaim) {
        this.photoClaim = photoClaim;
    }

    public MultiMap getClaimResponse() {
        return claimResponse;
    }

    public void setClaimResponse(MultiMap claimResponse) {
        this.claimResponse = claimResponse;
    }
}
