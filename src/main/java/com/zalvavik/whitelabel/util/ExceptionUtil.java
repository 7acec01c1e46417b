/*
 * Turns a cancelled Facebook login into a readable message for the user; every other throwable
 * maps to null.
 */
package com.zalvavik.whitelabel.util;

import com.facebook.FacebookOperationCanceledException;

public class ExceptionUtil {

    public static String checkNotableExternalCause(Throwable cause) {
        if (cause instanceof FacebookOperationCanceledException) {
            return "You cancelled the Facebook Connect process.";
        }

        // A null cause also reaches here, because instanceof is false for null.
        return null;
    }

}
