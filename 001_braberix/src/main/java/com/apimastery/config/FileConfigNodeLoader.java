package com.apimastery.config;

import java.util.List;
import java.util.Locale;

/**<B>Config</B> - Loads config nodes from files, one file per level.
 */
public abstract class FileConfigNodeLoader {

	protected FileConfigNodeLoader() {
	}

	/** Returns the full name of the file for the given level. */
	public abstract String buildFullResourceName(
			int hierarchyLevel,
			String levelName,
			Locale locale,
			ConfigGroup currConfigGroup)
			throws ConfigLoaderException;

	/** Loads the file of one level into the node. */
	protected abstract void loadConfigNode(
			ConfigNode currConfig,
			String hierarchyLevel,
			Locale locale,
			ConfigGroup cfgGroup) throws ConfigLoaderException;

	/** Loads levels 0 to currLevel into the node, in that order. */
	public void loadConfigNode(
			ConfigEngine engine,
			ConfigNode mergedConfig,
			List<String> allLevels,
			int currLevel,
			Locale locale,
			ConfigGroup cfgGroup)
			throws ConfigLoaderException {
		for (int level = 0; level <= currLevel; level++) {
			loadConfigNode(mergedConfig, allLevels.get(level), locale, cfgGroup);
		}
	}

}
