/*
 * Abstract root of the resolvers; each subclass supplies its own resolve.
 */
package com.apimastery.config.resolver;

/**<B>Config</B> - Base resolver.
 */
public abstract class StringValueResolverBase implements StringValueResolver {

	protected StringValueResolverBase() {
	}

	public abstract String resolve(String value);

}
