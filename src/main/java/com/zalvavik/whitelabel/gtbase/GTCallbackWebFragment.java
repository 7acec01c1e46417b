package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvavik.whitelabel.component.callback.GTCallbackWebParent;
import com.zalvavik.whitelabel.util.URLUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

abstract public class GTCallbackWebFragment extends GTWebFragment {
    /**
     * Hands URLs that start with the fragment's callback URL over to the fragment
     * instead of loading them in the webview.
     */
    public static class CallbackWebViewClient extends GTWebViewClient {
        private WeakReference<GTCallbackWebFragment> wrCallbackFragment;
        private CallbackWebViewClient(GTCallbackWebFragment webFragment) {
            super(webFragment);
            wrCallbackFragment = new WeakReference<GTCallbackWebFragment>(webFragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GTCallbackWebFragment fragment = wrCallbackFragment.get();
            if (fragment == null) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                String callbackAddress = fragment.getCallbackUrl();
                if (callbackAddress != null && (url.isEmpty() || url.startsWith(callbackAddress))) {
                    // we get callback URL, let the fragment handle it
                    Map<String, String> params = URLUtil.parseUrlForParams(url);
                    return fragment.handleCallbackUrl(url, params);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        }
    }

    protected GTCallbackWebParent callbackWebParent;
    protected String callbackUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (parent instanceof GTCallbackWebParent) {
            callbackWebParent = (GTCallbackWebParent) parent;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Make it react to the callback hooks over the native webview
        getWebView().setWebViewClient(new CallbackWebViewClient(this));
    }

    /**
     * @return null if the Fragment was not attached to {@link com.zalvavik.whitelabel.component.callback.GTCallbackWebParent GTCallbackWebParent}, and
     * no callbackUrl has yet been set before
     */
    public String getCallbackUrl() {
        if (callbackUrl == null && callbackWebParent != null) {
            callbackUrl = callbackWebParent.getCallbackUrl();
        }
        return callbackUrl;
    }

    /**
     * @param callbackUrl set this up before calling loading the webUrl
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;

        // if parents implements callbackWebParent as well, store the callback url there too
        if (callbackWebParent != null) {
            callbackWebParent.setCallbackUrl(callbackUrl);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Handle a URL loaded in the webview that matches the callback URL
     *
     * @return true to consume this URL so the WebView doesn't load it
     */
    public abstract boolean handleCallbackUrl(String callbackUrl, Map<String, String> params);
}
