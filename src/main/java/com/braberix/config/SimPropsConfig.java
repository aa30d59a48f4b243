package com.braberix.config;

/**<B>Config</B> - Simulator settings read from system properties.
 */
public final class SimPropsConfig {

	private SimPropsConfig() {
	}

	/**
	 * Returns the system property of the given name, converted to the type of the default when that
	 * is a Boolean or an Integer; the default when the property is not set.
	 */
	public static Object getValue(AppConfig config, String name, Object dflt) {
		String value = System.getProperty(name);
		if (value == null) {
			return dflt;
		}
		if (dflt instanceof Boolean) {
			// Any value other than "true", ignoring case, gives false.
			return Boolean.valueOf(value.trim());
		}
		if (dflt instanceof Integer) {
			// A non-integer value such as "1.5" throws NumberFormatException.
			return Integer.valueOf(value.trim());
		}
		return value;
	}

}
