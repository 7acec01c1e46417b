/*
 * Rounds ints to powers of two via Integer.highestOneBit.
 */
package com.zalvavik.whitelabel.util;

public class MathUtil {

    public static int getSmallestPowerOf2LargerThan(int rawInt) {
        return getClosestPowerOf2(rawInt, true);
    }

    public static int getLargestPowerOf2SmallerThan(int rawInt) {
        return Integer.highestOneBit(rawInt);
    }

    public static int getClosestPowerOf2(int rawInt, boolean preferLarger) {
        int optInt = Integer.highestOneBit(rawInt);
        // For 100, highestOneBit gives 64, which is doubled to 128; 64 is already a power of two
        // and stays 64.
        if (preferLarger && (optInt != rawInt)) {
            optInt = optInt << 1;
        }
        return optInt;
    }
}
