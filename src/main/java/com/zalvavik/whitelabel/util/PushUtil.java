/*
 * Declares an empty utility class that has no members.
 */
package com.zalvavik.whitelabel.util;

public class PushUtil {

}
