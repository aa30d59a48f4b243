package com.braberix.common.type;

/**<B>Type</B> - Thrown when a builder cannot build its object.
 */
public class BuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuilderException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the cause so the underlying stack trace is not lost.
	 */
	public BuilderException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
