package com.apimastery.config.resolver;

/**<B>Config</B> - Base resolver; it also serves as a Spring string value resolver.
 */
public abstract class StringValueResolverBase
		implements StringValueResolver, org.springframework.util.StringValueResolver {

	protected StringValueResolverBase() {
	}

	public abstract String resolve(String value);

	public String resolveStringValue(String value) {
		return resolve(value);
	}

}
