package com.braberix.config;

/**<B>Config</B> - Maps a config level to the folder of its files.
 */
public interface ConfigLevelToFolderStrategy {

	/**
	 * Returns the folder of the level's files, or null for the default: the loader's path base
	 * followed by the level name.
	 */
	String getFolder(int hierarchyLevel, String levelName);

}
