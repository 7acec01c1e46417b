package com.zalvavik.whitelabel.ui.exception;

/**
 * Thrown by a list parent that leaves the handling of a selected item to its list fragment.
 */
public class NegligentParentException extends Exception {

	public NegligentParentException() {
		super();
	}
}
