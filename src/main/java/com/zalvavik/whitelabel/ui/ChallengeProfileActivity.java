/*
 * Detail screen for a challenge that carries a bonus flag through its parameter Bundle and saved
 * instance state, on top of the parameters the base detail activity handles.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

public class ChallengeProfileActivity extends GTDetailActivity {

    private static final String BONUS_CHALLENGE = "challenge.bonusChallenge";

    private boolean bonusChallenge;

    /**
     * Builds launch parameters for a bonus challenge by passing "0" to the base bundle builder and
     * setting the bonus key to true.
     */
    public static Bundle generateParameterBundleForBonusChallenge() {
        Bundle bundle = GTDetailActivity.generateParameterBundle("0");
        bundle.putBoolean(BONUS_CHALLENGE, true);
        return bundle;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_challenge_profile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_profile);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
    }

    @Override
    protected boolean unpackParamBundle(Bundle b) {
        // The flag is read only when the base class accepts the bundle, and an absent key reads as
        // false.
        if (super.unpackParamBundle(b)) {
            bonusChallenge = b.getBoolean(BONUS_CHALLENGE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the launch bundle uses.
        outState.putBoolean(BONUS_CHALLENGE, bonusChallenge);
    }

    public boolean isBonusChallenge() {
        return bonusChallenge;
    }

    public void setBonusChallenge(boolean bonusChallenge) {
        this.bonusChallenge = bonusChallenge;
    }
}
