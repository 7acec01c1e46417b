/*
 * Receives a plain text response string, or an exception in its place.
 */
package com.zalvavik.whitelabel.component.callback;

public interface GTPlaintextResponseRecipient {
    public void handleResponse(String response);
    public void handleException(Exception e);
}
