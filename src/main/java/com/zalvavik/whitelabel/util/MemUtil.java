package com.zalvavik.whitelabel.util;

/**
 * Static methods containing application specific utility methods for
 * dealing with memory
 *
 */
public class MemUtil {

	/**
	 * The show and toast methods have empty bodies.
	 */
	public static void showFreeMem() { }

	public static void showMaxHeap() {
	}

	public static void showHeap() {
	}

	public static void releaseMem() {
		// This is only a request to the runtime, and collection is not guaranteed.
		Runtime.getRuntime().gc();
	}

	public static void toast(String message) {
	}
	
	/** 
     * Converts the given long memory value to a parsed string representation of that value in given dimension
     * Useful when trying to display the amount of memory in a convenient format.
     * 
     * @param mem The memory amount to parse.
     * @return String logString representation of memory.
     */
    public static String parseMem(long mem) {
        // Thresholds are strict, so exactly 1024 gives "1024B" and 1536 gives "1.5KB".
        if (mem > 1073741824L) {
        	// GB
            float memVal = (float) mem / 1073741824L;
            return memVal + "GB";
        } else if (mem > 1048576L) {
        	// MB
            float memVal = (float) mem / 1048576L;
            return memVal + "MB";
        } else if (mem > 1024L) {
        	// KB
            float memVal = (float) mem / 1024L;
            return memVal + "KB";
        } else {
        	// B
            return mem + "B";
        }
    }
}
