package com.apimastery.config.resolver;

/**<B>Config</B> - Resolves a string value, e.g. a placeholder name or a text holding placeholders.
 */
public interface StringValueResolver {

	/** Returns the resolved value, or null if the value cannot be resolved. */
	String resolve(String value);

}
