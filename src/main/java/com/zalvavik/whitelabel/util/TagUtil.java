package com.zalvavik.whitelabel.util;

/**
 * Convenience class for tag utility functions.
 */
public class TagUtil {

    /**
     * Fetches (with validation) the int from the given tag object.
     * Retrieves a 0 if nothing is found.
     */
    public static int getIdFromTag(Object tag) {
        // Returns 0 both for a tag holding 0 and for a null, negative or non-Integer tag, so
        // callers cannot tell these apart.
        return isIdTag(tag) ? (int) tag : 0;
    }

    /**
     * Checks that the tag object can contain an id. (Based only on format.)
     */
    public static boolean isIdTag(Object tag) {
        return isNonNegativeIntegerTag(tag);
    }

    /**
     * Checks that the tag object holds a non-negative integer
     */
    public static boolean isNonNegativeIntegerTag(Object tag) {
        return tag != null && tag instanceof Integer && (int) tag >= 0;
    }
}
