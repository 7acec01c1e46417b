/*
 * Both methods take a tag and a message and do nothing with them.
 */
package com.zalvavik.whitelabel.util;

public class LogUtil {

    public static void toast(String tag, String message) {
    }

    public static void log(String tag, String message) {
    }

}
