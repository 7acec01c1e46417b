/*
 * Holds an integer width and height, both final, fixed at construction.
 */
package com.zalvavik.whitelabel.component.model;

public class Dimensions {

    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
