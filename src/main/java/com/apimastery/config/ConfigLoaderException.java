package com.apimastery.config;

/**<B>Config</B> - Thrown when a config resource cannot be loaded.
 */
public class ConfigLoaderException extends Exception {

	/**
	 * Fixed, since this exception adds no fields to its superclass.
	 */
	private static final long serialVersionUID = 1L;

	public ConfigLoaderException(String msg) {
		super(msg);
	}

	public ConfigLoaderException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
