/*
 * Hands a loaded web response to a weakly held GTWebViewer. The MIME type and encoding are derived
 * from a "contentType" entry such as "text/html; charset=UTF-8". An exception is passed on first,
 * and the response body is still displayed afterward if one is present. Paused messages are
 * buffered for resume.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Bundle;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WebResponseHandler extends PauseHandler {
    private final WeakReference<GTWebViewer> wrViewer;

    public WebResponseHandler(GTWebViewer viewer) {
        this.wrViewer = new WeakReference<GTWebViewer>(viewer);
    }

    @Override
    protected boolean storeMessage(Message message) {
        return true;
    }

    @Override
    protected void processMessage(Message message) {
        GTWebViewer viewer = wrViewer.get();
        if(message != null && message.getData() != null && viewer != null) {
            Bundle msgData = message.getData();
            Exception e = (Exception) msgData.getSerializable("error");
            if(e!=null) {
                viewer.handleException(e);
            }

            // Here "result" is a raw String body, not a MultiMap as in the data handlers.
            String response = msgData.getString("result");
            String contentType = msgData.getString("contentType");
            String[] splitContentType = null;
            if(contentType != null) {
                splitContentType = contentType.split(";");
            }
            String mimeType = null;
            String encoding = null;
            if(splitContentType != null && splitContentType.length > 0) {
                // The first segment is taken untrimmed, so "text/html; charset=UTF-8" yields
                // "text/html".
                mimeType = splitContentType[0];
            }
            // An explicit "encoding" entry wins over one parsed from the content type.
            encoding = msgData.getString("encoding");
            if(encoding == null && splitContentType != null && splitContentType.length > 1) {
                // For " charset=UTF-8" the text after '=' is trimmed to "UTF-8". If there is no
                // '=', indexOf returns -1 and the whole trimmed segment is used.
                encoding = splitContentType[1].substring(splitContentType[1].indexOf('=') + 1).trim();
            }
            if(response!=null) {
                viewer.displayResponse(response, mimeType, encoding);
            }
        }
    }
}
