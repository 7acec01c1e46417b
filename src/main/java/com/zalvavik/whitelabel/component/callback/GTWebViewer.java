/*
 * Takes content with its MIME type and encoding to display, or an exception instead.
 */
package com.zalvavik.whitelabel.component.callback;

public interface GTWebViewer {
    public void displayResponse(String response, String mimeType, String encoding);

    public void handleException(Exception e);
}
