/*
 * Web activity that also carries a callback URL through its launch bundle and saved state. The
 * builder and generateParameterBundle store the URL under CALLBACK_URL and, when a key is given,
 * also add it to the page's request parameters. unpackParamBundle reads it back,
 * onSaveInstanceState writes it out again, and the GTCallbackWebParent accessors expose it.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;

import com.zalvavik.whitelabel.component.callback.GTCallbackWebParent;

import java.util.HashMap;
import java.util.Map;

abstract public class GTCallbackWebActivity extends GTWebActivity implements GTCallbackWebParent {
    public static class ParameterBundleBuilder extends GTWebActivity.ParameterBundleBuilder {
        private String callbackUrlKey;
        private String callbackUrl;

        /**
         * With this constructor callbackUrlKey stays null, so the URL is stored only under
         * CALLBACK_URL and not sent as a request parameter.
         */
        public ParameterBundleBuilder(String mainUrl, String callbackUrl) {
            super(mainUrl);
            this.callbackUrl = callbackUrl;
        }

        /**
         * Setting a key makes build also add the callback URL to the request parameters under that
         * key.
         */
        public ParameterBundleBuilder callbackUrl(String callbackUrlKey, String callbackUrl) {
            this.callbackUrlKey = callbackUrlKey;
            this.callbackUrl = callbackUrl;
            return this;
        }

        @Override
        public Bundle build() {
            return GTCallbackWebActivity.generateParameterBundle(url, params, title, isPost, callbackUrlKey, callbackUrl);
        }
    }

    public static final String CALLBACK_URL = "callbackUrl";
    private String callbackUrl;


    public static Bundle generateParameterBundle(String mainUrl, Map<String, String> params, String title, boolean isPost, String callbackUrlKey, String callbackUrl) {
        // With null params the key is ignored and nothing is added to the request.
        if (params != null && callbackUrlKey != null) {
            // add to URL parameters, on a copy: the caller's map stays as it was
            params = new HashMap<String, String>(params);
            params.put(callbackUrlKey, callbackUrl);
        }
        Bundle bundle = GTWebActivity.generateParameterBundle(mainUrl, params, title, isPost);
        if (callbackUrl != null) {
            bundle.putString(CALLBACK_URL, callbackUrl);
        }
        return bundle;
    }


    protected boolean unpackParamBundle(Bundle savedInstanceState) {
        boolean retVal = false;
        // Returns true only when the superclass accepted the bundle and it also holds a callback
        // URL; otherwise callbackUrl keeps its current value.
        if (super.unpackParamBundle(savedInstanceState)) {
            if (savedInstanceState.containsKey(CALLBACK_URL)) {
                callbackUrl = savedInstanceState.getString(CALLBACK_URL);
                retVal = true;
            }
        }
        return retVal;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (callbackUrl != null) {
            outState.putString(CALLBACK_URL, callbackUrl);
        }
    }

    @Override
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
