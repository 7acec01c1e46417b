/*
 * Contract for a host of a list: it takes titles through setABTitle, optionally with an ActionBar,
 * receives the chosen item as a MultiMap, and supplies the scope type and scope id.
 */
package com.zalvavik.whitelabel.component.callback;

import android.support.v7.app.ActionBar;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public interface GTListParent {
    public void setABTitle(String title);
    public void setABTitle(String title, ActionBar actionBar);
    public void onListItemSelected(MultiMap item) throws NegligentParentException;
    public APIConnector.ListScope getScopeType();
    public String getScopeId();
}
