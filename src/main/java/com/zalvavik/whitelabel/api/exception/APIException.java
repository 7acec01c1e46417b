/*
 * Exception type for API failures that overrides the message getters and flag setup of GTException
 * with values taken from the C.exception.api constants.
 */
package com.zalvavik.whitelabel.api.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

public class APIException extends GTException {

	public APIException() {
		super();
	}
	
	public APIException(String detailMessage) {
		super(detailMessage);
	}

	public APIException(Throwable throwable) {
		super(throwable);
	}

	public APIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	@Override
	public String getTypeMessage() {
		return C.exception.api.msg.debug;
	}

	@Override
	public String getUserFriendlyMessage() {
		return C.exception.api.msg.userfriendly;
	}

	/**
	 * Copies the four API flags into the base class: silent, send error report, surface and no
	 * detail.
	 */
	@Override
	public void initializeFlags() {
		setSilent(C.exception.api.silent);
		setShouldSendErrorReport(C.exception.api.sendErrorReport);
		setShouldSurface(C.exception.api.surface);
		setNoDetail(C.exception.api.noDetail);
	}
}
