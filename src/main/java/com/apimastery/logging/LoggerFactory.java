package com.apimastery.logging;

import java.util.logging.Level;

/**<B>Logging</B> - Creates loggers that write through java.util.logging.
 * <p/>
 * debug maps to FINE, info to INFO, warn to WARNING and error to SEVERE.
 */
public final class LoggerFactory {

	/**
	 * No instances; only the static factory methods are used.
	 */
	private LoggerFactory() {
	}

	/** Returns the logger named after the given class. */
	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/** Returns the logger of the given name. */
	public static Logger getLogger(String name) {
		// A new wrapper on every call, but java.util.logging returns the same logger for a name,
		// so wrappers of one name share its level and handlers.
		return new JulLogger(java.util.logging.Logger.getLogger(name));
	}


	//
	// Private types
	//

	private static final class JulLogger implements Logger {

		private final java.util.logging.Logger mLogger;

		JulLogger(java.util.logging.Logger logger) {
			mLogger = logger;
		}

		public boolean isDebugEnabled() {
			// Debug is enabled only when FINE is loggable; FINER and FINEST are never written.
			return mLogger.isLoggable(Level.FINE);
		}

		public boolean isInfoEnabled() {
			return mLogger.isLoggable(Level.INFO);
		}

		public boolean isWarnEnabled() {
			return mLogger.isLoggable(Level.WARNING);
		}

		public void debug(String msg) {
			log(Level.FINE, msg, null);
		}

		public void debug(String msg, Throwable t) {
			log(Level.FINE, msg, t);
		}

		public void info(String msg) {
			log(Level.INFO, msg, null);
		}

		public void warn(String msg) {
			log(Level.WARNING, msg, null);
		}

		public void warn(String msg, Throwable t) {
			log(Level.WARNING, msg, t);
		}

		public void error(String msg) {
			log(Level.SEVERE, msg, null);
		}

		public void error(String msg, Throwable t) {
			log(Level.SEVERE, msg, t);
		}

		private void log(Level level, String msg, Throwable t) {
			// The logger name is given as the source, so records do not name this wrapper.
			mLogger.logp(level, mLogger.getName(), null, msg, t);
		}
	}

}
