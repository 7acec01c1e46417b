/*
 * Holds permission name strings as compile-time constants under a nested permission class.
 */
package com.zalvavik.whitelabel;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.zalvavik.pge.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zalvavik.pge.permission.MAPS_RECEIVE";
    }
}
