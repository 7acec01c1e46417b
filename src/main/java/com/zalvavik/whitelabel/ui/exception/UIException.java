/*
 * An exception for UI errors whose messages and flags come from the UI exception constants. The
 * four constructors pass straight through to GTException. initializeFlags sets the silent,
 * error-report and surface flags from those same constants.
 */
package com.zalvavik.whitelabel.ui.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

public class UIException extends GTException {

	public UIException() {
		super();
	}

	public UIException(String detailMessage) {
		super(detailMessage);
	}

	public UIException(Throwable throwable) {
		super(throwable);
	}

	public UIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	@Override
	public String getTypeMessage() {
		return C.exception.ui.msg.debug;
	}

	@Override
	public String getUserFriendlyMessage() {
		return C.exception.ui.msg.userfriendly;
	}

	@Override
	public void initializeFlags() {
		setSilent(C.exception.ui.silent);
		setShouldSendErrorReport(C.exception.ui.sendErrorReport);
		setShouldSurface(C.exception.ui.surface);
	}
}
