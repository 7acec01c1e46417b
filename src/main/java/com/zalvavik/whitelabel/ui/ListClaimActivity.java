/*
 * Hosts two claim-list fragments for one scoped entity: a normal feed and a photo gallery. It
 * shows one of them according to a gallery flag taken from the parameter bundle. The flag is
 * stored in the parameter bundle under GALLERY_MODE, read back in unpackParamBundle, and saved in
 * onSaveInstanceState so that it survives recreation. Both fragments come from the list_claim
 * layout and are indexed by NORMAL and PHOTOS.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Claims activity shows lists of claims of a scoped entity, using fragments.
 */
public class ListClaimActivity extends GTListActivity {

    /** Bundle keys */
    private static final String GALLERY_MODE = "listClaim.galleryMode";

    /** Page types */
    public static final int NORMAL = 0;
    /**
     * NORMAL and PHOTOS are also indexes into fragments, so they must stay below FRAGMENT_COUNT.
     */
    public static final int PHOTOS = 1;

	private static final int FRAGMENT_COUNT = 2;
    private boolean galleryMode;

    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId) {
        return generateParameterBundle(scopeType, scopeId, false);
    }

    /**
     * The base bundle carries the scope; the gallery flag is added on top of it.
     */
    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String scopeId, boolean galleryMode) {
        Bundle bundle = GTListActivity.generateParameterBundle(scopeType, scopeId);
        bundle.putBoolean(GALLERY_MODE, galleryMode);
        return bundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle savedInstanceState) {
        if (super.unpackParamBundle(savedInstanceState)) {
            if (savedInstanceState != null) {
                // The flag is read only when the base class accepts the bundle and the bundle is
                // non-null; otherwise it stays false and the normal feed is shown.
                galleryMode = savedInstanceState.getBoolean(GALLERY_MODE);
            }

            return true;
        }

        return false;
    }

	@Override
    protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(GALLERY_MODE, galleryMode);
	}

    @Override
    protected String getAnalyticsScreenName() {
        if (getScopeType() == null) {
            return null;
        }
        switch (getScopeType()) {
            case BUNDLE:
                return getString(R.string.analytics_key_view_bundle_claims);

            case GAME:
                return getString(R.string.analytics_key_view_game_claims);

            case CHALLENGE:
                return getString(R.string.analytics_key_view_challenge_claims);

            case USER:
                return getString(R.string.analytics_key_view_user_claims);

            default:
                return null;
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Game-scoped lists keep whatever title they already have; all other scopes get the
        // generic claims title.
        if (getScopeType() != APIConnector.ListScope.GAME) {
            setABTitle(this.getResources().getString(R.string.title_claims));
		}
        showFragment(galleryMode ? PHOTOS : NORMAL, false, true);
    }

	@Override
    protected void setupFragments (FragmentManager fManager) {
		super.setupFragments(fManager);
		
		// The layout must be set before the lookups below, because both fragments are declared in
		// it.
		setContentView(R.layout.list_claim);
		
		fragments = new Fragment[FRAGMENT_COUNT];
        fragments[NORMAL] = fManager.findFragmentById(R.id.frgClaimFeed);
        fragments[PHOTOS] = fManager.findFragmentById(R.id.frgClaimPhotos);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Always throws; this activity does not handle item selection itself.
        throw new NegligentParentException();
    }
}
