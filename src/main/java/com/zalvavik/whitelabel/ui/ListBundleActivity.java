/*
 * Lists bundles for a list scope and can carry an additional type string. generateParameterBundle
 * adds the type to the base scope parameters, and unpackParamBundle reads it back after the base
 * class has accepted the bundle. A USER scope gets the "my bundles" title, and selecting an item
 * here is rejected with NegligentParentException.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Activity to show a list of bundles
 */
public class ListBundleActivity extends GTListActivity {

    /**
     * Parameter-bundle key for the bundle list type.
     */
    private static final String KEY_TYPE = "type";

    /**
     * Remains null unless the parameter bundle carries KEY_TYPE or setType is called.
     */
    protected String type = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Other scopes keep whatever title the base class sets.
        if (getScopeType() == APIConnector.ListScope.USER) {
            setABTitle(getString(R.string.title_my_bundles));
        }
    }

    /**
     * Get param bundle.
     *
     * @param scopeType Type of source list
     * @param objectId  ID of source list
     * @param type      Type of bundle list
     * @return param bundle constructed
     */
    public static Bundle generateParameterBundle(APIConnector.ListScope scopeType, String objectId,
            String type) {
        // The two-argument base overload builds the scope entries; this one only adds the type,
        // and a null type is still stored under the key.
        Bundle paramBundle = generateParameterBundle(scopeType, objectId);
        paramBundle.putString(KEY_TYPE, type);
        return paramBundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle bundle) {
        // When the base class rejects the bundle, type is left untouched and the failure is passed
        // on.
        if (!super.unpackParamBundle(bundle)) {
            return false;
        }

        // Without the key, any type already set stays as it was.
        if (bundle.containsKey(KEY_TYPE)) {
            type = bundle.getString(KEY_TYPE);
        }

        return true;
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
        setContentView(R.layout.list_bundle);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Every selection throws, so item clicks must be handled somewhere other than this
        // activity.
        throw new NegligentParentException();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Getters and Setters
    ///////////////////////////////////////////////////////////////////////////

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
