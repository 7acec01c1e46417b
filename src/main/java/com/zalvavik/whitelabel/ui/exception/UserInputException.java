/*
 * An exception for invalid user input whose messages and flags come from the user-input exception
 * constants. The four constructors pass straight through to GTException. initializeFlags copies
 * the silent, error-report and surface settings from those constants onto the exception.
 */
package com.zalvavik.whitelabel.ui.exception;

import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

public class UserInputException extends GTException {

	public UserInputException() {
		super();
	}

	public UserInputException(String detailMessage) {
		super(detailMessage);
	}

	public UserInputException(Throwable throwable) {
		super(throwable);
	}

	public UserInputException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	@Override
	public String getTypeMessage() {
		return C.exception.userinput.msg.debug;
	}

	@Override
	public String getUserFriendlyMessage() {
		return C.exception.userinput.msg.userfriendly;
	}

	@Override
	public void initializeFlags() {
		setSilent(C.exception.userinput.silent);
		setShouldSendErrorReport(C.exception.userinput.sendErrorReport);
		setShouldSurface(C.exception.userinput.surface);
	}
}
