/*
 * Exception signaling an unsupported Android version: the constructors only forward message and
 * cause to GTException, and the overrides return fixed debug and user-facing texts and set the
 * silent, error-report and surface flags from values under C.exception.uav.
 */
package com.zalvavik.whitelabel.exception;

import com.zalvavik.whitelabel.constant.C;

public class UnsupportedAndroidVersionException extends GTException {

    /**
     * Calls the superclass's no-argument constructor implicitly.
     */
    public UnsupportedAndroidVersionException() {
    }

    public UnsupportedAndroidVersionException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportedAndroidVersionException(Throwable throwable) {
        super(throwable);
    }

    public UnsupportedAndroidVersionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTypeMessage() {
        return C.exception.uav.msg.debug;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserFriendlyMessage() {
        return C.exception.uav.msg.userfriendly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeFlags() {
        // Each flag reads its own field under C.exception.uav.
        setSilent(C.exception.uav.silent);
        setShouldSendErrorReport(C.exception.uav.sendErrorReport);
        setShouldSurface(C.exception.uav.surface);
    }
}
