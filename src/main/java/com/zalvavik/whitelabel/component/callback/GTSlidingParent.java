/*
 * Contract for a host that accepts a title through setABTitle.
 */
package com.zalvavik.whitelabel.component.callback;

public interface GTSlidingParent {
    public void setABTitle(String title);
}
