/*
 * Exception for translation failures whose debug text, user-facing text and three flags (silent,
 * error report, surface) are all read from fields under C.exception.translate, supplied through
 * the GTException hooks it overrides.
 */
package com.zalvavik.whitelabel.translation.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

public class TranslateException extends GTException {

    public TranslateException() {
        super();
    }

    public TranslateException(String detailMessage) {
        super(detailMessage);
    }

    public TranslateException(Throwable throwable) {
        super(throwable);
    }

    public TranslateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String getTypeMessage() {
        return C.exception.translate.msg.debug;
    }

    @Override
    public String getUserFriendlyMessage() {
        return C.exception.translate.msg.userfriendly;
    }

    /**
     * Each flag is read from a fixed field, so every instance starts with the same flag values.
     */
    @Override
    public void initializeFlags() {
        setSilent(C.exception.translate.silent);
        setShouldSendErrorReport(C.exception.translate.sendErrorReport);
        setShouldSurface(C.exception.translate.surface);
    }

}
