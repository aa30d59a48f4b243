package com.apimastery.config.resolver;

import java.util.regex.Pattern;

import org.springframework.util.PropertyPlaceholderHelper;

/**<B>Config</B> - Replaces the ${...} placeholders of a text with the values of an inner resolver.
 * <p/>
 * A placeholder may list ordered choices, e.g. ${braberix.port|6090}: each trimmed choice is
 * tried in turn and the first one resolved wins; when none resolves, the last choice is taken
 * as a literal.
 */
public class CompositePlaceholderResolver extends StringValueResolverBase {

	private StringValueResolver mStringValueResolver = null;
	private boolean mIgnoreUnresolvablePlaceholders = false;
	private String mOrderedChoicesDelimiter = null;

	public CompositePlaceholderResolver() {
	}

	public void setStringValueResolver(StringValueResolver stringValueResolver) {
		mStringValueResolver = stringValueResolver;
	}

	public void setIgnoreUnresolvablePlaceholders(boolean ignoreUnresolvablePlaceholders) {
		mIgnoreUnresolvablePlaceholders = ignoreUnresolvablePlaceholders;
	}

	public void setOrderedChoicesDelimiter(String orderedChoicesDelimiter) {
		mOrderedChoicesDelimiter = orderedChoicesDelimiter;
	}

	/**
	 * Returns the text with its placeholders replaced.
	 *
	 * @throws IllegalArgumentException on an unresolvable placeholder, unless those are ignored
	 */
	public String resolve(String value) {
		if (value == null) {
			return null;
		}
		// No value separator is given, so the helper's own default syntax is off and choices come
		// only from the delimiter.
		PropertyPlaceholderHelper helper =
				new PropertyPlaceholderHelper("${", "}", null, mIgnoreUnresolvablePlaceholders);
		return helper.replacePlaceholders(value, this::resolvePlaceholder);
	}

	/** Returns the value of the placeholder's first resolvable choice, or null. */
	protected String resolvePlaceholder(String placeholder) {
		// The -1 limit keeps trailing empty choices, so "a|" splits into "a" and an empty last
		// choice.
		String[] choices = (mOrderedChoicesDelimiter == null) ?
				new String[] {placeholder} :
				placeholder.split(Pattern.quote(mOrderedChoicesDelimiter), -1);
		for (String choice : choices) {
			// Each choice is trimmed before lookup, so "${ a | b }" looks up "a", then "b".
			String value = mStringValueResolver.resolve(choice.trim());
			if (value != null) {
				return value;
			}
		}
		// With two or more choices the last one is the literal fallback: an unresolved
		// ${braberix.port|6090} gives "6090". With one choice, null lets the helper fail or keep
		// the placeholder.
		if (choices.length >= 2) {
			return choices[choices.length - 1].trim();
		}
		return null;
	}

}
