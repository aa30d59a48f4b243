package com.apimastery.logging;

/**<B>Logging</B> - Logger used by the program; messages are plain strings.
 */
public interface Logger {

	/**
	 * Lets callers skip building a message at a level that is off; errors have no such check.
	 */
	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	void debug(String msg);

	void debug(String msg, Throwable t);

	void info(String msg);

	void warn(String msg);

	void warn(String msg, Throwable t);

	void error(String msg);

	void error(String msg, Throwable t);

}
