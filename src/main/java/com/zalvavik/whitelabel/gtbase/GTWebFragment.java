/*
 * Shows a page in a WebView, using an API object created with a WebResponseHandler to make the
 * request instead of having the WebView load the URL itself. loadPage records the URL, parameters
 * and method and starts the request, and displayResponse renders a response string into the
 * WebView. A host that implements GTWebParent supplies the first request and receives file-chooser
 * requests from the page. The request, any stored response data and a loaded flag survive
 * recreation, and onActivityCreated uses them to decide whether to request again or render again.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWebParent;
import com.zalvavik.whitelabel.component.callback.GTWebViewer;
import com.zalvavik.whitelabel.component.callback.WebResponseHandler;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class GTWebFragment extends GTBaseFragment implements GTWebViewer
{
	// Intent parameter names
	public static final String URL = "url";
	/**
	 * These are the keys used by onSaveInstanceState and restoreFromSavedState; if the two
	 * disagree on a key, that value is quietly restored as its default.
	 */
	public static final String PARAMS = "params";
	public static final String IS_POST_METHOD = "isPost";
	public static final String DATA = "data";
	public static final String MIME_TYPE = "mimeType";
	public static final String ENCODING = "encoding";
	public static final String PAGE_LOADED = "pageLoaded";

	/*
	 * Parent Class
	 */
	protected GTWebParent webParent;

	/*
	 * Parameter variables
	 */
	private String pageUrl;
	/**
	 * The last request passed to loadPage, kept so that it can be saved and issued again.
	 */
	private Map<String, String> parameters;
	private boolean isPost;

	/*
	 * Data variables
	 */
	protected String data;
    protected String mimeType;
    protected String encoding;
	/**
	 * Set once loadPage has started a request. When no data was restored and this is false,
	 * onActivityCreated issues the stored request again.
	 */
	protected boolean pageLoaded;

	/*
	 * Lifecycle variables
	 */
	protected boolean isNewlyCreated = true;
	/**
	 * This is created in onActivityCreated, so loadPage may only be called after that point.
	 */
	protected API api;
	protected WebResponseHandler handler;

	/*
	 * Custom webViewer
	 */
	protected WebView webView;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if(parent instanceof GTWebParent)
			webParent = (GTWebParent)parent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.fragment_web, container, false);
		// getWebView caches its first lookup, so the cache is cleared here; otherwise the clients
		// below would be attached to the WebView from an earlier view.
		webView = null; // the new view holds a new WebView
		// The view is passed explicitly because getView() does not yet return this view until
		// onCreateView returns.
		getWebView(view).setWebViewClient(new GTWebViewClient(this));
		getWebView(view).setWebChromeClient(new GTWebChromeClient(this));
		getWebView(view).setDownloadListener(new GTDownloadListener(this));
		getWebView(view).getSettings().setJavaScriptEnabled(true);
		return view;
	}

	/**
	 * Each client holds the fragment weakly, so the WebView does not keep a destroyed fragment
	 * alive; once it is gone, returning false lets the WebView handle the URL itself.
	 */
	public static class GTWebViewClient extends WebViewClient
	{
		private WeakReference<GTWebFragment> wrFragment;

		protected GTWebViewClient(final GTWebFragment fragment) {
			wrFragment = new WeakReference<GTWebFragment>(fragment);
		}

		/*
		 * Force links and redirects to open in the WebView instead of in a browser
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			GTWebFragment fragment = wrFragment.get();
			if(fragment == null)
				return false;

			// Followed links load directly in the view, bypassing API and loadPage, so pageUrl and
			// the saved state still describe the first request.
			view.loadUrl(url);
			return true;
		}
	}

	public static class GTWebChromeClient extends WebChromeClient
	{
		private WeakReference<GTWebFragment> wrFragment;

		protected GTWebChromeClient(final GTWebFragment fragment) {
			wrFragment = new WeakReference<GTWebFragment>(fragment);
		}

		// file upload callback (hidden method)
		public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, null);
		}

		// file upload callback (hidden method)
		public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType) {
			// Each shorter overload forwards with nulls, so acceptType and capture are never used
			// and every chooser request goes to the camera.
			openFileChooser(uploadMsg, null, null);
		}

		// file upload callback (hidden method)
		public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, String capture) {
			GTWebFragment fragment = wrFragment.get();
			if (fragment == null) {
				return;
			}

			// From here on, answering uploadMsg is the host's job.
			fragment.webParent.takePhotoWithCamera(uploadMsg);
		}
	}

	public static class GTDownloadListener implements DownloadListener
	{
		private WeakReference<GTWebFragment> wrFragment;

		protected GTDownloadListener(final GTWebFragment fragment) {
			wrFragment = new WeakReference<GTWebFragment>(fragment);
		}

		@Override
		public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
			GTWebFragment fragment = wrFragment.get();
			if (fragment == null) {
				return;
			}
			// Start download action
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The URL and MIME type are handed to whichever app handles ACTION_VIEW; nothing is
			// downloaded inside this app.
			intent.setDataAndType(Uri.parse(url), mimetype);

			fragment.startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the activity has been newly created, the webView has to load a new page.
		// Otherwise, it will restore its state and only perform its loading
		// operation if a new URI is given.

		handler = new WebResponseHandler(this);
		api = new API(handler);

		// With no saved state, the host's request is loaded. With saved state,
		// restoreFromSavedState runs first, and the host's request is loaded only if no URL was
		// saved.
		if(webParent != null && ((isNewlyCreated && savedInstanceState == null) || !restoreFromSavedState(savedInstanceState))) {
			loadPage(webParent.getUrl(), webParent.getRequestParams(), webParent.isPost());
		}

		// After a restore, stored data is rendered again rather than fetched again. On a fresh
		// start, loadPage has already set pageLoaded, so neither branch runs.
		if(data != null) {
			displayResponse(data, mimeType, encoding);
		} else if(!pageLoaded) {
			loadPage(pageUrl, parameters, isPost);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// handler exists here because onActivityCreated runs before onResume.
		handler.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		handler.onPause();
	}

	protected boolean restoreFromSavedState(final Bundle savedInstanceState) {
		boolean savedStateExists = false;
		// Only the presence of a URL decides the return value; the other fields are restored
		// regardless.
		if(savedInstanceState.containsKey(URL)) {
			pageUrl = savedInstanceState.getString(URL);
			savedStateExists = true;
		}

		if(savedInstanceState.containsKey(PARAMS))
			parameters = (Map<String, String>)savedInstanceState.getSerializable(PARAMS);
		isPost = savedInstanceState.getBoolean(IS_POST_METHOD);

		if (savedInstanceState.containsKey(DATA)) {
			data = savedInstanceState.getString(DATA);
		}
        if (savedInstanceState.containsKey(MIME_TYPE)) {
            mimeType = savedInstanceState.getString(MIME_TYPE);
        }
        if (savedInstanceState.containsKey(ENCODING)) {
            encoding = savedInstanceState.getString(ENCODING);
        }

		if (savedInstanceState.containsKey(PAGE_LOADED)) {
			pageLoaded = savedInstanceState.getBoolean(PAGE_LOADED);
		}

		return savedStateExists;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pageUrl!=null)
			outState.putString(URL, pageUrl);
		// A map that is not Serializable is not saved, so after recreation parameters come back
		// null.
		if(parameters!=null && parameters instanceof Serializable)
			outState.putSerializable(PARAMS, (Serializable)parameters);
		outState.putBoolean(IS_POST_METHOD, isPost);

		if (data != null) {
			outState.putString(DATA, data);
		}
        if (mimeType != null) {
            outState.putString(MIME_TYPE, mimeType);
        }
        if (encoding != null) {
            outState.putString(ENCODING, encoding);
        }

		outState.putBoolean(PAGE_LOADED, pageLoaded);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// onDestroy sets the flag back to true, and that is the only assignment this class makes
		// to it after its initial value.
		isNewlyCreated = true;
	}

	public void loadPage(final String url) {
		loadPage(url, null, false);
	}
	public void loadPage(final String url, final Map<String, String> parameters, final boolean isPost) {
		LogUtil.log("GTWebFragment", "Loading page " + url + " with parameters " + parameters);
		pageUrl = url;
		this.parameters = parameters;
		this.isPost = isPost;
		// pageLoaded is set only after loadFromUrl returns, so a request that throws leaves it
		// false.
		api.loadFromUrl(url, parameters, isPost);
		pageLoaded = true;
	}

	public void displayResponse(final String data, final String mimeType, final String encoding) {
		LogUtil.log("GTWebFragment:displayResponse", "mimeType: " + mimeType + " encoding: " + encoding);
        // Using pageUrl as the base URL makes relative links in data resolve against the requested
        // page.
        getWebView().loadDataWithBaseURL(pageUrl, data, mimeType, encoding, null);
	}

	protected WebView getWebView() {
		return getWebView(null);
	}
	// TODO: Make getWebView() have a fail-safe if webView is not found.
	protected WebView getWebView(final View rootView) {
		// Only a successful lookup is cached; a missing root or a missing R.id.webView returns
		// null without caching, so a later call tries again.
		if(webView==null) {
			final View root;
			if(rootView==null) {
				root = getView();
			} else {
				root = rootView;
			}
			if(root==null) {
				return null;
			}
			webView = (WebView)root.findViewById(R.id.webView);
			if(webView==null) {
				return null;
			}
		}
		return webView;
	}

	@Override
	public void handleException(final Exception e) {
		App.resolveException(GTException.wrapException(e));
	}

}
