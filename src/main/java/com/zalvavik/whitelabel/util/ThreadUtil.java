package com.zalvavik.whitelabel.util;

/**
 * Thread-related helper methods.
 *
 */
public class ThreadUtil {
}
