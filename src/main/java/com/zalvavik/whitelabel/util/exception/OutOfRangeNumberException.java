package com.zalvavik.whitelabel.util.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * Exception for parsing numbers that should actually throw a NumberFormatException exception,
 * specifically so that we know what is the exact cause of this issue
 *
 */
public class OutOfRangeNumberException extends GTException {

	private Class<? extends Number> numberClass;

	public OutOfRangeNumberException(Class<? extends Number> numberClass) {
		this.numberClass = numberClass;
	}

    public OutOfRangeNumberException(Class<? extends Number> numberClass, String detailMessage) {
        super(detailMessage);
	    this.numberClass = numberClass;
    }

    public OutOfRangeNumberException(Class<? extends Number> numberClass, Throwable throwable) {
        super(throwable);
	    this.numberClass = numberClass;
    }

    public OutOfRangeNumberException(Class<? extends Number> numberClass, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
	    this.numberClass = numberClass;
    }

    @Override
    public String getTypeMessage() {
        return C.exception.outOfRangeNumber.msg.debug;
    }

    @Override
    public String getUserFriendlyMessage() {
        String retMessage = C.exception.outOfRangeNumber.msg.userfriendly;

        // add range portion to message if applicable (once Class correctly identified, should be)
	    String minString = null;
	    String maxString = null;
        if (numberClass.equals(Integer.class)) {
            minString = String.valueOf(Integer.MIN_VALUE);
            maxString = String.valueOf(Integer.MAX_VALUE);
        }
        if (numberClass.equals(Float.class)) {
            // Float.MIN_VALUE is the smallest positive value, so the lower bound is -MAX_VALUE
            minString =String.valueOf(-Float.MAX_VALUE);
            maxString = String.valueOf(Float.MAX_VALUE);
        }
        if (numberClass.equals(Long.class)) {
            minString = String.valueOf(Long.MIN_VALUE);
            maxString = String.valueOf(Long.MAX_VALUE);
        }
        if (numberClass.equals(Short.class)) {
            minString = String.valueOf(Short.MIN_VALUE);
            maxString = String.valueOf(Short.MAX_VALUE);
        }
        if (numberClass.equals(Double.class)) {
            // Double.MIN_VALUE is the smallest positive value, so the lower bound is -MAX_VALUE
            minString = String.valueOf(-Double.MAX_VALUE);
            maxString = String.valueOf(Double.MAX_VALUE);
        }
        if (numberClass.equals(Byte.class)) {
            minString = String.valueOf(Byte.MIN_VALUE);
            maxString = String.valueOf(Byte.MAX_VALUE);
        }
        if (numberClass.equals(Byte.class)) {
            minString = String.valueOf(Byte.MIN_VALUE);
            maxString = String.valueOf(Byte.MAX_VALUE);
        }

	    // if min not null (should be max as well)
	    if (minString != null) {
		    retMessage = retMessage + " " +
				    String.format(C.exception.outOfRangeNumber.msg.detail.range, minString, maxString);
	    }

	    return retMessage;
    }

    @Override
    public void initializeFlags() {
        setSilent(C.exception.outOfRangeNumber.silent);
        setShouldSendErrorReport(C.exception.outOfRangeNumber.sendErrorReport);
        setShouldSurface(C.exception.outOfRangeNumber.surface);
    }
}
