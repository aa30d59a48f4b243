package com.apimastery.config;

import java.util.List;
import java.util.Locale;

/**<B>Config</B> - Loads config nodes from files, one file per level.
 */
public abstract class FileConfigNodeLoader {

	/**
	 * Protected, so only subclasses are created; each one decides both the file names and how the
	 * levels merge into one node.
	 */
	protected FileConfigNodeLoader() {
	}

	/** Returns the full name of the file for the given level. */
	public abstract String buildFullResourceName(
			int hierarchyLevel,
			String levelName,
			Locale locale,
			ConfigGroup currConfigGroup)
			throws ConfigLoaderException;

	/** Loads the files of levels 0 to currLevel into the node. */
	public abstract void loadConfigNode(
			ConfigEngine engine,
			ConfigNode mergedConfig,
			List<String> allLevels,
			int currLevel,
			Locale locale,
			ConfigGroup cfgGroup)
			throws ConfigLoaderException;

}
