package com.apimastery.config;

import java.util.List;
import java.util.Locale;

/**<B>Config</B> - Source of the objects of a config group.
 */
public interface ConfigResource {

	/**
	 * Loads into the node the objects for the given levels, up to and including currLevel.
	 */
	void loadConfigNode(
			ConfigEngine engine,
			ConfigNode node,
			List<String> levels,
			int currLevel,
			Locale locale,
			ConfigGroup group) throws ConfigLoaderException;

}
