/*
 * Setters for a shown name, a profile picture URL, points and points remaining.
 */
package com.zalvavik.whitelabel.component.callback;

public interface GTWidgetUpdatable {
    public void setName(String name);
    public void setProfilePicture(String url);
    public void setPoints(int points);
    public void setPointsRemaining(int pointsRemaining);
}
