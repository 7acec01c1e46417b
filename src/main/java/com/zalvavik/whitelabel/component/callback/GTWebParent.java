/*
 * Contract for a host that describes the web request to load: the URL, GET or POST, and the
 * parameters. It also lets the user pick or capture a photo, whose Uri is handed back through the
 * given ValueCallback.
 */
package com.zalvavik.whitelabel.component.callback;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.Map;

public interface GTWebParent {
    public void setUrl(String action);
    public String getUrl();
    public void setPost(boolean post); //whether to use POST or GET
    public boolean isPost();
    public void setParams(Map<String, String> params);
    public Map<String, String> getRequestParams();
    public void selectAttachPhotoMethod(ValueCallback<Uri> mUploadMessage);
    public void takePhotoWithCamera(ValueCallback<Uri> mUploadMessage);
}
