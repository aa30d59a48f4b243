package com.apimastery.config.resolver;

import com.apimastery.config.ConfigEngine;

import java.util.List;
import java.util.Locale;

/**<B>Config</B> - Resolves property names embedded in config values.
 * <p/>
 * The first hit wins: "simlet.config_level" (the name of the current level), a system property,
 * an environment variable.
 */
public class EmbeddedPropertyResolver extends StringValueResolverBase {

	private static final String CONFIG_LEVEL_PROPERTY = "simlet.config_level";

	private final String mLevelName;

	public EmbeddedPropertyResolver(ConfigEngine engine, List<String> allLevels, int currLevel, Locale locale) {
		// currLevel must be a valid index of allLevels, or the list throws here.
		mLevelName = allLevels.get(currLevel);
	}

	public String resolve(String name) {
		// Checked first, so neither a system property nor an environment variable can override the
		// level name.
		if (CONFIG_LEVEL_PROPERTY.equals(name)) {
			return mLevelName;
		}
		String value = System.getProperty(name);
		if (value == null) {
			// A system property wins over an environment variable of the same name.
			value = System.getenv(name);
		}
		return value;
	}

}
