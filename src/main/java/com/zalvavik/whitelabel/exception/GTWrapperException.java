/*
 * Concrete GTException that wrapException creates around any other exception. Its empty
 * user-friendly message means user-facing text holds only the detail and cause parts. Without a
 * cause, getMessage returns "".
 */
package com.zalvavik.whitelabel.exception;

/**
 * wrapper exception intended to use when other exceptions are thrown
 */
public class GTWrapperException extends GTException {

    /*** constructors ***/

    public GTWrapperException(Throwable throwable) {
        super(throwable);
    }

    public GTWrapperException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /*** override methods ***/

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTypeMessage() {
        return "GTWrapperException";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserFriendlyMessage() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return getCause() == null ? "" : (getFullMessage(super.getMessage()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeFlags() {
        // This runs from the base constructor and from switchBehavior. noDetail is left as it is.
        setSilent(true);
        setShouldSendErrorReport(false);
        setShouldSurface(true);
    }

}
