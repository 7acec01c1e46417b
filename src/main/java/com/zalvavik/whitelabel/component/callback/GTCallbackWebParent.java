/*
 * Lets a holder store and return a callback URL string.
 */
package com.zalvavik.whitelabel.component.callback;

public interface GTCallbackWebParent {
	public void setCallbackUrl(String callbackUrl);
	public String getCallbackUrl();
}
