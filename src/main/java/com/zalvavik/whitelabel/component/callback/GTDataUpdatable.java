package com.zalvavik.whitelabel.component.callback;

import com.zalvavik.whitelabel.component.model.MultiMap;

/**
 * Implemented by components that are updated through DataUpdateHandler.
 */
public interface GTDataUpdatable {
    public void displayData(MultiMap data);
    public void handleException(Exception e);
    public void handleAPIError(int errorCode, String error);
}
