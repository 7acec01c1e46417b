package com.zalvavik.whitelabel.util;

public class LogUtil {

    public static void toast(String prevStr, String str) {
    }

    public static void log(String prevStr, String str) {
    }

}
